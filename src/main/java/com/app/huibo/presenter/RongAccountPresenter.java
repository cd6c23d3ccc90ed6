/*
 * Wraps per-account setting requests (tag, remark, not-interested flag, reading the settings,
 * deleting a tag) and the person's weixin binding, each sending params to a named endpoint and
 * turning the JSON reply into a callback value. Each handler treats success true as the good case;
 * any other reply or a parse error yields false, null or a fallback instead. setAccountTag,
 * setRemark and setNotInterested all go through saveAccountSet, which reports success together
 * with either the data object or the server message.
 */
package com.app.huibo.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.app.huibo.NetWorkRequest;
import com.app.huibo.model.BooleanCallback;
import com.app.huibo.model.ResultCallback;
import com.app.huibo.utils.ImManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RongAccountPresenter extends BasePresenter {

    public RongAccountPresenter(Activity activity) {
        super(activity);
    }

    public void setAccountTag(String accountId, String tagName, ResultCallback<Boolean, Object> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("account_id", accountId);
        // An empty tag name is left out, so the request carries only account_id.
        if (!TextUtils.isEmpty(tagName)) {
            params.put("tag_name", tagName);
        }
        saveAccountSet(params, callback);
    }

    public void unbindWeixin(BooleanCallback<Boolean> callback) {
        // Sends no params; the callback must not be null here, unlike in deleteAccountTag.
        NetWorkRequest.request(activity, "unbind_person_weixin", null, response -> {
            try {
                JSONObject json = new JSONObject(response);
                if (json.optBoolean("success")) {
                    callback.onResult(true);
                } else {
                    callback.onResult(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
                callback.onResult(false);
            }
        });
    }

    public void deleteAccountTag(String id, BooleanCallback<Boolean> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        // A null callback is allowed; the request still runs and its result is dropped.
        NetWorkRequest.request(activity, "del_rong_person_account_tag", params, response -> {
            try {
                JSONObject json = new JSONObject(response);
                if (json.optBoolean("success")) {
                    if (callback != null) {
                        callback.onResult(true);
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(false);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        });
    }

    /**
     * get person weixin bind info
     *
     * @param callback Not Null
     */
    public void getWeixinBindStatus(ResultCallback<Boolean, String> callback, boolean defaultFlag) {
        // defaultFlag is the status reported, with an empty logo path, when success is false or
        // the reply cannot be read, including when data is missing.
        NetWorkRequest.request(activity, "get_person_weixin", null, response -> {
            try {
                JSONObject json = new JSONObject(response);
                if (json.optBoolean("success")) {
                    JSONObject data = json.optJSONObject("data");
                    String weixinLogo = data.optString("weixin_bind_path");
                    callback.onResult(data.optBoolean("status"), weixinLogo);
                } else {
                    callback.onResult(defaultFlag, "");
                }
            } catch (Exception e) {
                e.printStackTrace();
                callback.onResult(defaultFlag, "");
            }
        });
    }

    public void getAccountSet(String accountId, BooleanCallback<JSONObject> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("account_id", accountId);
        // The callback must not be null; it gets the data object or null.
        NetWorkRequest.request(activity, "get_rong_person_account_set", params, response -> {
            try {
                JSONObject json = new JSONObject(response);
                if (json.optBoolean("success")) {
                    // optJSONObject gives null when data is absent, so a successful reply without
                    // data also yields null.
                    callback.onResult(json.optJSONObject("data"));
                } else {
                    callback.onResult(null);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                callback.onResult(null);
            }
        });
    }

    public void saveAccountSet(Map<String, String> params, ResultCallback<Boolean, Object> callback) {
        // The second callback value varies: the data object (possibly null) on success, the msg
        // string on failure, null on a parse error; callers must check its type before using it.
        NetWorkRequest.request(activity, "set_rong_person_account_set", params, response -> {
            try {
                JSONObject json = new JSONObject(response);
                if (json.optBoolean("success")) {
                    JSONObject data = json.optJSONObject("data");
                    if (callback != null) {
                        callback.onResult(true, data);
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(false, json.optString("msg"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onResult(false, null);
                }
            }
        });
    }

    public void setRemark(String accountId, String remark, BooleanCallback<Boolean> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("account_id", accountId);
        params.put("remark", remark);
        // Only the boolean is passed on; the data or message is dropped.
        saveAccountSet(params, (result, data) -> {
            if (callback != null) {
                callback.onResult(result);
            }
        });
    }

    public void setNotInterested(String accountId, boolean notInterested, BooleanCallback<Boolean> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("account_id", accountId);
        // The boolean is sent as "1" or "0".
        params.put("is_not_interested", notInterested ? "1" : "0");
        saveAccountSet(params, (result, data) -> {
            // Runs once the reply arrives, whatever the result, and before the callback.
            ImManager.getInstance().refresh();
            if (callback != null) {
                callback.onResult(result);
            }
        });
    }
}
