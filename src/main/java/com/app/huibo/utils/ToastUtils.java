/*
 * Shows a short toast on the application context, so code without an activity can use it, and
 * ParamChecker can show it while finishing a screen.
 */
package com.app.huibo.utils;

import android.widget.Toast;

import com.app.huibo.callback.AppContextHolder;

/** Short toasts on the application context. */
public class ToastUtils {

    public static void show(String message) {
        Toast.makeText(AppContextHolder.getContext(), message, Toast.LENGTH_SHORT).show();
    }
}
