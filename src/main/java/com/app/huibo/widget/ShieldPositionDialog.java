/*
 * Labels the industry and company rows with the given names and maps each row to a set_unlike
 * code. A tap closes the dialog and sends that code with the job flag. The reply decides what the
 * callback gets: false with the server msg toasted on a failed reply, or false with a generic
 * toast on unparseable text. The setters change the title and hide rows.
 */
package com.app.huibo.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.app.huibo.NetWorkRequest;
import com.app.huibo.R;
import com.app.huibo.utils.ToastUtils;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * "不想看" choices for a job (dialog_shield_position): this job, its industry or its company.
 * A choice sends set_unlike (code 1 job, 2 industry, 4 company; job_flag) and reports success.
 */
public class ShieldPositionDialog extends Dialog {

    /**
     * The title and the two optional rows are kept as fields so the setters can change them after
     * construction.
     */
    private final View positionOption;
    private final View companyOption;
    private final TextView titleView;

    public ShieldPositionDialog(Activity activity, String jobFlag, String calling, String companyName, ShieldCallback callback) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_shield_position);
        titleView = findViewById(R.id.tv_shieldTitle);
        positionOption = findViewById(R.id.tv_shieldPosition);
        companyOption = findViewById(R.id.tv_shieldCompany);
        TextView callingOption = findViewById(R.id.tv_shieldCalling);
        ((TextView) companyOption).setText("屏蔽" + companyName);
        // The industry name sits between "屏蔽" and "行业". Example: "IT" gives "屏蔽IT行业".
        callingOption.setText("屏蔽" + calling + "行业");
        // All three rows send the same job_flag; only the code separates their scopes.
        positionOption.setOnClickListener(v -> shield(activity, jobFlag, "1", callback));
        callingOption.setOnClickListener(v -> shield(activity, jobFlag, "2", callback));
        companyOption.setOnClickListener(v -> shield(activity, jobFlag, "4", callback));
        findViewById(R.id.tv_shieldCancel).setOnClickListener(v -> dismiss());
    }

    /** True while the list already leaves shielded jobs out. */
    public void setShielded(boolean shielded) {
        // Switches between two fixed titles; nothing else in the dialog depends on this flag.
        titleView.setText(shielded ? "已屏蔽的职位不再推荐" : "选择不想看的原因");
    }

    public void setShowCompanyOption(boolean show) {
        // GONE also removes the row's space, so the remaining options close up.
        companyOption.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setShowPositionOption(boolean show) {
        positionOption.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void shield(Activity activity, String jobFlag, String code, ShieldCallback callback) {
        // Closed before the request, so the dialog is gone whatever the outcome. The callback is
        // the only way the result comes back.
        dismiss();
        HashMap<String, String> params = new HashMap<>();
        params.put("code", code);
        params.put("job_flag", jobFlag);
        NetWorkRequest.request(activity, "set_unlike", params, result -> {
            // Starts false, so a reply that fails to parse reaches the callback as a failure.
            boolean success = false;
            try {
                JSONObject json = new JSONObject(result);
                success = json.optBoolean("success");
                if (!success) {
                    // A successful reply shows no toast here; any success message is left to the
                    // caller.
                    ToastUtils.show(json.optString("msg"));
                }
            } catch (Exception e) {
                ToastUtils.show("屏蔽失败");
            }
            // Reached after either outcome, once the toast has shown; a null callback just skips
            // the report.
            if (callback != null) {
                callback.onResult(success);
            }
        });
    }

    public interface ShieldCallback {
        void onResult(boolean success);
    }
}
