/*
 * Shows an empty page titled for an interview invitation; the resume extras are not read, and back
 * just finishes the activity.
 */
package com.lorrera.recruit.view;

import android.os.Bundle;

import com.lorrera.recruit.R;

/**
 * Interview invitation for a resume (extras resume_id, apply_id, invite_id); the resume page only
 * opens it, so it shows its title only.
 */
public class ResumeDetailInviteInterview extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_simple);
        initTitleBar("邀请面试", "", true, true, "");
    }

    @Override
    public void onNavigateBack() {
        finish();
    }
}
