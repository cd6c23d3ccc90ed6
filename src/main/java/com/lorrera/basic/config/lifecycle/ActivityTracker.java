/*
 * Tracks the activity most recently started or resumed and counts started activities, using that
 * count to switch IM notifications. register hooks the lifecycle callbacks into the Application,
 * and addActivity can set the held activity before those callbacks fire. On each start it passes
 * false to NIMClient.toggleNotification. When a stop brings the count to zero, it sets
 * notificationPending and passes true if AppSwitchHelper reports the company app running,
 * otherwise the notifyOnBackground setting.
 */
package com.lorrera.basic.config.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.lorrera.basic.switcher.AppSwitchHelper;
import com.netease.nimlib.sdk.NIMClient;

import java.lang.ref.WeakReference;

public class ActivityTracker {

    /**
     * Holder idiom: the instance is built on the first getInstance call, and class initialisation
     * guarantees it is built once.
     */
    private static class InstanceHolder {
        private static ActivityTracker instance = new ActivityTracker();
    }

    public static ActivityTracker getInstance() {
        return ActivityTracker.InstanceHolder.instance;
    }

    private boolean notifyOnBackground = true;
    private int startedCount = 0;
    /**
     * Set when the last started activity stops and cleared on the next start; it is public, so
     * other code can read or reset it.
     */
    public boolean notificationPending = false;
    /**
     * Weak, so holding the current activity does not keep it alive; callers must check get() for
     * null.
     */
    private WeakReference<? extends Activity> resumedActivity = null;

    private ActivityTracker(){

    }

    private void setResumedActivity(Activity activity) {
        if (activity != null) {
            resumedActivity = new WeakReference<>(activity);
        } else {
            resumedActivity = null;
        }
    }

    public WeakReference<? extends Activity> getResumedActivity() {
        return resumedActivity;
    }

    /** Holds the activity as the current one before its first resume. */
    public static void addActivity(Activity activity) {
        getInstance().setResumedActivity(activity);
    }


    public void register(Application context) {

        // background status notify
        context.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityResumed(Activity activity) {
                setResumedActivity(activity);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedCount++;
                if (notificationPending) {
                    notificationPending = false;
                }
                // With starts and stops paired, the count is at least 1 here, so this passes
                // false; e.g. the first start takes 0 to 1, and 1 <= 0 is false.
                NIMClient.toggleNotification(startedCount <= 0);
                // Set on start as well as on resume, so the activity is held before its onResume
                // runs.
                setResumedActivity(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedCount--;
                if (startedCount == 0) {
                    notificationPending = true;
                    if (AppSwitchHelper.getInstance().getCompanyRunning()) {
                        NIMClient.toggleNotification(true);
                    } else {
                        NIMClient.toggleNotification(notifyOnBackground);
                    }
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Clears only if the destroyed activity is still the held one, so a newer activity
                // that has since been resumed is kept.
                if (resumedActivity != null && resumedActivity.get() == activity) {
                    setResumedActivity(null);
                }
            }
        });
    }

    public void setNotifyOnBackground(boolean notify) {
        this.notifyOnBackground = notify;
    }

}
