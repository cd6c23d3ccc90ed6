/*
 * Runs the login screen and passes the starter's callback to it through a static field. Each
 * launch method stores the callback or clears it, and onCreate moves it into the instance and
 * clears the static so that a later start does not reuse it. Account login checks both fields
 * before passing username and pwd to the presenter. One-key login passes the result of a
 * successful authorization to the presenter. loginInstance points at the live screen until that
 * screen is destroyed.
 */
package com.app.huibo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.app.huibo.R;
import com.app.huibo.presenter.LoginPresenter;
import com.app.huibo.utils.AppPreferences;
import com.app.huibo.utils.LoginPageUtils;
import com.app.huibo.utils.OneKeyLoginUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Job-seeker login: account and password through LoginPresenter ("loginnew"), one-key login,
 * WeChat and QQ. The source tag comes from the extra "comeFromThatActivity" (and "url" for the
 * web-view tag); a callback given to a starter gets the result.
 */
public class LoginActivity extends BaseActivity {

    /**
     * Set in onCreate and cleared in onDestroy only when it still refers to this screen, so a
     * newer login screen's reference survives when an older one is destroyed.
     */
    public static LoginActivity loginInstance;
    /**
     * Hand-off slot between a static launch call and the next onCreate. Only one callback can be
     * pending at a time, so a second launch before the first screen is created replaces it.
     */
    private static LoginPresenter.LoginCallback pendingCallback;

    private LoginPresenter presenter;
    private LoginPresenter.LoginCallback callback;
    private EditText accountInput;
    private EditText passwordInput;

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }

    /** reset opens the login page as the only screen of a new task. */
    public static void launch(Activity activity, Intent intent, int requestCode, boolean reset, LoginPresenter.LoginCallback callback) {
        if (reset) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        pendingCallback = callback;
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startForResult(Activity activity, int requestCode) {
        pendingCallback = null;
        activity.startActivityForResult(new Intent(activity, LoginActivity.class), requestCode);
    }

    public static void startForResult(Fragment fragment, int requestCode, LoginPresenter.LoginCallback callback) {
        pendingCallback = callback;
        fragment.startActivityForResult(new Intent(fragment.getActivity(), LoginActivity.class), requestCode);
    }

    /** Stores the session of a successful "loginnew" reply. */
    public static void saveLoginData(JSONObject data) {
        // A missing rong_data object stores empty strings for both IM values rather than failing.
        // has_resume and is_open count as true only when they are exactly "1".
        JSONObject imData = data.optJSONObject("rong_data");
        AppPreferences.saveLoginSession(data.optString("token"), "1".equals(data.optString("has_resume")),
                "1".equals(data.optString("is_open")), data.optString("mobile_phone"), data.optString("email"),
                imData == null ? "" : imData.optString("qcloud_identifier"),
                imData == null ? "" : imData.optString("qcloud_usersig"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        loginInstance = this;
        callback = pendingCallback;
        pendingCallback = null;
        presenter = new LoginPresenter(this);
        // Either extra may be absent, in which case getStringExtra gives null to the presenter.
        presenter.setSourceInfo(getIntent().getStringExtra("comeFromThatActivity"), getIntent().getStringExtra("url"));
        initTitleBar();
        setTitleText("登录");
        accountInput = findView(R.id.et_account);
        passwordInput = findView(R.id.et_password);
        findClickableView(R.id.tv_login, true);
        findClickableView(R.id.tv_oneKeyLogin, true);
        LoginPageUtils.bindThirdPartyLogins(this, findView(R.id.ll_otherLogin));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_login) {
            login();
        } else if (v.getId() == R.id.tv_oneKeyLogin) {
            // The first listener shows a toast for any code other than 1000. The second hands the
            // result to the presenter only on code 1000 and ignores other codes.
            OneKeyLoginUtils.authorize(this, false, 0, (code, result) -> {
                if (code != 1000) {
                    showToast("一键登录不可用");
                }
            }, (code, result) -> {
                if (code == 1000) {
                    presenter.loginWithFlashToken(result, callback);
                }
            });
        }
    }

    private void login() {
        // The account is trimmed but the password is not, so spaces in a password are sent as
        // typed.
        String account = accountInput.getText().toString().trim();
        String password = passwordInput.getText().toString();
        if (TextUtils.isEmpty(account)) {
            showToast("请输入手机号/用户名");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            showToast("请输入密码");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("username", account);
        params.put("pwd", password);
        presenter.login(params, callback);
    }

    @Override
    protected void onDestroy() {
        if (loginInstance == this) {
            loginInstance = null;
        }
        presenter.dismissLoading();
        super.onDestroy();
    }
}
