/*
 * Asks the server once per process for the latest version. When the installed version code is
 * older, it shows a confirm dialog that leads to AppUpdateDialog. checkVersion sends device
 * details and passes the returned data object to handleVersionInfo, which also serves callers that
 * supply their own JSON and mType.
 */
package com.lorrera.recruit.utils;

import android.app.Activity;
import android.os.Build;

import com.app.huibo.utils.ToastUtils;
import com.lorrera.recruit.widget.UpdateConfirmDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本检测工具类，负责从服务端拉取最新版本信息并提示用户升级
 */
public class AppVersionChecker {
    public static void checkVersion(Activity activity) {
        // hasCheckedVersion is set only after a successful reply, so failed checks are retried on
        // the next call; AppUpdateDialog clears it again when a forced update is cancelled.
        if (!UrlConfig.hasCheckedVersion) {
            Map<String, String> params = new HashMap<>();
            params.put("phone_brand_detail", Build.DEVICE);
            params.put("phone_model", Build.MODEL);
            params.put("phone_version", Build.DISPLAY + "(" + Build.VERSION.RELEASE + ")");

            NetWorkRequestUtils.request(activity, "check_version", params, new NetWorkRequestUtils.ResponseCallback() {
                @Override
                public void onResponse(String body) {
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        if (jsonObject.getBoolean("success")) {
                            UrlConfig.hasCheckedVersion = true;
                            JSONObject info = jsonObject.getJSONObject("data");
                            // mType "0" marks an automatic check, so no up-to-date toast appears.
                            handleVersionInfo(info, activity, "0");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public static void handleVersionInfo(JSONObject jsonObject, Activity activity, String mType) {
        try {
            if (jsonObject != null) {
                final String downUrl = jsonObject.getString("downurl");
                int curVersionCode = CommonUtils.getVersionCode();
                int versionCode = Integer.valueOf(jsonObject.getString("vercode"));
                String verForce = jsonObject.getString("forcever");
                // An empty forcever counts as 0, which never forces an update for a positive
                // installed code.
                int forceVersionCode = Integer.valueOf(verForce.equals("") ? "0" : verForce);
                String verForceNote = jsonObject.getString("forceinfo");
                String verInfo = jsonObject.getString("info");
                if (curVersionCode < versionCode) {
                    // For example, installed 10, vercode 12 and forcever 11 give a forced update
                    // with forceinfo as its text; installed 11 gives an optional one with info.
                    final boolean forceUpdate = curVersionCode < forceVersionCode;
                    String message = forceUpdate ? verForceNote : verInfo;
                    final UpdateConfirmDialog updateConfirmDialog = new UpdateConfirmDialog(activity, forceUpdate, message);
                    updateConfirmDialog.show();
                    updateConfirmDialog.setOnConfirmListener(new UpdateConfirmDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            new AppUpdateDialog(activity, downUrl, forceUpdate);
                        }
                    });
                } else if (mType.equals("1")) {
                    ToastUtils.show("未发现新版本，当前是最新版本");
                }
            }
        } catch (JSONException | NumberFormatException e) {
            e.getLocalizedMessage();
        }
    }
}
