/*
 * Handles sign-in for a company account, either with an account and password or with a phone
 * number and verification code, and sends that code on request. login checks the input, builds the
 * request fields and passes them to the static loginRequest, which sorts the reply into success or
 * a set of failure codes that open links or dialogs. On success onLoginSuccess writes the token,
 * account and chat details into UserSession, logs the chat client out and starts MainActivity in a
 * fresh task. attach must be called before the instance methods, which rely on its activity and
 * view.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;

import crypto.util.hash.HashEncoder;

import com.lorrera.recruit.utils.ChatManager;
import com.lorrera.recruit.utils.CommonUtils;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.app.huibo.utils.ToastUtils;
import com.lorrera.recruit.utils.UserSession;
import com.lorrera.recruit.view.MainActivity;
import com.lorrera.recruit.view.contract.LoginView;
import com.lorrera.recruit.widget.ConfirmDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPresenter {

    private Activity activity;
    private LoginView view;
    /**
     * Shared request map for sendAuthCode, cleared before each use; login builds a map of its own.
     */
    private Map<String, String> params = new HashMap<>();

    /**
     * The callback hooks run before the built-in handling: onSuccess before the session is written
     * and the next screen opened, and onFailure before the code-based dialogs. If parsing throws
     * after onFailure, onError also runs, so one rejected reply can reach both.
     */
    public static void loginRequest(final Activity activity, final String loginType, Map<String, String> params, final LoginCallback callback) {
        NetWorkRequestUtils.request(activity, "company_login", params, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("success")) {
                        // Any previous session is wiped before onLoginSuccess writes the new one.
                        UserSession.clear();
                        JSONObject data = jsonObject.getJSONObject("data");

                        boolean hasMobile = data.optBoolean("has_mobile");
                        ToastUtils.show("登录成功");
                        if (callback != null)
                            callback.onSuccess(data);
                        LoginPresenter.onLoginSuccess(activity, data);
                    } else {
                        if (callback != null)
                            callback.onFailure(jsonObject);
                        int code = jsonObject.optInt("code");
                        // Failure codes: -8 opens data.register_url, but only for phone-code
                        // logins; -11 asks first and then opens data.url; -12 opens data.url
                        // directly; -14 offers registration with data.url; any other code shows
                        // msg. For -8 and -14 a missing data object throws into the catch below.
                        if (TextUtils.equals("2", loginType) && code == -8) {//未注册
                            JSONObject data = jsonObject.getJSONObject("data");
                            if (data != null) {
                                CommonUtils.openLink(activity, data.optString("register_url"), false);
                            }

                        } else if (code == -11) {
                            final ConfirmDialog dialog = new ConfirmDialog(activity, "您已从公司脱离，请加入其他公司", 2);
                            dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                                @Override
                                public void onConfirm() {
                                    openUrl(activity, jsonObject);
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                            dialog.show();
                        } else if (code == -12) {
                            openUrl(activity, jsonObject);
                        } else if (code == -14) {
                            String url = jsonObject.getJSONObject("data").optString("url");
                            showRegisterPrompt(activity, url);
                        } else
                            showMessage(activity, jsonObject.optString("msg"));
                    }
                } catch (Exception e) {
                    ToastUtils.show("登录失败,请检查后重试");
                    e.printStackTrace();
                    if (callback != null)
                        callback.onError(e);
                }
            }
        });

    }

    /**
     * getString makes the token mandatory: without it nothing is stored and no navigation happens.
     * A missing chat object throws after the earlier fields are already saved, and the catch only
     * prints the trace.
     */
    public static void onLoginSuccess(Activity activity, JSONObject data) {
        try {
            String token = data.getString("token");

            UserSession.setToken(token);
            UserSession.setSessionToken(token);
            // Any pub_job_count other than the string "0", including an absent one, counts as
            // having a job.
            UserSession.setHasJob(!TextUtils.equals("0", data.optString("pub_job_count")));
            String accountId = data.optString("account_id");
            UserSession.setAccountId(accountId);
            // The logged-in flag follows account_id, so an empty or absent id leaves it false even
            // though the token was stored.
            UserSession.setLoggedIn(!TextUtils.isEmpty(accountId));
            UserSession.setCompanyName(data.optString("company_name"));
            UserSession.setAccountUserName(data.optString("account_user_name"));
            UserSession.setAccountPhoto(data.optString("account_photo"));
            UserSession.setPersonId(data.optString("person_id"));
            JSONObject chatDate = data.optJSONObject("rong_data");
            String identifier = chatDate.optString("qcloud_identifier");
            String sig = chatDate.optString("qcloud_usersig");
            UserSession.setChatIdentifier(identifier);
            UserSession.setChatUserSig(sig);
            UserSession.setTokenTime(System.currentTimeMillis());
            // The chat client is logged out after the new chat identifier and signature have been
            // saved.
            ChatManager.getInstance().logout();
            Intent intent = new Intent(activity, MainActivity.class);
            // NEW_TASK with CLEAR_TASK clears the existing activities of the task, so going back
            // from MainActivity does not return to the login screen; finish also closes this
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
            activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void showRegisterPrompt(final Activity activity, final String url) {
        final ConfirmDialog dialog = new ConfirmDialog(activity, "当前手机号未注册过企业，是否注册？", 2);
        dialog.setButtonTexts("去注册", "取消");
        dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                CommonUtils.openLink(activity, url, false);
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show();
    }

    private static void showMessage(Activity activity, String message) {
        // An empty message produces no dialog at all.
        if (!TextUtils.isEmpty(message))
            new ConfirmDialog(activity, message, 1).show();
    }

    private void showError(String message) {
        showMessage(activity, message);
    }

    /**
     * 发送验证码
     */
    public void sendAuthCode(EditText phoneView) {

        final String phone = phoneView.getText().toString();
        // A valid number is exactly 11 digits and starts with 1; a 10-digit value, one starting
        // with 2, or one containing a letter is rejected.
        if (TextUtils.isEmpty(phone) || !phone.matches("^\\d+$") || phone.length() != 11 || !phone.startsWith("1")) {
            showError("请输入正确的手机号码");
            return;
        }

        // Clearing the shared map keeps fields from an earlier use out of this request.
        params.clear();
        params.put("mobile_phone", phone);
        NetWorkRequestUtils.request(activity, "send_auth_code", params, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    final JSONObject json = new JSONObject(response);
                    if (json.getBoolean("success")) {
                        // The countdown starts only after the server accepts the request.
                        view.startCountdown();
                        JSONObject data = json.optJSONObject("data");
                        ToastUtils.show("获取验证码成功");
                    } else {
                        int code = json.optInt("code");
                        String msg = json.optString("msg");
                        // Code -14 shows msg in a confirm dialog whose confirm button opens
                        // data.link; other failures show msg plainly, or nothing if msg is empty.
                        if (code == -14) {//弹框
                            final ConfirmDialog dialog = new ConfirmDialog(activity, msg, 2);
                            dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                                @Override
                                public void onConfirm() {
                                    LoginPresenter.openDataLink(activity, json, "link");
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                            dialog.show();
                        } else {
                            showError(msg);
                        }
                    }
                } catch (JSONException e) {
                    // Parse errors only print a trace, and the user sees no message.
                    e.printStackTrace();
                }
            }
        });
    }

    public void attach(Activity activity, LoginView view) {
        this.activity = activity;
        this.view = view;
    }

    /**
     * 登录
     *
     * @param account    公司账号或手机号
     * @param credential 密码或验证码
     * @param loginType  1-账号密码登录 2-手机验证码登录
     */
    public void login(final String account, String credential, String loginType) {

        // Network availability is checked before any input validation.
        if (!CommonUtils.isNetworkAvailable()) {
            ToastUtils.show("亲,网络不给力,请检查后重试");
            return;
        }

        // Type "2" needs an 11-digit phone number and a non-empty code. Any other type counts as
        // account login and needs a name and a password of 6 to 18 characters inclusive, so 5
        // characters are rejected and 18 accepted.
        if (loginType.equals("2")) {
            if (TextUtils.isEmpty(account) || !account.matches("^\\d+$") || account.length() != 11 || !account.startsWith("1")) {
                showError("请输入正确的手机号码");
                return;
            }

            if (TextUtils.isEmpty(credential)) {
                showError("请输入验证码");
                return;
            }
        } else {
            if (TextUtils.isEmpty(account)) {
                showError("请输入用户名");
                return;
            }

            if (TextUtils.isEmpty(credential) || credential.length() < 6 || credential.length() > 18) {
                showError("请输入长度为6-18位的密码");
                return;
            }
        }

        // The credential is encoded for every login type, but the result is used only for type
        // "1", where characters 8 through 23 of the encoded form, lowercased, are sent as the
        // password; other types send the credential as typed.
        HashEncoder encoder = new HashEncoder();
        String encrypted = encoder.encode(credential);
        String pwd = encrypted.substring(8, 24);
        Map<String, String> loginParams = new HashMap<>();
        loginParams.clear();
        // The account goes under both mobile_phone and username, whatever the login type.
        loginParams.put("mobile_phone", account);
        loginParams.put("username", account);
        loginParams.put("login_type", loginType);
        if (TextUtils.equals("1", loginType)) {
            loginParams.put("password", pwd.toLowerCase());
        } else {
            loginParams.put("password", credential);
        }
        view.showLoading("登录中");
        loginRequest(activity, loginType, loginParams, new LoginCallback() {
            @Override
            public void onFailure(JSONObject jsonObject) {
                // The user name is stored when the server rejects the login, but not when handling
                // the reply throws.
                UserSession.setUsername(account);
                view.hideLoading();
            }

            @Override
            public void onError(Exception e) {
                view.hideLoading();
            }

            @Override
            public void onSuccess(JSONObject data) {
                UserSession.setUsername(account);
                view.hideLoading();
                // This callback fires before onLoginSuccess starts MainActivity, so finishLogin
                // runs while this screen is still current.
                view.finishLogin(true);
            }
        });
    }

    private static void openUrl(Activity activity, JSONObject jsonObject) {
        openDataLink(activity, jsonObject, "url");
    }

    /**
     * Opens the string stored under key name inside the data object; a missing data object only
     * prints a trace.
     */
    private static void openDataLink(Activity activity, JSONObject jsonObject, String name) {
        try {
            JSONObject data = jsonObject.getJSONObject("data");
            CommonUtils.openLink(activity, data.optString(name), false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Hooks for callers of loginRequest: onSuccess receives the data object, onFailure the whole
     * reply, and onError the exception thrown while handling the reply.
     */
    public interface LoginCallback {
        void onFailure(JSONObject jsonObject);

        void onError(Exception e);

        void onSuccess(JSONObject data);
    }

}
