/*
 * Title-less notice that puts the job's "station" from the JSON into its text, and closes on the
 * close text. A missing key shows as empty text.
 */
package com.app.huibo.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.TextView;

import com.app.huibo.R;

import org.json.JSONObject;

/** Notice about a job (dialog_position_tip) naming its "station". */
public class PositionTipDialog extends Dialog {

    public PositionTipDialog(Activity activity, JSONObject data) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_position_tip);
        ((TextView) findViewById(R.id.tv_positionTipStation)).setText(data.optString("station"));
        findViewById(R.id.tv_positionTipClose).setOnClickListener(v -> dismiss());
    }
}
