/*
 * Signs a company in with either an account and password or a phone number and SMS code, using one
 * screen that switches between the two. onCreate wires the views, attaches LoginPresenter and
 * picks the starting mode from the intent. showLoginType reshapes both inputs and records the mode
 * in loginType, which onClick hands to presenter.login along with the typed values.
 * startCountdown, reached through the LoginView contract, locks the code button for a minute, and
 * onDestroy cancels that timer.
 */
package com.lorrera.recruit.view;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.LoginPresenter;
import com.lorrera.recruit.view.contract.LoginView;

/**
 * Company login: account and password (type 1) or phone and SMS code (type 2, extra
 * intent_key_login_type). A success opens MainActivity through LoginPresenter.
 */
public class LoginActivity extends BaseActivity implements LoginView {

    private final LoginPresenter presenter = new LoginPresenter();
    private EditText accountEdit, credentialEdit;
    private TextView getCodeText, switchTypeText;
    /**
     * Either "1" (password) or "2" (SMS), sent as a string to login; it stays "1" until onCreate
     * calls showLoginType.
     */
    private String loginType = "1";
    private CountDownTimer countdown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_login);
        initTitleBar("企业登录", "", true, false, "");
        accountEdit = (EditText) findView(R.id.et_account);
        credentialEdit = (EditText) findView(R.id.et_password);
        getCodeText = (TextView) findClickableView(R.id.tv_getCode, true);
        switchTypeText = (TextView) findClickableView(R.id.tv_switchLoginType, true);
        findClickableView(R.id.tv_login, true);
        presenter.attach(this, this);
        // Only an extra equal to 2 gives SMS mode; a missing extra reads as 1, so it and any other
        // value give password mode.
        showLoginType(getIntent().getIntExtra("intent_key_login_type", 1) == 2 ? "2" : "1");
    }

    private void showLoginType(String type) {
        loginType = type;
        boolean sms = "2".equals(type);
        accountEdit.setHint(sms ? "请输入手机号" : "请输入用户名");
        accountEdit.setInputType(sms ? InputType.TYPE_CLASS_PHONE : InputType.TYPE_CLASS_TEXT);
        credentialEdit.setHint(sms ? "请输入验证码" : "请输入密码");
        credentialEdit.setInputType(sms ? InputType.TYPE_CLASS_NUMBER
                : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Cleared on every switch so a password typed in one mode is not sent as a code in the
        // other, and the reverse.
        credentialEdit.setText("");
        getCodeText.setVisibility(sms ? View.VISIBLE : View.GONE);
        switchTypeText.setText(sms ? "账号密码登录" : "手机验证码登录");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.tv_login) {
            // The account is trimmed, but the credential is sent exactly as typed, so spaces in a
            // password are kept.
            presenter.login(accountEdit.getText().toString().trim(), credentialEdit.getText().toString(), loginType);
        } else if (id == R.id.tv_getCode) {
            // The field itself is passed, not its text, so the presenter gets the phone field
            // rather than a copy of the number.
            presenter.sendAuthCode(accountEdit);
        } else if (id == R.id.tv_switchLoginType) {
            // Toggles between the two modes: "1" becomes "2", and anything else becomes "1".
            showLoginType("1".equals(loginType) ? "2" : "1");
        }
    }

    @Override
    public void onNavigateBack() {
        finish();
    }

    @Override
    public void finishLogin(boolean success) {
        // Only records RESULT_OK for the caller; the activity is not finished here, and a failure
        // leaves the result unset.
        if (success) {
            setResult(RESULT_OK);
        }
    }

    /** 60 s before another code can be asked for. */
    @Override
    public void startCountdown() {
        // The button stays disabled for the whole run; only onFinish enables it again.
        getCodeText.setEnabled(false);
        countdown = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds left, by integer division: 59500 ms shows "59s".
                getCodeText.setText((millisUntilFinished / 1000) + "s");
            }

            @Override
            public void onFinish() {
                getCodeText.setEnabled(true);
                getCodeText.setText("获取验证码");
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        // Null when no code was ever requested; cancelling stops ticks from writing to the views
        // of a destroyed activity.
        if (countdown != null) {
            countdown.cancel();
        }
        super.onDestroy();
    }
}
