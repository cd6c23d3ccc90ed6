/*
 * Shows the simple layout with only its title bar; the invite_id extra it is opened with is not
 * read here, and back finishes the screen.
 */
package com.lorrera.recruit.view;

import android.os.Bundle;

import com.lorrera.recruit.R;

/**
 * An interview invite's details, opened from the chat's invite cards with extra "invite_id"; it
 * shows its title only.
 */
public class InterviewNoteDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_simple);
        initTitleBar("面试详情", "", true, true, "");
    }

    @Override
    public void onNavigateBack() {
        finish();
    }
}
