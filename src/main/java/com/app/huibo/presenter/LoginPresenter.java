/*
 * Drives a login from the UI side. login shows a loading dialog and posts the parameters to the
 * loginnew endpoint, handing the reply to LoginResponseHandler, which calls back into
 * dismissLoading, showMessage, login again or onLoginResult. onLoginResult picks the next screen
 * from the hosting activity, the source tag and return URL given to setSourceInfo, and whether the
 * same account logged in again. Dialogs appear on whichever activity ActivityTracker reports as
 * resumed, which may differ from the activity the presenter holds.
 */
package com.app.huibo.presenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;

import com.app.huibo.NetWorkRequest;
import com.app.huibo.activity.LoginActivity;
import com.app.huibo.activity.MainActivity;
import com.app.huibo.activity.TempPersonResumeInfoActivity;
import com.app.huibo.activity.X5WebView;
import com.app.huibo.utils.AppPreferences;
import com.app.huibo.utils.CommonUtils;
import com.app.huibo.utils.LogUtils;
import com.app.huibo.utils.OneKeyLoginUtils;
import com.app.huibo.utils.ToastUtils;
import com.app.huibo.widget.ConfirmDialog;
import com.app.huibo.widget.LoadingDialog;
import com.lorrera.basic.config.lifecycle.ActivityTracker;
import com.lorrera.basic.switcher.AppSwitchHelper;

import java.util.HashMap;

import org.json.JSONObject;

public class LoginPresenter extends BasePresenter {

    /**
     * Both stay null until setSourceInfo runs; the TextUtils checks below accept null.
     */
    private String sourceTag, returnUrl;
    /**
     * Kept between calls so a repeated showLoading shows the same dialog again instead of stacking
     * a new one; dismissLoading resets it to null.
     */
    private LoadingDialog loadingDialog = null;

    public LoginPresenter(Activity activity) {
        super(activity);
    }

    /**
     * 设置来源标签&返回url
     */
    public void setSourceInfo(String sourceTag, String returnUrl) {
        this.sourceTag = sourceTag;
        this.returnUrl = returnUrl;
    }

    final void onLoginResult(boolean isRegister, String thirdType, String username, LoginCallback callback) {
        navigateAfterLogin(username, callback);
    }

    private void navigateAfterLogin(String username, LoginCallback callback) {
        if (activity instanceof LoginActivity) {
            // A web page that required a login is reopened at returnUrl.
            if (!TextUtils.isEmpty(sourceTag) && sourceTag.equals("X5WebView-Login")) {
                CommonUtils.startActivityWithExtra(activity, X5WebView.class, "url", returnUrl);
            } else if (TextUtils.equals(sourceTag, AppSwitchHelper.class.getSimpleName())) {
                // A login started from the app switcher always restarts at MainActivity, clearing
                // the task.
                goToMain();
                activity.finish();
            // The first account, or the last one again, returns to the screen that asked for the
            // login; another account starts afresh at the main page.
            } else if ((TextUtils.isEmpty(AppPreferences.getUsername()) || AppPreferences.getUsername().equals(username))
                    && !TextUtils.equals(TempPersonResumeInfoActivity.class.getSimpleName(), sourceTag)) {
                // RESULT_OK lets the screen that started LoginActivity for a result know the login
                // succeeded.
                activity.setResult(Activity.RESULT_OK);
                if (callback != null) {
                    callback.onSuccess();
                } else {
                    // Without a callback, MainActivity is started only when it no longer exists,
                    // so a live main screen is reused.
                    returnToMainIfGone();
                }
            } else {
                // Reached when a different account logs in, for example stored username u1 and
                // request username u2, or when the source is TempPersonResumeInfoActivity.
                goToMain();
            }
            activity.finish();
        } else if (callback != null) {
            callback.onSuccess();
        } else {
            goToMain();
            activity.finish();
        }

        // Runs after every navigation path above.
        OneKeyLoginUtils.release();
    }

    private void goToMain() {
        Intent intent = new Intent(activity, MainActivity.class);
        // NEW_TASK with CLEAR_TASK makes MainActivity the root of a fresh task, dropping the
        // screens beneath it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    public void returnToMainIfGone() {
        // MainActivity.instance is a static reference; a finishing or destroyed instance counts as
        // gone.
        if (MainActivity.instance == null || MainActivity.instance.isFinishing() || MainActivity.instance.isDestroyed()) {
            goToMain();
        }
    }

    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public void showLoading(String message) {
        try {
            // The dialog is only shown over a resumed LoginActivity; on any other screen this does
            // nothing. Errors from showing it are caught and printed.
            if (currentActivity() != null && currentActivity() instanceof LoginActivity) {
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(currentActivity(), message);
                    loadingDialog.setCanceledOnTouchOutside(false);
                    loadingDialog.show();
                } else {
                    loadingDialog.show();
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void showMessage(String message) {
        if (currentActivity() != null) {
            // Built on the resumed activity; when none is resumed, a toast is shown instead.
            Dialog confirmDialog = new ConfirmDialog(currentActivity(), message, true);
            confirmDialog.setCanceledOnTouchOutside(false);
            confirmDialog.show();
        } else {
            ToastUtils.show(message);
        }
    }

    private Activity currentActivity() {
        // Callers check the result for null before they use it.
        return (Activity) ActivityTracker.getInstance().getResumedActivity().get();
    }


    public void loginWithFlashToken(String response, LoginCallback callback) {
        try {
            // optString yields "" when the reply has no token, so an empty flash_token is sent; a
            // reply that is not JSON is only logged and no request is made.
            String token = new JSONObject(response).optString("token");
            HashMap<String, String> params = new HashMap<>();
            params.put("flash_token", token);
            params.put("thirdtype", "4");
            login(params, callback);
        } catch (Exception exception) {
            LogUtils.log(exception.getLocalizedMessage());
        }
    }

    public void login(HashMap<String, String> params, LoginCallback loginCallback) {
        showLoading("登录中...");
        // The same params map goes to the handler, which may add verification fields to it and
        // resend it through this method.
        NetWorkRequest.request(activity, "loginnew", params, new LoginResponseHandler(this, params, loginCallback));
    }


    /**
     * onSuccess runs in place of the default navigation; onFailure receives the server's code and
     * msg, and without a callback they are shown in a dialog instead.
     */
    public interface LoginCallback {
        void onSuccess();

        void onFailure(String code, String message);
    }
}
