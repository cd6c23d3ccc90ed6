/*
 * Keeps a static context so that code without an Activity can still reach resources and system
 * services.
 */
package com.app.huibo.callback;

import android.content.Context;

/**
 * The job-seeker side's application context, set once by the Application at start.
 */
public class AppContextHolder {
    private static Context context;

    public static void setContext(Context context) {
        // Stores the application context rather than the argument, so an Activity passed in is not
        // held for the life of the process.
        AppContextHolder.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
