/*
 * Sends the device's push token with brand, model and OS version to set_notification_token,
 * through one of two request helpers picked by AppSwitchHelper's company-running flag. The
 * response is parsed, and the token is saved to BasicPrefs only when success is true.
 */
package com.app.huibo.utils;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.app.huibo.NetWorkRequest;
import com.lorrera.basic.switcher.AppSwitchHelper;
import com.lorrera.basic.thirdpart.push.BasicPushMessageUtils;
import com.lorrera.basic.thirdpart.push.UploadPushTokenHelper;
import com.lorrera.basic.util.BasicPrefs;
import com.lorrera.recruit.utils.NetWorkRequestUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PushTokenUploader implements UploadPushTokenHelper.IUploadPushToken {

    /**
     * Both response handlers pass the token and response to handleTokenResponse in reversed
     * argument order.
     */
    private void onLegacyTokenResponse(String token, String resonse) {
        handleTokenResponse(resonse, token);
    }

    private void onTokenResponse(String token, String response) {
        handleTokenResponse(response, token);;
    }

    private void handleTokenResponse(String response, String token) {
        try {
            JSONObject jo = new JSONObject(response);
            if (jo.optBoolean("success")) {
                // Saving only on success leaves the previously stored token in place when an
                // upload fails or the response cannot be parsed.
                BasicPrefs.setPushToken(token);
                Log.v(BasicPushMessageUtils.TAG, BasicPushMessageUtils.PHONE_BRAND + "推送Token上传服务器成功，" + token);
            } else {
                Log.v(BasicPushMessageUtils.TAG, BasicPushMessageUtils.PHONE_BRAND + "推送Token上传服务器失败" + jo.optString("msg"));
            }
        } catch (Exception ex) {
            Log.v(BasicPushMessageUtils.TAG, BasicPushMessageUtils.PHONE_BRAND + "推送Token上传服务器失败异常 " + ex.getLocalizedMessage());
            ex.getLocalizedMessage();
        }
    }

    @Override
    public void uploadPushToken(String token) {
        // An empty token sends nothing.
        if (TextUtils.isEmpty(token)) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("notification_token", token);
        params.put("phone_brand_detail", Build.DEVICE);
        params.put("phone_model", Build.MODEL);
        // Build display id followed by the OS release in parentheses.
        params.put("phone_version", Build.DISPLAY + "(" + Build.VERSION.RELEASE + ")");
        // When the company flag is off, NetWorkRequest is used; otherwise NetWorkRequestUtils.
        // Both calls pass a null context.
        if (!AppSwitchHelper.getInstance().getCompanyRunning()) {
            NetWorkRequest.request(null, "set_notification_token", params, (s) -> onLegacyTokenResponse(token, s));
        } else {
            NetWorkRequestUtils.request(null, "set_notification_token",  params, (s) -> onTokenResponse(token, s));
        }
    }
}
