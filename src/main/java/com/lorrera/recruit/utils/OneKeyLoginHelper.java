/*
 * Wraps one shared ShanyanLoginHelper, built with LoginViewFactory::createLoginView as its screen
 * builder, and forwards every call to it; dismissLogin forwards to preload and setLoginCancelable
 * forwards to setPrivacyChecked.
 */
package com.lorrera.recruit.utils;

import android.app.Activity;

import com.chuanglan.shanyan_sdk.f.f_2;
import com.chuanglan.shanyan_sdk.f.g_2;
import com.lorrera.basic.config.shanyan.ShanyanLoginHelper;

/**
 * 一键登录助手，用于处理支持闪验登录与应用内登录的切换。
 */
public class OneKeyLoginHelper {
    private static final ShanyanLoginHelper loginHelper = new ShanyanLoginHelper(false, LoginViewFactory::createLoginView);

    public static void showLogin(Activity activity, boolean finishOnSwitch, int requestCode, g_2 loginListener, f_2 otherLoginListener) {
        loginHelper.login(activity, finishOnSwitch, requestCode, loginListener, otherLoginListener);
    }

    public static void dismissLogin() {
        loginHelper.preload();
    }

    public static void setLoginCancelable(boolean cancelable) {
        loginHelper.setPrivacyChecked(cancelable);
    }
}
