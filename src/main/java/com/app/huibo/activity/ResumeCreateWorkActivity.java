/*
 * Sets a layout and builds the title bar without a title; the screen holds no further logic.
 */
package com.app.huibo.activity;

import android.os.Bundle;

import com.app.huibo.R;

/** Started by Intent only; the first commit gives it nothing more to do. */
public class ResumeCreateWorkActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_title_only);
        initTitleBar();
    }
}
