/*
 * Builds a titleless dialog with one row per phone number in the list, plus a cancel button. A row
 * tap closes the dialog, sends the call_phone_stat request with the job flag appended to its name,
 * then dials that number through CommonUtils.
 */
package com.app.huibo.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.huibo.NetWorkRequest;
import com.app.huibo.R;
import com.app.huibo.utils.CommonUtils;

import java.util.List;

/** Lists the HR phone numbers (dialog_call_phone); a tap records call_phone_stat and dials. */
public class CallPhoneDialog extends Dialog {

    public CallPhoneDialog(Activity activity, List<String> phones, String jobFlag) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_call_phone);
        LinearLayout list = findViewById(R.id.ll_phoneList);
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (String phone : phones) {
            TextView row = (TextView) inflater.inflate(R.layout.item_call_phone, list, false);
            row.setText(phone);
            row.setOnClickListener(v -> {
                dismiss();
                // The stat request is issued before dialling, with null for its last two
                // arguments.
                NetWorkRequest.request(activity, "call_phone_stat&job_flag=" + jobFlag, null, null);
                CommonUtils.callPhone(activity, phone);
            });
            list.addView(row);
        }
        findViewById(R.id.tv_callCancel).setOnClickListener(v -> dismiss());
    }
}
