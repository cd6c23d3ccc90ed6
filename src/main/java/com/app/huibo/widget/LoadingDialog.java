/*
 * Title-less progress dialog that outside touches cannot close. Its message line hides itself when
 * there is no text.
 */
package com.app.huibo.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.app.huibo.R;

/** Modal progress dialog with an optional message (dialog_custom_progress). */
public class LoadingDialog extends Dialog {

    private final TextView messageView;

    public LoadingDialog(Context context, String message) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom_progress);
        messageView = findViewById(R.id.tv_hintMessage);
        // Only outside touches are turned off; the dialog stays cancelable, so the back key still
        // closes it.
        setCanceledOnTouchOutside(false);
        setMessage(message);
    }

    public void setMessage(String message) {
        messageView.setText(message);
        // A null or empty message hides the text view, leaving the spinner alone. The message can
        // be changed again while the dialog is showing.
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }
}
