/*
 * Shows a title with the invite count and fills a LinearLayout with one inflated row per invite.
 * The static addInviteRows does the filling, and InterviewBeingInterviewedDialog reuses it for its
 * own list.
 */
package com.app.huibo.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.huibo.R;

import org.json.JSONArray;
import org.json.JSONObject;

/** Several interview invites (dialog_interview_invite_list), one item_interview_invite row each. */
public class InterviewInviteListDialog extends Dialog {

    public InterviewInviteListDialog(Activity activity, JSONArray invites, int totalNum) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_interview_invite_list);
        ((TextView) findViewById(R.id.tv_inviteListTitle)).setText("您有" + totalNum + "个面试邀请");
        addInviteRows(activity, findViewById(R.id.ll_inviteList), invites);
        findViewById(R.id.tv_inviteListClose).setOnClickListener(v -> dismiss());
    }

    /**
     * Appends rows and never clears the list, so calling it twice on one list duplicates every
     * row. A null array counts as empty, and entries that are not objects are skipped.
     */
    static void addInviteRows(Activity activity, LinearLayout list, JSONArray invites) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (int i = 0; invites != null && i < invites.length(); i++) {
            JSONObject invite = invites.optJSONObject(i);
            if (invite == null) {
                continue;
            }
            // Inflated against the list but not attached, so the row gets LinearLayout params from
            // its XML; addView then attaches it.
            View row = inflater.inflate(R.layout.item_interview_invite, list, false);
            ((TextView) row.findViewById(R.id.tv_inviteCompany)).setText(invite.optString("company_shortname"));
            ((TextView) row.findViewById(R.id.tv_inviteStation)).setText(invite.optString("station"));
            ((TextView) row.findViewById(R.id.tv_inviteTime)).setText(
                    invite.optString("audition_time_day") + " " + invite.optString("audition_time_hour"));
            list.addView(row);
        }
    }
}
