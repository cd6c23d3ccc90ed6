/*
 * A blocking progress dialog that its owner shows and dismisses, with nothing in it the user can
 * close.
 */
package com.lorrera.recruit.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorrera.recruit.R;

/** A non-cancelable spinner with an optional message. */
public class LoadingDialog extends BaseDialog {

    public LoadingDialog(Context context, String message) {
        super(context, R.style.enp_Alert_Dialog);
        setContentView(R.layout.enp_dialog_loading);
        // Neither back nor an outside tap closes it; only a dismiss() call from code does.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        TextView text = (TextView) findViewById(R.id.tv_content);
        text.setText(message);
        // A null or empty message hides the text, leaving just the spinner.
        text.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }
}
