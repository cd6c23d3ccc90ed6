/*
 * Guards screens that need a value: when it is null or empty, the message is shown as a toast and
 * the activity is finished.
 */
package com.app.huibo.utils;

import android.app.Activity;
import android.text.TextUtils;

/** A screen opened without a value it needs shows the message and closes. */
public class ParamChecker {

    public static void check(Activity activity, String value, String message) {
        if (TextUtils.isEmpty(value)) {
            ToastUtils.show(message);
            activity.finish();
        }
    }
}
