/*
 * Title-less dialog that shows the user name and joins the "name" field of each tipAddJobsort
 * entry into one line. It has a guarded show like InterviewBeingInterviewedDialog.
 */
package com.app.huibo.widget;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Window;
import android.widget.TextView;

import com.app.huibo.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Suggests job categories to add (dialog_interview_must_see): greets the user and lists the
 * names of the suggested categories.
 */
public class InterviewMustSeeDialog extends Dialog {

    /**
     * Kept only for the finishing check in showDialog.
     */
    private final Activity activity;

    public InterviewMustSeeDialog(Activity activity, JSONArray jobsortData, JSONArray tipAddJobsort, String userName) {
        super(activity);
        this.activity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_interview_must_see);
        ((TextView) findViewById(R.id.tv_mustSeeUser)).setText(userName);
        StringBuilder names = new StringBuilder();
        for (int i = 0; tipAddJobsort != null && i < tipAddJobsort.length(); i++) {
            JSONObject item = tipAddJobsort.optJSONObject(i);
            String name = item == null ? "" : item.optString("name");
            if (!TextUtils.isEmpty(name)) {
                // The "、" separator goes in only once text is already present, so there is none at
                // the start. Null entries and empty names are skipped. Example:
                // [{name:A},{},{name:B}] gives "A、B".
                names.append(names.length() > 0 ? "、" : "").append(name);
            }
        }
        ((TextView) findViewById(R.id.tv_mustSeeJobsorts)).setText(names);
        findViewById(R.id.tv_mustSeeClose).setOnClickListener(v -> dismiss());
    }

    public void showDialog() {
        // Does nothing while the activity is finishing, so a late call after leaving the screen
        // shows nothing.
        if (activity != null && !activity.isFinishing()) {
            show();
        }
    }
}
