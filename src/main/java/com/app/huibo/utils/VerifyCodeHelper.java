/*
 * Drives a send-code button. requestCode checks the phone, disables the button and posts mobile
 * and type to get_verify_code. Success starts a 60-second countdown showing the seconds left,
 * which restores the original text and enabled state at the end. Failure re-enables the button and
 * shows the backend message. release() should be called when the screen ends, to cancel a running
 * timer.
 */
package com.app.huibo.utils;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.TextView;

import com.app.huibo.NetWorkRequest;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Asks the backend (get_verify_code) to text a verification code to a phone; after a sent code
 * the button is disabled and counts down 60 seconds.
 */
public class VerifyCodeHelper {

    private final Activity activity;
    private final TextView button;
    /**
     * Sent as the type parameter. It stays empty unless setCodeType is called before requestCode.
     */
    private String codeType = "";
    private CountDownTimer timer;

    public VerifyCodeHelper(Activity activity, TextView button) {
        this.activity = activity;
        this.button = button;
    }

    public void setCodeType(String codeType) {
        this.codeType = codeType;
    }

    public void requestCode(String phone) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show("请输入手机号");
            return;
        }
        // The button is disabled before the request, so a second tap cannot send another code
        // while this one is pending.
        button.setEnabled(false);
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        params.put("type", codeType);
        NetWorkRequest.request(activity, "get_verify_code", params, result -> {
            // Used when the answer is not JSON or carries no msg.
            String msg = "获取验证码失败";
            try {
                JSONObject json = new JSONObject(result);
                if (json.optBoolean("success")) {
                    startCountDown();
                    return;
                }
                msg = json.optString("msg", msg);
            } catch (Exception e) {
                LogUtils.log(e.getLocalizedMessage());
            }
            button.setEnabled(true);
            ToastUtils.show(msg);
        });
    }

    private void startCountDown() {
        // The button text is saved before the ticks overwrite it.
        final CharSequence text = button.getText();
        timer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up: 59001 ms left shows 60s, and 1 ms shows 1s.
                button.setText((millisUntilFinished + 999) / 1000 + "s");
            }

            @Override
            public void onFinish() {
                button.setText(text);
                button.setEnabled(true);
            }
        };
        timer.start();
    }

    public void release() {
        if (timer != null) {
            timer.cancel();
        }
    }
}
