/*
 * Asks the server's check_version endpoint for the latest version, compares it with the installed
 * version code and, when it is newer, notifies the optional callback and shows an UpdateDialog
 * that is either forced or optional. MainActivity.E gates the flow: a value of 2 stops the request
 * at once. An update sets it to 1 and no update sets it to 0, in both cases only when a callback
 * is given.
 */
package com.app.huibo.utils;

import android.app.Activity;
import android.os.Build;

import com.app.huibo.NetWorkRequest;
import com.app.huibo.activity.MainActivity;
import com.app.huibo.callback.NetCallback;
import com.app.huibo.widget.UpdateDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用版本检查助手
 * 统一处理版本更新请求和弹窗展示
 */
public class AppUpdateChecker {

    /**
     * 版本检查回调接口
     */
    public interface UpdateCallback {
        /**
         * 检查完成回调
         * @param hasUpdate 是否有新版本
         */
        void onResult(boolean hasUpdate);
    }

    /**
     * 检查应用版本并在需要时显示更新弹窗
     * @param activity 上下文Activity
     * @param callback 结果回调（可为null）
     */
    public static void checkUpdate(final Activity activity, final UpdateCallback callback) {
        // 避免重复更新
        if (MainActivity.E == 2) {
            ToastUtils.show("app正在更新");
            return;
        }

        // Device details go with the request: the device name, the model, and the build display
        // string followed by the release version in brackets.
        Map<String, String> params = new HashMap<>();
        params.put("phone_brand_detail", Build.DEVICE);
        params.put("phone_model", Build.MODEL);
        params.put("phone_version", Build.DISPLAY + "(" + Build.VERSION.RELEASE + ")");

        NetWorkRequest.request(activity, "check_version", params, new NetCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject rootObject = new JSONObject(response);
                    // When success is false nothing else happens: no dialog, no callback, and
                    // MainActivity.E is left unchanged.
                    if (rootObject.getBoolean("success")) {
                        JSONObject dataObject = rootObject.getJSONObject("data");

                        String downloadUrl = dataObject.optString("downurl");
                        int currentVersion = CommonUtils.getVersionCode();
                        // A missing vercode or forcever counts as 0, so no update is offered; a
                        // present but non-numeric value throws NumberFormatException, which the
                        // catch below handles.
                        int serverVersion = Integer.valueOf(dataObject.optString("vercode", "0"));
                        int forceVersion = Integer.valueOf(dataObject.optString("forcever", "0"));

                        // 需要更新
                        if (currentVersion < serverVersion) {
                            if (callback != null) {
                                callback.onResult(true);
                                MainActivity.E = 1;
                            }

                            // 判断是否强制更新
                            boolean isForceUpdate = currentVersion < forceVersion;
                            // The update is forced when the installed code is also below forcever:
                            // installed 5, vercode 7 and forcever 6 give a forced dialog with the
                            // forceinfo text, while forcever 5 gives an optional one with info.
                            String updateInfo = dataObject.optString(isForceUpdate ? "forceinfo" : "info");

                            UpdateDialog updateDialog = new UpdateDialog(
                                    activity,
                                    isForceUpdate,
                                    downloadUrl,
                                    updateInfo
                            );
                            updateDialog.show();
                        } else {
                            // 无需更新
                            if (callback != null) {
                                callback.onResult(false);
                                MainActivity.E = 0;
                            }
                        }
                    }
                } catch (JSONException | NumberFormatException e) {
                    // On a JSON or number format error the flag is reset to 0, but the callback is not called.
                    MainActivity.E = 0;
                    LogUtils.log(e.getLocalizedMessage());
                }
            }
        });
    }
}
