/*
 * Wraps android.util.Log: errors go under a fixed tag and are dropped when empty, and debug
 * messages pass straight through.
 */
package com.lorrera.recruit.utils;

import android.text.TextUtils;
import android.util.Log;

/**
 * 常用log工具
 */

public class LogUtil {

    public static void logError(String errorMsg) {
        if (!TextUtils.isEmpty(errorMsg)) {
            Log.e("HUIBOEXPECTION:", errorMsg);
        }
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
