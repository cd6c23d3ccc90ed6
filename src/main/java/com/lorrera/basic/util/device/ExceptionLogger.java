/*
 * Logs a caught exception at error level with its message and stack trace.
 */
package com.lorrera.basic.util.device;

import android.util.Log;

/**
 * Writes a caught exception to the system log under the caller's tag.
 */
public class ExceptionLogger {
    public static void log(String tag, Exception e) {
        // String.valueOf turns a null message into the text "null".
        Log.e(tag, String.valueOf(e.getLocalizedMessage()), e);
    }
}
