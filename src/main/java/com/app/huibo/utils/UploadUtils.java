/*
 * Helpers for file uploads whose results come back as Handler messages. fetchUploadToken first
 * supplies an upload token: it serves a cached one for up to an hour and otherwise requests
 * "get_qiniu_upload_token". The caller's handler receives the token as message what 3 under
 * "token". uploadFile and uploadBytes then hand a path or a byte array, a key name and that token
 * to a k instance, and post the callback's info.a under "statusCode" with the caller's what code.
 * toPngBytes turns a Bitmap into bytes for uploadBytes.
 */
package com.app.huibo.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import c.k.a.c.i;
import c.k.a.d.h;
import c.k.a.d.k;

import com.app.huibo.NetWorkRequest;
import com.app.huibo.callback.NetCallback;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Desc 七牛上传工具类
 */

public class UploadUtils {

    /**
     * Shared across all calls; holds the last token and its fetch time in milliseconds, both as
     * strings, under "token" and "startTime".
     */
    private static HashMap<String, String> uploadTokenCache = new HashMap<>();

    //将Bitmap转换成PNG格式的byte[]
    public static byte[] toPngBytes(Bitmap bm) {
        byte[] bytes = null;
        try {
            ByteArrayOutputStream output = null;
            output = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 50 has no effect on the output.
            bm.compress(Bitmap.CompressFormat.PNG, 50, output);
            bytes = output.toByteArray();
        } catch (Exception e) {
            e.getLocalizedMessage();
            // Returns null on failure, so callers need to check before passing the result to
            // uploadBytes.
            bytes = null;
        }
        return bytes;
    }

    //获取七牛上传凭证，通过handler返回（what = 3）
    public static void fetchUploadToken(final Activity activity, final Handler handler) {
        try {
            String token = CommonUtils.getMapValue(uploadTokenCache, "token");
            String startTime = CommonUtils.getMapValue(uploadTokenCache, "startTime");
            // The cache is used only while both entries are present and the age is at most
            // 3,600,000 ms. A token fetched 59 minutes ago is reused, while one fetched 61 minutes
            // ago is requested again.
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(startTime) && (System.currentTimeMillis() - Long.valueOf(startTime) <= 60 * 60 * 1000)) { //如果token不为空，且上传token接口还在1小时内，就用缓存中的上传凭证。
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("token", CommonUtils.getMapValue(uploadTokenCache, "token"));
                msg.setData(data);
                msg.what = 3;
                handler.sendMessage(msg);
            } else {
                NetWorkRequest.request(activity, "get_qiniu_upload_token",
                    null, new NetCallback() {
                        @Override
                        public void onResponse(String json) {
                            try {
                                JSONObject jObj = new JSONObject(json);
                                if (jObj.optBoolean("success")) {
                                    // The cache is replaced only on success; a failed request
                                    // keeps the old entries, shows a toast and sends no message to
                                    // the handler.
                                    uploadTokenCache.clear();
                                    String newToken = jObj.optJSONObject("data").optString("token");
                                    uploadTokenCache.put("token", newToken);
                                    uploadTokenCache.put("startTime", String.valueOf(System.currentTimeMillis()));
                                    Message msg = new Message();
                                    Bundle data = new Bundle();
                                    data.putString("token", newToken);
                                    msg.setData(data);
                                    msg.what = 3;
                                    handler.sendMessage(msg);
                                } else {
                                    ToastUtils.show("上传失败，请稍后重试");
                                }
                            } catch (Exception e) {
                                e.getLocalizedMessage();
                            }
                        }
                    });
            }
        } catch (Exception e) {
            // A stored startTime that is not a number makes Long.valueOf throw; clearing the cache
            // forces a fresh request on the next call.
            uploadTokenCache.clear();
            e.getLocalizedMessage();
        }
    }

    /**
     * 执行二进制文件上传
     */
    public static void uploadFile(final String filePath, String fileName, String upLoadToken, final Handler handler, final int DOWNLOADSUCCESS) {
        try {
            k uploadManager = new k();
            uploadManager.f(filePath, fileName, upLoadToken, new h() {
                        @Override
                        public void a(String key, i info, JSONObject response) {
                            // With a null handler, the result is dropped.
                            if (handler != null) {
                                Message msg = new Message();
                                Bundle data = new Bundle();
                                data.putString("statusCode", String.valueOf(info.a));
                                // "url" carries the local filePath that was passed in, not an
                                // address returned by the callback.
                                data.putString("url", filePath);
                                msg.setData(data);
                                msg.what = DOWNLOADSUCCESS;
                                handler.sendMessage(msg);
                            }
                        }
                    }, null
            );
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * 执行byte文件上传
     */
    public static void uploadBytes(byte[] bytes, String fileName, String upLoadToken, final Handler handler, final int DOWNLOADSUCCESS) {
        try {
            k uploadManager = new k();
            uploadManager.g(bytes, fileName, upLoadToken, new h() {
                        @Override
                        public void a(String key, i info, JSONObject response) {
                            if (handler != null) {
                                Message msg = new Message();
                                Bundle data = new Bundle();
                                data.putString("statusCode", String.valueOf(info.a));
                                msg.setData(data);
                                msg.what = DOWNLOADSUCCESS;
                                handler.sendMessage(msg);
                            }
                        }
                    }, null
            );
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

}
