/*
 * Posts form parameters to the job-seeker backend on the shared request queue. The reply text goes
 * to a NetCallback; on a network error the callback gets an error JSON built from the error text
 * instead. A reply with code -3 ends the session first when an activity is given and a token is
 * stored: user data is cleared, the server message is toasted and the login page opens. In that
 * case the callback gets a fixed -3 reply instead of the server's. reportKeyword sends without an
 * activity or a callback, so its reply is never handled.
 */
package com.app.huibo;

import android.app.Activity;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.app.huibo.callback.AutoLoginHandler;
import com.app.huibo.callback.NetCallback;
import com.app.huibo.callback.ServiceClientHolder;
import com.app.huibo.utils.AppPreferences;
import com.app.huibo.utils.CommonUtils;
import com.app.huibo.utils.ToastUtils;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.UrlConfig;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Job-seeker backend calls, posted like NetWorkRequestUtils does on the company side, on
 * ServiceClientHolder's primary client.
 */
public class NetWorkRequest {

    public static void request(final Activity activity, final String api, final Map<String, String> params, final NetCallback callback) {
        String url = UrlConfig.getBaseUrl() + api;
        // The activity may be null, as reportKeyword passes it. handleSessionExpired then always
        // answers false, so the server's reply reaches the callback unchanged.
        NetWorkRequestUtils.LifecycleStringRequest request = new NetWorkRequestUtils.LifecycleStringRequest(activity, Request.Method.POST, url, result -> {
            if (handleSessionExpired(result, activity)) {
                // The caller sees a failure with code -3 and an empty data list, not the server's
                // payload, so it can stop without showing stale data.
                result = "{'msg':'对不起,没找到你要的信息','code':-3,'success':false,'data':[]}";
            }
            if (callback != null) {
                callback.onResponse(result);
            }
        }, error -> {
            if (callback != null) {
                callback.onResponse(NetWorkRequestUtils.buildErrorResponse(error.toString().trim()));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // The caller's map is returned as is when the queue builds the body, so its
                // contents at send time are what is posted.
                return params;
            }
        };
        // 30 s timeout, one retry and a backoff multiplier of 1.0, so the retry also waits 30 s. A
        // slow POST can therefore reach the server twice.
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, 1.0f));
        ServiceClientHolder.getPrimaryClient().add(request);
    }

    /** Tells the backend which suggested keyword was picked. */
    public static void reportKeyword(String keyword) {
        Map<String, String> params = new HashMap<>();
        params.put("keyword", keyword);
        request(null, "report_keyword", params, null);
    }

    /** A -3 reply with an activity and a stored token: clears the user, toasts msg, opens login. */
    private static boolean handleSessionExpired(String result, Activity activity) {
        try {
            JSONObject json = new JSONObject(result);
            // All three conditions must hold. Without an activity there is nothing to open the
            // login page from. With no stored token there is no session to end, so a -3 then
            // passes through unchanged.
            if (json.optInt("code") == -3 && activity != null && !TextUtils.isEmpty(AppPreferences.getTokens())) {
                CommonUtils.clearUserData();
                ToastUtils.show(json.optString("msg"));
                new AutoLoginHandler().openLoginPage(activity, false);
                return true;
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        return false;
    }
}
