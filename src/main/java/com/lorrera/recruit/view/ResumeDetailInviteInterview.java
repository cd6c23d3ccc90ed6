package com.lorrera.recruit.view;

/** Interview invitation for a resume (extras resume_id, apply_id, invite_id); the resume page only opens it. */
public class ResumeDetailInviteInterview extends BaseActivity {
}
