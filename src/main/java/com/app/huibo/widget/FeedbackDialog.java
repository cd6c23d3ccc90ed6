/*
 * Builds a titleless dialog that shows the entry's "content" text, or an empty text when the key
 * is missing, and closes from its close button.
 */
package com.app.huibo.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.TextView;

import com.app.huibo.R;

import org.json.JSONObject;

/** Feedback invitation (dialog_feedback) showing the entry's "content". */
public class FeedbackDialog extends Dialog {

    public FeedbackDialog(Activity activity, JSONObject data) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_feedback);
        ((TextView) findViewById(R.id.tv_feedbackContent)).setText(data.optString("content"));
        findViewById(R.id.tv_feedbackClose).setOnClickListener(v -> dismiss());
    }
}
