/*
 * Runs one countdown tick: unless the task is initial, shows the remaining seconds on the skip
 * label, then decrements the activity's counter or, at zero, stops the timer and enters the main
 * page at once.
 */
package com.lorrera.recruit.view;

class SkipCountdownTask implements Runnable {

    final CountdownTimerTask task;

    SkipCountdownTask(CountdownTimerTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (!task.isInitial) {
            task.activity.skipView.setText(task.activity.countdownSeconds + " 跳过");
        }
        if (task.activity.countdownSeconds > 0) {
            task.activity.countdownSeconds -= 1;
        } else {
            task.activity.cancelCountdown();// 关闭倒计时
            task.activity.enterMainAfter(false); // 定时到期跳入app主页
        }
    }
}
