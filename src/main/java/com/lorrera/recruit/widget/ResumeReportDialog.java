/*
 * Lists report reasons as sheet rows and leaves the sending to the caller. A tap closes the sheet
 * and hands that reason's report_id to the listener.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;

import org.json.JSONArray;
import org.json.JSONObject;

/** Pick a report reason ({report_id, report_name}); the listener gets its id. */
public class ResumeReportDialog extends ListDialog {

    public ResumeReportDialog(Activity activity, JSONArray reportData, ReportListener listener) {
        super(activity, "举报");
        for (int i = 0; reportData != null && i < reportData.length(); i++) {
            JSONObject reason = reportData.optJSONObject(i);
            String id = reason.optString("report_id");
            addItem(reason.optString("report_name"), () -> listener.onReport(id));
        }
    }

    public interface ReportListener {
        /**
         * The argument is the report_id value, not the reason's display name.
         */
        void onReport(String reason);
    }
}
