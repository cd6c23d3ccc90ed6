/*
 * Logs at debug level under the tag "huibo". A null message is written as "null".
 */
package com.app.huibo.utils;

import android.util.Log;

/** Debug log of the job-seeker side. */
public class LogUtils {

    private static final String TAG = "huibo";

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }
}
