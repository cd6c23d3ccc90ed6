/*
 * Acts as the LoginView for a LoginPresenter. The dialog gathers the account and password and
 * calls presenter.login, and the presenter calls back showLoading, hideLoading and finishLogin as
 * the request runs. A separate LoadingDialog is shown on the same activity during the request and
 * kept in a field so hideLoading can close it. The listener hears only a successful login.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.LoginPresenter;
import com.lorrera.recruit.view.contract.LoginView;

/** Account-and-password login in a dialog, through LoginPresenter; tells the listener on success. */
public class LoginDialog extends BaseDialog implements LoginView, View.OnClickListener {

    private final Activity activity;
    private final EditText accountEdit, passwordEdit;
    private final LoginPresenter presenter = new LoginPresenter();
    private LoadingDialog loadingDialog;
    private LoginListener listener;

    public LoginDialog(Activity activity) {
        super(activity, R.style.enp_Alert_Dialog);
        this.activity = activity;
        setContentView(R.layout.enp_dialog_login);
        initWindow();
        accountEdit = (EditText) findViewById(R.id.et_account);
        passwordEdit = (EditText) findViewById(R.id.et_password);
        findViewById(R.id.tv_login).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        // The presenter gets the activity and this dialog as its view. This must happen before the
        // first login tap.
        presenter.attach(activity, this);
    }

    public void setListener(LoginListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_login) {
            // The account is trimmed, but the password is sent exactly as typed, spaces included.
            presenter.login(accountEdit.getText().toString().trim(), passwordEdit.getText().toString(), "1");
        } else {
            // Any other click, which here is tv_cancel, closes the dialog.
            dismiss();
        }
    }

    @Override
    public void showLoading(String message) {
        // Built on the activity instead of this dialog's own context.
        loadingDialog = new LoadingDialog(activity, message);
        loadingDialog.show();
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Clearing the field makes a second hideLoading call do nothing.
            loadingDialog = null;
        }
    }

    @Override
    public void finishLogin(boolean success) {
        // The dialog closes on failure as well as on success; only success reaches the listener.
        dismiss();
        if (success && listener != null) {
            listener.onLoginSuccess();
        }
    }

    /** Password login sends no SMS code, so there is no countdown to start. */
    @Override
    public void startCountdown() {
    }

    public interface LoginListener {
        /**
         * The default body lets implementers leave the callback empty.
         */
        default void onLoginSuccess() {
        }
    }
}
