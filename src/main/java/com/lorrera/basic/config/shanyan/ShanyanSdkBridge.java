/*
 * Wraps the static SDK entry point a_2.b() for preload, initialisation, number pre-fetch, the
 * privacy flag and login. sdkInitialized is shared across calls and becomes true only when the
 * init callback reports code 1022. That callback then starts a number pre-fetch. login applies the
 * page configuration first. If init has already reported 1022, it calls the SDK at once; otherwise
 * it runs init with ContextHolder's context and calls the SDK from that callback, but only if the
 * flag was set.
 */
package com.lorrera.basic.config.shanyan;

import android.content.Context;
import android.util.Log;

import com.chuanglan.shanyan_sdk.a_2;
import com.chuanglan.shanyan_sdk.f.c_2;
import com.chuanglan.shanyan_sdk.f.d_2;
import com.chuanglan.shanyan_sdk.f.f_2;
import com.chuanglan.shanyan_sdk.f.g_2;
import com.chuanglan.shanyan_sdk.g.b_2;
import com.lorrera.basic.context.ContextHolder;

public class ShanyanSdkBridge {

    private static final String TAG = "d";

    private static boolean sdkInitialized;

    /**
     * 闪验SDK预加载。
     */
    public static void preload() {
        a_2.b().a();
    }

    /**
     * 预获取号码
     *
     * @param listener 预获取回调
     */
    private static void fetchPhoneNumber(c_2 listener) {

        // Forwards code and result to the listener when one is given, then logs them.
        a_2.b().c((code, result) -> {
            if (listener != null) {
                listener.a(code, result);
            }
            Log.v(TAG, "预获取电话号码-code=" + code + "--result=" + result);
        });
    }

    /**
     * 初始化第三方登录
     *
     * @param context  全局上下文
     * @param initListener 初始化回调监听
     */
    public static void initThirdPartyLogin(Context context, final d_2 initListener) {

        a_2.b().d(context, "YOUR_SHANYAN_APP_ID", new d_2() {
            @Override
            public void a(int code, String result) {
                // Only code 1022 marks the SDK initialised; any other code still reaches
                // initListener below, but the flag stays false.
                if (code == 1022) {
                    sdkInitialized = true;
                    // 预取号
                    fetchPhoneNumber(null);
                }

                if (initListener != null) {
                    initListener.a(code, result);
                }

                Log.v(TAG, "初始化第三方登录-code=" + code + "--result=" + result);
            }
        });

    }

    /**
     * 拉起授权页
     *
     * @param shanyanAuthSdk 授权页设置参数
     * @param loginListener 一键登录回调
     * @param widgetListener 控件点击事件回调
     */
    public static void login(b_2 shanyanAuthSdk, final g_2 loginListener, final f_2 widgetListener) {
        // The configuration is applied before either branch, so it is in place whether login runs
        // now or after init.
        a_2.b().f(shanyanAuthSdk);

        if (sdkInitialized) {
            a_2.b().e(false, loginListener, widgetListener);
        } else {
            // Needs ContextHolder.setContext to have run, since init receives that context.
            initThirdPartyLogin(ContextHolder.getContext(), (code, result) -> {
                if (sdkInitialized) {
                    a_2.b().e(false, loginListener, widgetListener);
                }
            });
        }
    }

    public static void setPrivacyChecked(boolean privacyChecked) {
        a_2.b().g(privacyChecked);
    }

}
