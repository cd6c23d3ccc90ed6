/*
 * Builds a titleless success dialog with a count line and a close button.
 */
package com.app.huibo.widget;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.app.huibo.R;

import org.json.JSONObject;

/** Delivery-succeeded notice (dialog_apply_success) with the reply's "job_apply_count" line. */
public class ApplySuccessDialog extends Dialog {

    public ApplySuccessDialog(Activity activity, JSONObject data) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_apply_success);
        // A null reply or a missing key gives an empty string, and the count line is then hidden.
        String count = data == null ? "" : data.optString("job_apply_count");
        TextView countView = findViewById(R.id.tv_applySuccessCount);
        countView.setText(count);
        countView.setVisibility(TextUtils.isEmpty(count) ? View.GONE : View.VISIBLE);
        findViewById(R.id.tv_applySuccessClose).setOnClickListener(v -> dismiss());
    }
}
