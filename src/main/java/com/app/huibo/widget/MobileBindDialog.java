/*
 * Non-cancelable prompt: the code text passes the trimmed number to VerifyCodeHelper. Submit hands
 * number and code to the listener only when both are filled, and leaves the dialog open. The close
 * icon closes it and calls onClose. Every dismissal, by any path, releases the helper.
 */
package com.app.huibo.widget;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.app.huibo.R;
import com.app.huibo.utils.VerifyCodeHelper;

/**
 * Bind-a-phone prompt (dialog_mobile_bind): gets an SMS code for the number and submits number and
 * code to the listener; closing calls onClose. The caller dismisses it after a successful save.
 */
public class MobileBindDialog extends Dialog {

    private MobileBindListener listener;
    /**
     * Built around the get-code text view and released from the dismiss listener.
     */
    private final VerifyCodeHelper codeHelper;

    public MobileBindDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_mobile_bind);
        // Back key and outside touches are ignored, so onClose can only come from the close icon.
        setCancelable(false);
        EditText phone = findViewById(R.id.et_bindPhone);
        EditText code = findViewById(R.id.et_bindCode);
        TextView getCode = findViewById(R.id.tv_bindGetCode);
        codeHelper = new VerifyCodeHelper(activity, getCode);
        getCode.setOnClickListener(v -> codeHelper.requestCode(phone.getText().toString().trim()));
        findViewById(R.id.iv_bindClose).setOnClickListener(v -> {
            // Closed before onClose runs, so the listener already sees the dialog gone.
            dismiss();
            if (listener != null) {
                listener.onClose();
            }
        });
        findViewById(R.id.tv_bindSubmit).setOnClickListener(v -> {
            String number = phone.getText().toString().trim();
            String verifyCode = code.getText().toString().trim();
            // Blank input or a missing listener makes submit do nothing. The dialog stays open
            // either way, since only the caller closes it after a save.
            if (listener != null && !TextUtils.isEmpty(number) && !TextUtils.isEmpty(verifyCode)) {
                listener.onSubmit(number, verifyCode);
            }
        });
        // Also runs when the caller dismisses after a successful save, so every way out releases
        // the helper.
        setOnDismissListener(d -> codeHelper.release());
    }

    public void setListener(MobileBindListener listener) {
        this.listener = listener;
    }

    public interface MobileBindListener {
        void onClose();

        void onSubmit(String phone, String verifyCode);
    }
}
