/*
 * The public constructors supply the button texts and button count, and all of them call the
 * private constructor. That constructor sets the texts and makes the dialog the click handler of
 * both buttons. onClick then dismisses if autoDismiss holds and tells the listener which button
 * was pressed, judged by the view id.
 */
package com.app.huibo.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.app.huibo.R;

/**
 * Message dialog (dialog_confirm). Two buttons ("确定"/"取消" unless given) or, with
 * singleButton / a single button text, only the confirm button. A button click calls the
 * listener's onConfirm or onCancel and closes the dialog unless setAutoDismiss(false).
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {

    private ConfirmDialogListener listener;
    private boolean autoDismiss = true;

    public ConfirmDialog(Activity activity, String message) {
        this(activity, message, "确定", "取消", false);
    }

    public ConfirmDialog(Activity activity, String message, boolean singleButton) {
        this(activity, message, "确定", "取消", singleButton);
    }

    public ConfirmDialog(Activity activity, String message, String confirmText) {
        // With only a confirm text, the cancel text is empty and the cancel button and divider are
        // hidden.
        this(activity, message, confirmText, "", true);
    }

    public ConfirmDialog(Activity activity, String message, String confirmText, String cancelText) {
        this(activity, message, confirmText, cancelText, false);
    }

    private ConfirmDialog(Activity activity, String message, String confirmText, String cancelText, boolean singleButton) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        ((TextView) findViewById(R.id.tv_message)).setText(message);
        TextView confirm = findViewById(R.id.tv_confirm);
        TextView cancel = findViewById(R.id.tv_cancel);
        confirm.setText(confirmText);
        cancel.setText(cancelText);
        confirm.setOnClickListener(this);
        cancel.setOnClickListener(this);
        if (singleButton) {
            cancel.setVisibility(View.GONE);
            findViewById(R.id.view_buttonDivider).setVisibility(View.GONE);
        }
    }

    public void setListener(ConfirmDialogListener listener) {
        this.listener = listener;
    }

    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    @Override
    public void onClick(View v) {
        // With autoDismiss off, the dialog stays open after either button, and the listener must
        // close it.
        if (autoDismiss) {
            dismiss();
        }
        if (listener == null) {
            return;
        }
        // Only the two buttons use this handler, so any id other than tv_confirm is the cancel
        // button.
        if (v.getId() == R.id.tv_confirm) {
            listener.onConfirm();
        } else {
            listener.onCancel();
        }
    }

    public interface ConfirmDialogListener {
        void onConfirm();

        /**
         * Empty by default, so a listener may override only onConfirm, for example as a lambda.
         * Within this class it is called only from the cancel button's click.
         */
        default void onCancel() {
        }
    }
}
