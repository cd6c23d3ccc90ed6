/*
 * Stores one static Context so utilities can reach it without a parameter. setContext must run
 * before BasicPrefs, DeviceInfo, AppStoreLauncher or a ShanyanSdkBridge login uses it.
 */
package com.lorrera.basic.context;

import android.annotation.SuppressLint;
import android.content.Context;

/**
 * Holder For Application Context
 */
public class ContextHolder {

    @SuppressLint("StaticFieldLeak")
    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        ContextHolder.context = context;
    }
}
