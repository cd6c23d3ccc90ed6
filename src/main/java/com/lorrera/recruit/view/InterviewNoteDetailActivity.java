package com.lorrera.recruit.view;

/** An interview invite's details, opened from the chat's invite cards with extra "invite_id". */
public class InterviewNoteDetailActivity extends BaseActivity {
}
