/*
 * Builds its rows only when show is called, from the flags and button array given to the
 * constructor. Every row closes the sheet and then calls the listener. The listener must be set
 * before show, because the remark, share, mark and report rows bind to it there. The audit message
 * is read at tap time.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;
import android.text.TextUtils;

import com.app.huibo.utils.ToastUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The resume page's "more" sheet: invite, remark, share, favourite, report, then the server's
 * bottom buttons ({bottom_id, bottom_name}; id 4 is the interview result picker). While an audit
 * message is set, invite and the bottom buttons only toast it.
 */
public class MoreActionDialog extends ListDialog {

    private final JSONArray buttons;
    private final boolean isFavorite, isReported;
    /**
     * Null or empty means no gating. Any other text blocks the gated rows and is shown as their
     * toast.
     */
    private String auditMessage;
    private MoreActionListener listener;

    public MoreActionDialog(Activity activity, JSONArray buttons, boolean isFavorite, boolean isReported) {
        super(activity, "");
        this.buttons = buttons;
        this.isFavorite = isFavorite;
        this.isReported = isReported;
    }

    public void setAuditMessage(String auditMessage) {
        this.auditMessage = auditMessage;
    }

    public void setListener(MoreActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        // The gate is checked at tap time, so an audit message set after show still applies. The
        // sheet has already closed by then, so a blocked tap leaves only the toast.
        addItem("邀请面试", () -> gated(listener::inviteInterview));
        // These four rows are not gated and always reach the listener.
        addItem("备注", listener::openRemark);
        addItem("分享", listener::showShareDialog);
        addItem(isFavorite ? "取消收藏" : "收藏", listener::showMarkDialog);
        addItem(isReported ? "已举报" : "举报", listener::showReportDialog);
        for (int i = 0; buttons != null && i < buttons.length(); i++) {
            JSONObject button = buttons.optJSONObject(i);
            // A missing bottom_id reads as 0 and goes to onResumeAction(0).
            int id = button.optInt("bottom_id");
            addItem(button.optString("bottom_name"),
                    () -> gated(id == 4 ? listener::showMoreActions : () -> listener.onResumeAction(id)));
        }
        super.show();
    }

    private void gated(Runnable action) {
        if (!TextUtils.isEmpty(auditMessage)) {
            ToastUtils.show(auditMessage);
        } else {
            action.run();
        }
    }

    public interface MoreActionListener {
        void inviteInterview();

        void openRemark();

        void showShareDialog();

        void showMarkDialog();

        void showReportDialog();

        void showMoreActions();

        void onResumeAction(int bottomId);
    }
}
