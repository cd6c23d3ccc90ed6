/*
 * Performs automatic login for the CompanyApp switch entries. Both entries read the stored token
 * from UserSession; when it and the given person token are both empty they open the login page at
 * once, otherwise requestAutoLogin posts "loginnew". handleLoginResponse then either clears the
 * session and hands the returned data to LoginPresenter.onLoginSuccess, or opens the login page on
 * a failed or unparsable reply. startVerify also shows a LoadingDialog, which finishLogin closes
 * before finishing the activity.
 */
package com.lorrera.recruit.app;

import c.j.a.a_2;

import android.app.Activity;
import android.text.TextUtils;

import com.lorrera.basic.switcher.AppSwitchCallback;
import com.lorrera.basic.switcher.AppSwitchHelper;
import com.lorrera.basic.switcher.CompanyApp;
import com.lorrera.recruit.presenter.LoginPresenter;
import com.lorrera.recruit.utils.CommonUtils;
import com.lorrera.recruit.utils.LoginNavigator;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.UserSession;
import com.lorrera.recruit.widget.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoLoginHelper implements CompanyApp {

    /**
     * TextUtils.isEmpty treats null and "" alike, so a null token and an empty person token count
     * as both empty.
     */
    private boolean isBothEmpty(String str1, String str2) {
        return TextUtils.isEmpty(str1) && TextUtils.isEmpty(str2);
    }

    /**
     * Dismisses the dialog and finishes the current activity; handleLoginResponse has already opened
     * the main screen (through onLoginSuccess) or the login page. The callback always receives true.
     */
    private void finishLogin(LoadingDialog ld, Activity activity, AppSwitchCallback callback) {
        ld.dismiss();
        activity.finish();
        if (callback != null) {
            callback.onResult(true);
        }
    }

    /**
     * loggedIn turns true only after onLoginSuccess returns, and the finally reports it on every
     * path. The callback is used without a null check; startVerify always passes a non-null lambda
     * here.
     */
    private void handleLoginResponse(Activity activity, AppSwitchCallback callback, String msg) {
        boolean loggedIn = false;
        try {
            JSONObject root = new JSONObject(msg);
            if (root.optBoolean("success")) {
                JSONObject result = root.optJSONObject("data");
                UserSession.clear();
                LoginPresenter.onLoginSuccess(activity, result);
                loggedIn = true;
            } else {
                root.optInt("code");
                openLoginPage(activity);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            openLoginPage(activity);
        } finally {
            callback.onResult(loggedIn);
        }
    }

    private void openLoginPage(Activity activity) {
        LoginNavigator.openPage(activity, AppSwitchHelper.class.getSimpleName());
    }

    /**
     * A non-empty token is sent as the token, "_", and the first 16 characters of a_2.c applied to
     * token plus salt; substring needs that result to be at least 16 characters long. An empty
     * token is sent as "", and the person token is put in the map as given.
     */
    private void requestAutoLogin(Activity activity, String autoLoginToken, String autoLoginPersonToken, AppSwitchCallback callback) {
        String tokenWithSalt = "";
        if (!TextUtils.isEmpty(autoLoginToken)) {
            a_2 encryptor = new a_2();
            String encoded = encryptor.c(autoLoginToken + CommonUtils.getSalt());
            tokenWithSalt = autoLoginToken + "_" + encoded.substring(0, 16);
        }

        Map<String, String> params = new HashMap<>();
        params.put("auto_login_token", tokenWithSalt);
        params.put("auto_login_person_token", autoLoginPersonToken);
        params.put("is_auto_login", "1");
        NetWorkRequestUtils.request(activity, "loginnew", params, msg -> handleLoginResponse(activity, callback, msg));
    }

    @Override
    public void startLogin(Activity activity, String autoLoginPersonToken, AppSwitchCallback callback) {
        String autoLoginToken = UserSession.getToken();
        if (isBothEmpty(autoLoginToken, autoLoginPersonToken)) {
            openLoginPage(activity);
            callback.onResult(true);
            return;
        }

        requestAutoLogin(activity, autoLoginToken, autoLoginPersonToken, callback);
    }

    @Override
    public void startVerify(Activity activity, String autoLoginPersonToken, AppSwitchCallback callback) {
        String autoLoginToken = UserSession.getToken();
        if (isBothEmpty(autoLoginToken, autoLoginPersonToken)) {
            openLoginPage(activity);
            activity.finish();
            if (callback != null) {
                callback.onResult(true);
            }
            return;
        }

        // The dialog is shown before the request is sent and stays up until the reply reaches
        // finishLogin.
        LoadingDialog ld = new LoadingDialog(activity, "");
        ld.show();
        // The wrapping lambda ignores loggedIn. By the time it runs, handleLoginResponse has
        // already navigated.
        requestAutoLogin(activity, autoLoginToken, autoLoginPersonToken, loggedIn -> finishLogin(ld, activity, callback));
    }
}
