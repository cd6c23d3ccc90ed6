/*
 * Fills company, job and time from the invite JSON; optString turns missing keys into empty text.
 * The sign-in text shows only when signConfirm is true. Tapping it closes the dialog, posts
 * invite_signed with map_x, map_y and invite_id, and toasts the reply.
 */
package com.app.huibo.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.app.huibo.NetWorkRequest;
import com.app.huibo.R;
import com.app.huibo.utils.JobFlagUtils;
import com.app.huibo.utils.ToastUtils;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * One interview invite (dialog_interview_invite): company, job and time. As a sign-in
 * confirmation it offers "签到", which sends invite_signed with the stored location.
 */
public class InterviewInviteDialog extends Dialog {

    public InterviewInviteDialog(Activity activity, JSONObject invite, boolean signConfirm) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_interview_invite);
        ((TextView) findViewById(R.id.tv_inviteCompany)).setText(invite.optString("company_shortname"));
        ((TextView) findViewById(R.id.tv_inviteStation)).setText(invite.optString("station"));
        ((TextView) findViewById(R.id.tv_inviteTime)).setText(
                invite.optString("audition_time_day") + " " + invite.optString("audition_time_hour"));
        View signIn = findViewById(R.id.tv_inviteSignIn);
        // GONE rather than INVISIBLE, so a plain invite leaves no empty gap where the button would
        // be.
        signIn.setVisibility(signConfirm ? View.VISIBLE : View.GONE);
        signIn.setOnClickListener(v -> {
            // The dialog is closed before the request, so the result toast appears with the dialog
            // already gone.
            dismiss();
            HashMap<String, String> params = new HashMap<>();
            // map_x is read from JobFlagUtils under key "2" and map_y under key "1". Keep this
            // pairing if the parameters change.
            params.put("map_x", JobFlagUtils.getValue("2"));
            params.put("map_y", JobFlagUtils.getValue("1"));
            params.put("invite_id", invite.optString("invite_id"));
            NetWorkRequest.request(activity, "invite_signed", params, result -> {
                try {
                    // The reply is parsed as JSON. On success the fixed success text shows;
                    // otherwise the server's msg shows, which is empty text if msg is missing.
                    JSONObject json = new JSONObject(result);
                    ToastUtils.show(json.optBoolean("success") ? "签到成功" : json.optString("msg"));
                } catch (Exception e) {
                    // A reply that cannot be parsed as JSON ends up here and shows the generic
                    // failure text.
                    ToastUtils.show("签到失败");
                }
            });
        });
        findViewById(R.id.tv_inviteClose).setOnClickListener(v -> dismiss());
    }
}
