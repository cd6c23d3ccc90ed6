/*
 * Builds a title-less chat dialog through a fluent builder. Message and hint are applied when
 * create runs. Mode and both listeners stay builder fields and are read each time confirm is
 * tapped, so later builder calls still affect a dialog already created. Mode 2 hides the message
 * and shows a text input; any other mode shows the message. Cancel always dismisses, while confirm
 * leaves dismissing to the listener.
 */
package com.app.huibo.activity;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.app.huibo.R;

/**
 * The chat's confirm dialog (dialog_chat_alert): a message, or in mode 2 an input, with cancel and
 * confirm. Confirm calls the listener, which closes the dialog when it is done with it.
 */
public class AlertDialogHelper extends Dialog {

    public interface OnConfirmListener {
        void onConfirm(AlertDialogHelper dialog);
    }

    public interface OnInputConfirmListener {
        void onConfirm(AlertDialogHelper dialog, String input);
    }

    /**
     * Private, so instances come only from AlertDialogBuilder.create.
     */
    private AlertDialogHelper(Activity activity) {
        super(activity);
    }

    public static AlertDialogBuilder builder(Activity activity) {
        return new AlertDialogBuilder(activity);
    }

    public static class AlertDialogBuilder {
        private final Activity activity;
        private String message = "";
        /**
         * 1 is the message mode; only 2 changes the layout, and any other value behaves like 1.
         */
        private int mode = 1;
        private String inputHint = "";
        private OnConfirmListener confirmListener;
        private OnInputConfirmListener inputConfirmListener;

        private AlertDialogBuilder(Activity activity) {
            this.activity = activity;
        }

        public AlertDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public AlertDialogBuilder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public AlertDialogBuilder setInputHint(String inputHint) {
            this.inputHint = inputHint;
            return this;
        }

        public AlertDialogBuilder setOnConfirmListener(OnConfirmListener listener) {
            this.confirmListener = listener;
            return this;
        }

        public AlertDialogBuilder setOnInputConfirmListener(OnInputConfirmListener listener) {
            this.inputConfirmListener = listener;
            return this;
        }

        public AlertDialogHelper create() {
            AlertDialogHelper dialog = new AlertDialogHelper(activity);
            // Must come before setContentView, since a window feature cannot be requested once
            // content has been added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_chat_alert);
            TextView messageView = dialog.findViewById(R.id.tv_message);
            EditText input = dialog.findViewById(R.id.et_dialogInput);
            messageView.setText(message);
            messageView.setVisibility(mode == 2 ? View.GONE : View.VISIBLE);
            input.setVisibility(mode == 2 ? View.VISIBLE : View.GONE);
            // The hint is set even in message mode, where the input stays hidden.
            input.setHint(inputHint);
            dialog.findViewById(R.id.tv_cancel).setOnClickListener(v -> dialog.dismiss());
            dialog.findViewById(R.id.tv_confirm).setOnClickListener(v -> {
                // This reads the builder's field at tap time, not a copy taken at create. Setting
                // the listener that matches the mode is required for confirm to work.
                if (mode == 2) {
                    // The text is trimmed, so whitespace-only input arrives as an empty string.
                    inputConfirmListener.onConfirm(dialog, input.getText().toString().trim());
                } else {
                    confirmListener.onConfirm(dialog);
                }
            });
            return dialog;
        }
    }
}
