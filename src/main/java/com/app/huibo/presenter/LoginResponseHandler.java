/*
 * Handles the loginnew reply for LoginPresenter. On success it either opens a verification dialog
 * that, once verified, resends the same parameter map with extra check fields, or it clears old
 * user data, saves the new login data, lets the presenter navigate and stores the username. On
 * failure it passes the server's code and message to the callback or shows them in a dialog.
 * Whatever the outcome, including a parse error, the finally block disables one-key login and
 * closes the loading dialog.
 */
package com.app.huibo.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.app.huibo.activity.LoginActivity;
import com.app.huibo.callback.NetCallback;
import com.app.huibo.utils.AppPreferences;
import com.app.huibo.utils.CommonUtils;
import com.app.huibo.utils.FileUtils;
import com.app.huibo.utils.LogUtils;
import com.app.huibo.utils.OneKeyLoginUtils;
import com.app.huibo.utils.ToastUtils;
import com.app.huibo.widget.VerifyCodeDialog;
import com.lorrera.basic.config.lifecycle.ActivityTracker;

import java.util.HashMap;

import org.json.JSONObject;

class LoginResponseHandler implements NetCallback {
    final LoginPresenter.LoginCallback callback;
    final LoginPresenter presenter;
    /**
     * The same map the presenter sent; the verification listeners below write into it and resend
     * it.
     */
    final HashMap params;

    LoginResponseHandler(LoginPresenter presenter, HashMap params, LoginPresenter.LoginCallback callback) {
        this.presenter = presenter;
        this.params = params;
        this.callback = callback;
    }

    @Override
    public void onResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            if (json.optBoolean("success")) {
                JSONObject data = json.optJSONObject("data");
                // If the reply has no data object this call throws, and the catch below only logs
                // it.
                String username = data.optString("user_name");
                String token = data.optString("token");
                //判断是否为token验证方式登录
                boolean isTokenLogin = TextUtils.equals("1", CommonUtils.getMapValue(params, "checkType"));
                if (isTokenLogin) {
                    FileUtils.writeDailyText("");
                }

                if ("4".equals(json.optString("code"))) {
                    //需要二次验证，将用户账号(首位被隐藏)和Token传递给验证码弹框
                    String showUserName = "*" + ((TextUtils.isEmpty(username) || username.length() <= 1) ? "" : username.substring(1, username.length()));
                    VerifyCodeDialog verifyCodeDialog = new VerifyCodeDialog((Context) ActivityTracker.getInstance().getResumedActivity().get(), showUserName);
                    verifyCodeDialog.setListener(new VerifyCodeDialog.VerifyCodeListener() {
                        @Override
                        public void onTokenVerified() {
                            //直接用token二次验证
                            if (params != null) {
                                // Resends with the token from this reply and a blank
                                // check_user_name; the map is changed in place.
                                params.put("checkType", "1");
                                params.put("check_user_name", "");
                                params.put("check_token", token);
                            }
                            presenter.login(params, callback);
                        }

                        @Override
                        public void onUserNameVerified(String modifyUserPhoneNumber) {
                            //提交弹框传递的修改后用户手机号再次验证
                            if (params != null) {
                                // Resends with the phone number entered in the dialog and the
                                // token from this reply.
                                params.put("checkType", "2");
                                params.put("check_user_name", modifyUserPhoneNumber);
                                params.put("check_token", token);
                            }
                            presenter.login(params, callback);
                        }
                    });
                    // After this return the finally block still runs and closes the loading
                    // dialog; the resend through login shows it again.
                    verifyCodeDialog.show();
                    return;
                } else {
                    // Only done on the normal path, before saveLoginData, so the verification path
                    // leaves the current user data alone.
                    CommonUtils.clearUserData();
                }

                boolean isRegister = data.optString("is_register").equals("1");
                LoginActivity.saveLoginData(data);
                presenter.onLoginResult(isRegister, CommonUtils.getMapValue(params, "thirdtype"), CommonUtils.getMapValue(params, "username"), this.callback);
                // The stored username comes from the request params, not from the response's
                // user_name. It is stored after onLoginResult has compared it with the last one.
                AppPreferences.setUsername(CommonUtils.getMapValue(params, "username"));
                // Shown after the presenter has navigated.
                ToastUtils.show("登录成功!");
            } else {
                String message = json.optString("msg");
                String code = json.optString("code");
                // A callback takes the failure instead of the message dialog.
                if (callback != null) {
                    callback.onFailure(code, message);
                } else {
                    presenter.showMessage(json.optString("msg"));
                }
            }
        } catch (Exception exception) {
            LogUtils.log(exception.getLocalizedMessage());
        } finally {
            // Runs on every outcome, including the early return of the verification branch.
            OneKeyLoginUtils.setLoginEnabled(false);
            presenter.dismissLoading();
        }
    }
}
