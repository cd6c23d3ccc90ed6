/*
 * Timer callback that moves to the UI thread: each run posts a new SkipCountdownTask, which is
 * given this task and so its activity and isInitial flag.
 */
package com.lorrera.recruit.view;

import java.util.TimerTask;

/**
 * One second of the welcome screen's countdown: the tick itself runs on the UI thread.
 */
class CountdownTimerTask extends TimerTask {
    final WelcomeActivity activity;
    final boolean isInitial;

    CountdownTimerTask(WelcomeActivity activity, boolean isInitial) {
        this.activity = activity;
        this.isInitial = isInitial;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new SkipCountdownTask(this));
    }
}
