/*
 * Implements the JobSeekerApp login entry points by trying an automatic login with the last stored
 * login token and falling back to the login screen. startLogin sends the token, extended with a
 * suffix derived from it and a salt, to the loginnew endpoint. The response handler then either
 * stores the new login data and restarts at MainActivity or opens LoginActivity, and in both cases
 * reports the outcome to the callback. logout runs the same flow behind a loading dialog.
 */
package com.app.huibo.callback;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import c.j.a.a_2;

import com.app.huibo.NetWorkRequest;
import com.app.huibo.activity.LoginActivity;
import com.app.huibo.activity.MainActivity;
import com.app.huibo.utils.AppPreferences;
import com.app.huibo.utils.CommonUtils;
import com.app.huibo.widget.LoadingDialog;
import com.lorrera.basic.switcher.AppSwitchCallback;
import com.lorrera.basic.switcher.AppSwitchHelper;
import com.lorrera.basic.switcher.JobSeekerApp;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoLoginHandler implements JobSeekerApp {
    @Override
    public void startLogin(Activity activity, AppSwitchCallback callback) {
        String token = AppPreferences.getLastLoginToken();
        // With no stored token, no request is made: the login page opens and failure is reported
        // at once.
        if (TextUtils.isEmpty(token)) {
            openLoginPage(activity, true);
            callback.onResult(false);
        } else {
            // The sent value is the token, an underscore, then the first 16 characters of what
            // a_2.c returns for the token followed by CommonUtils.getTokenSalt().
            token += "_" + (new a_2().c((token + CommonUtils.getTokenSalt())).substring(0, 16));
            Map<String, String> params = new HashMap<>();
            String encrypedToken = token;
            params.put("auto_login_token", encrypedToken);
            params.put("is_auto_login", "1");
            NetWorkRequest.request(activity, "loginnew", params, response -> handleAutoLoginResponse(activity, callback, response));
        }
    }

    private void handleAutoLoginResponse(Activity activity, AppSwitchCallback callback, String response) {
        boolean success = false;
        try {
            JSONObject json = new JSONObject(response);
            if (json.optBoolean("success")) {
                JSONObject data = json.optJSONObject("data");
                // Old user data is cleared before the new data is saved, so fields the new
                // response lacks are not left over from an earlier account.
                CommonUtils.clearUserData();
                LoginActivity.saveLoginData(data);
                Intent intent = new Intent(activity, MainActivity.class);
                // These flags clear the existing task so MainActivity becomes its only screen; the
                // calling activity is finished as well.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
                activity.finish();
                success = true;
            } else {
                int code = json.optInt("code");
                openLoginPage(activity, true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            openLoginPage(activity, true);
        } finally {
            // Runs after success, after a refusal and after a parse error, so the caller always
            // gets an answer once a reply has arrived.
            callback.onResult(success);
        }
    }

    @Override
    public void logout(Activity activity) {
        // With no stored token, logout goes straight to the login page without showing a dialog or
        // making a request.
        if (TextUtils.isEmpty(AppPreferences.getLastLoginToken())) {
            openLoginPage(activity, true);
            return;
        }
        LoadingDialog loadingDialog = new LoadingDialog(activity, "");
        loadingDialog.show();
        // The result value is ignored; the callback only closes the dialog shown above.
        startLogin(activity, (result) -> finishAutoLogin(loadingDialog));
    }

    // handleAutoLoginResponse has already opened the main page or the login page.
    private void finishAutoLogin(LoadingDialog loadingDialog) {
        loadingDialog.dismiss();
    }

    public void openLoginPage(Activity activity, boolean reset) {
        Intent intent = new Intent(activity, LoginActivity.class);
        // Tags the login as started from the app switcher, using the same simple name that
        // LoginPresenter compares its source tag against.
        intent.putExtra("comeFromThatActivity", AppSwitchHelper.class.getSimpleName());
        LoginActivity.launch(activity, intent, 0, reset, null);
    }
}
