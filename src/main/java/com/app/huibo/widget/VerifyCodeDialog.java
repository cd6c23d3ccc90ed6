/*
 * Title-less check that shows the masked account and offers two exits to the listener. Confirm
 * calls onTokenVerified; submit passes a trimmed phone number to onUserNameVerified. Both close
 * the dialog before calling back.
 */
package com.app.huibo.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.app.huibo.R;

/**
 * Second check of a login (dialog_verify_code): the masked account is shown; the user confirms
 * it is theirs (onTokenVerified) or submits another phone number (onUserNameVerified).
 */
public class VerifyCodeDialog extends Dialog {

    private VerifyCodeListener listener;

    /**
     * Takes a plain Context, unlike the Activity-based dialogs in this package.
     */
    public VerifyCodeDialog(Context context, String maskedUserName) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_verify_code);
        ((TextView) findViewById(R.id.tv_verifyUser)).setText(maskedUserName);
        EditText phone = findViewById(R.id.et_verifyPhone);
        findViewById(R.id.tv_verifyConfirm).setOnClickListener(v -> {
            // The dialog closes first; with no listener set, the choice is dropped after closing.
            dismiss();
            if (listener != null) {
                listener.onTokenVerified();
            }
        });
        findViewById(R.id.tv_verifySubmit).setOnClickListener(v -> {
            String number = phone.getText().toString().trim();
            // A blank number does nothing and keeps the dialog open for the user to type one.
            if (TextUtils.isEmpty(number)) {
                return;
            }
            dismiss();
            if (listener != null) {
                listener.onUserNameVerified(number);
            }
        });
    }

    public void setListener(VerifyCodeListener listener) {
        this.listener = listener;
    }

    public interface VerifyCodeListener {
        void onTokenVerified();

        void onUserNameVerified(String phone);
    }
}
