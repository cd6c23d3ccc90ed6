/*
 * Wraps the shared confirm layout: the constructor sets the message and how many buttons show,
 * setters adjust the title, button texts, listener and dismiss behaviour, and onClick routes both
 * buttons through one handler. The listener and the flag are read only when a button is tapped, so
 * the setters may be called before or after show.
 */
package com.lorrera.recruit.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorrera.recruit.R;

/**
 * A message with one (confirm only) or two buttons. A button click dismisses the dialog (unless
 * setAutoDismiss(false)) and then tells the listener: tv_confirm → onConfirm, tv_cancel → onCancel.
 */
public class ConfirmDialog extends BaseDialog implements View.OnClickListener {

    private final TextView titleText, confirmButton, cancelButton;
    private ConfirmDialogListener listener;
    private boolean autoDismiss = true;

    public ConfirmDialog(Context context, CharSequence message, int buttonCount) {
        super(context, R.style.enp_Alert_Dialog);
        setContentView(R.layout.enp_dialog_confirm);
        initWindow();
        titleText = (TextView) findViewById(R.id.tv_title);
        ((TextView) findViewById(R.id.tv_message)).setText(message);
        confirmButton = (TextView) findViewById(R.id.tv_confirm);
        cancelButton = (TextView) findViewById(R.id.tv_cancel);
        // Any count above one shows cancel. A count of one, zero or less leaves only confirm.
        cancelButton.setVisibility(buttonCount > 1 ? View.VISIBLE : View.GONE);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    public void setTitleText(String title) {
        titleText.setText(title);
        // A null or empty title hides the title row.
        titleText.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void setButtonTexts(String confirmText, String cancelText) {
        confirmButton.setText(confirmText);
        cancelButton.setText(cancelText);
    }

    public void setListener(ConfirmDialogListener listener) {
        this.listener = listener;
    }

    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    @Override
    public void onClick(View v) {
        // With autoDismiss false the dialog stays open after a tap, and closing it is left to the
        // listener.
        if (autoDismiss) {
            dismiss();
        }
        if (listener == null) {
            return;
        }
        // Only tv_confirm reaches onConfirm. Every other view this handler is attached to, which
        // here is only tv_cancel, reaches onCancel.
        if (v == confirmButton) {
            listener.onConfirm();
        } else {
            listener.onCancel();
        }
    }

    public interface ConfirmDialogListener {
        void onConfirm();

        void onCancel();
    }
}
