/*
 * Unlike ResumeReportDialog, this sheet sends the report itself. Each reason row closes the sheet,
 * calls NetWorkRequestUtils with the resume id and that reason's id, and then reacts to the reply.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;

import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.app.huibo.utils.ToastUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/** Report reasons ({report_id, report_name}) for a resume in chat; sends report_resume itself. */
public class ReportDialog extends ListDialog {

    private OnReportListener listener;

    public ReportDialog(Activity activity, JSONArray reportList, String resumeId) {
        super(activity, "举报");
        for (int i = 0; reportList != null && i < reportList.length(); i++) {
            JSONObject reason = reportList.optJSONObject(i);
            String id = reason.optString("report_id");
            // Each row captures its own reason id together with the shared resumeId, so a tap
            // reports exactly that reason.
            addItem(reason.optString("report_name"), () -> report(activity, resumeId, id));
        }
    }

    public void setOnReportListener(OnReportListener listener) {
        this.listener = listener;
    }

    private void report(Activity activity, String resumeId, String reportId) {
        // The request string names the action and carries both ids as parameters. The sheet is
        // already dismissed when the request starts.
        NetWorkRequestUtils.request(activity, "report_resume&resume_id=" + resumeId + "&report_id=" + reportId, null, response -> {
            try {
                JSONObject reply = new JSONObject(response);
                // The server's msg is toasted on success and failure alike. Only success:true with
                // a listener set calls onReported.
                ToastUtils.show(reply.optString("msg"));
                if (reply.optBoolean("success") && listener != null) {
                    listener.onReported();
                }
            } catch (Exception e) {
                // A reply that is not valid JSON toasts "举报失败" and skips the listener.
                ToastUtils.show("举报失败");
            }
        });
    }

    public interface OnReportListener {
        void onReported();
    }
}
