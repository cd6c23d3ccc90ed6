/*
 * Creates the WeChat API object, registers the WeChat app ID and creates the QQ Tencent instance,
 * keeping them in static fields. init must run before wxApi or tencent is used; AppStoreLauncher
 * reads wxApi directly.
 */
package com.lorrera.basic.config.share;

import android.content.Context;

import com.lorrera.basic.config.AppConstants;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

public class ShareSdkInstances {

    public static IWXAPI wxApi;

    public static Tencent tencent;

    public static void init(Context context) {
        // 通过WXAPIFactory工厂，获取WXAPI的实例
        wxApi = WXAPIFactory.createWXAPI(context, AppConstants.wxAppId);
        // 微信AppId:注册Appid
        wxApi.registerApp(AppConstants.wxAppId);

        tencent = Tencent.createInstance(AppConstants.qqAppId, context);
    }
}
