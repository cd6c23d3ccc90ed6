/*
 * Hosts a new education form fragment, passes the right button on to its save, and closes when the
 * fragment reports the entry saved.
 */
package com.app.huibo.activity;

import android.os.Bundle;

import com.app.huibo.R;

/**
 * Adds an education entry: hosts a blank ResumeEduFragment, saves it from the title bar and
 * closes once the fragment reports the entry saved.
 */
public class ResumeCreateEduActivity extends BaseActivity {

    private ResumeEduFragment eduFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume_create_edu);
        initTitleBar();
        setTitleText("教育经历");
        setRightText("保存");
        eduFragment = ResumeEduFragment.newInstance("", ResumeCreateEduActivity.class.getSimpleName(), "");
        eduFragment.setOnEduSavedListener(educationText -> finish());
        // commitNow attaches the fragment before onCreate returns, so a right-button tap calls
        // saveEdu on an attached fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_eduContainer, eduFragment).commitNow();
    }

    @Override
    public void onRightClick() {
        eduFragment.saveEdu();
    }
}
