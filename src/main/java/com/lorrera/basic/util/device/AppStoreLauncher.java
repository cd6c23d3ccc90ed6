package com.lorrera.basic.util.device;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.lorrera.basic.config.share.ShareSdkInstances;
import com.lorrera.basic.context.ContextHolder;
import com.lorrera.basic.thirdpart.push.BasicPushMessageUtils;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

public class AppStoreLauncher {

    private static String getAppStorePackage() {
        String appStoreName = "";
        // Brands not listed leave the empty name, which openMarket treats as "no store
        // restriction".
        switch (BasicPushMessageUtils.PHONE_BRAND) {
            case "xiaomi":
                appStoreName = "com.xiaomi.market";
                break;
            case "huawei":
                appStoreName = "com.huawei.appmarket";
                break;
            case "vivo":
                appStoreName = "com.bbk.appstore";
                break;
            case "oppo":
                appStoreName = "com.oppo.market";
                break;
            case "meizu":
                appStoreName = "com.meizu.mstore";
                break;
        }
        return appStoreName;
    }

    public static boolean isWeChatInstalled() {
        // Relies on ShareSdkInstances.init; before it, wxApi is null.
        return ShareSdkInstances.wxApi.isWXAppInstalled();
    }

    /**
     * 打开app应用市场指定的app页
     */
    public static void openAppStore() {
        openMarket(getAppStorePackage());
    }

    public static void openMarket(String appStoreName) {
        Context context = ContextHolder.getContext();
        String appName = context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + appName));
        // Needed because ContextHolder's context may not be an Activity, and starting from a
        // non-Activity context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // With a package set, only that store may handle the intent; otherwise any market handler
        // may.
        if (!TextUtils.isEmpty(appStoreName)) {
            intent.setPackage(appStoreName);
        }

        PackageManager packageManager = context.getPackageManager();
        // If nothing resolves, e.g. the chosen store is not installed, nothing happens and no
        // fallback is tried.
        if (packageManager != null && intent.resolveActivity(packageManager) != null) {
            context.startActivity(intent);
        }
    }

    /**
     * 跳转微信小程序
     */
    public static void launchMiniProgram(String path) {
        // A null or empty path returns without sending a request.
        if (TextUtils.isEmpty(path)) {
            return;
        }

        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINI_PROGRAM_ORIGINAL_ID"; // 小程序原始id
        req.path = path; // 拉起小程序页面的路径
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE; // 正式版
        ShareSdkInstances.wxApi.sendReq(req);
    }

}
