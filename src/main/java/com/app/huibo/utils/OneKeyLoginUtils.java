/*
 * Static facade over one ShanyanLoginHelper, which is built when the class loads from the enabled
 * flag saved in AppPreferences, with LoginPageUtils::createAuthPage as the page builder.
 * handleLoginConfig updates both the saved flag and the helper; the other methods pass straight
 * through to it.
 */
package com.app.huibo.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.chuanglan.shanyan_sdk.f.f_2;
import com.chuanglan.shanyan_sdk.f.g_2;
import com.lorrera.basic.config.shanyan.ShanyanLoginHelper;

import org.json.JSONObject;

//一键登录工具类
public class OneKeyLoginUtils{

    //一键登录辅助类
    private static final ShanyanLoginHelper loginHelper = new ShanyanLoginHelper(AppPreferences.isOneKeyLoginEnabled(), LoginPageUtils::createAuthPage);

    public static void release(){
        loginHelper.preload();
    }

    //请求一键登录授权
    public static void authorize(Activity activity, boolean isPreGetToken, int timeOut, g_2 code, f_2 onclick){
        loginHelper.login(activity,isPreGetToken,timeOut,code,onclick);
    }

    //处理一键登录配置信息
    public static void handleLoginConfig(JSONObject config){
        // Only the string "1" enables; a missing key gives an empty string and disables.
        boolean isEnable = TextUtils.equals("1",config.optString("click_once_login"));
        AppPreferences.setOneKeyLoginEnable(isEnable);
        loginHelper.setEnabled(isEnable);
    }

    /**
     * 设置一键登录是否可用
     */
    public static void setLoginEnabled(boolean isEnable){
        loginHelper.setPrivacyChecked(isEnable);
    }
}
