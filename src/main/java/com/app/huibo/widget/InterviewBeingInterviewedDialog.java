/*
 * Fills a title-less dialog's list through the row builder shared with InterviewInviteListDialog,
 * one row per invite. The close text dismisses it.
 */
package com.app.huibo.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;

import com.app.huibo.R;

import org.json.JSONArray;

/** Interviews under way (dialog_interview_being), one item_interview_invite row each. */
public class InterviewBeingInterviewedDialog extends Dialog {

    /**
     * Kept only so that showDialog can check whether the activity is finishing.
     */
    private final Activity activity;

    public InterviewBeingInterviewedDialog(Activity activity, JSONArray invites) {
        super(activity);
        this.activity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_interview_being);
        // A null array or non-object entries add no rows, so an empty list shows just the dialog
        // frame.
        InterviewInviteListDialog.addInviteRows(activity, findViewById(R.id.ll_interviewBeingList), invites);
        findViewById(R.id.tv_interviewBeingClose).setOnClickListener(v -> dismiss());
    }

    /** Shows unless the activity is going away. */
    public void showDialog() {
        // Skips showing when the activity is finishing, so no dialog window is attached to an
        // activity that is being torn down.
        if (activity != null && !activity.isFinishing()) {
            show();
        }
    }
}
