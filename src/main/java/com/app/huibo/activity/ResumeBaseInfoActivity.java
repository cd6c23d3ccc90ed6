/*
 * Sets a layout and a titled title bar and does nothing more.
 */
package com.app.huibo.activity;

import android.os.Bundle;

import com.app.huibo.R;

/**
 * Started by Intent only. birthday is the resume owner's birth date ("yyyy-MM-dd"), which the
 * education form reads to suggest study years; the first commit has no writer of it.
 */
public class ResumeBaseInfoActivity extends BaseActivity {

    /**
     * Static, so one value is shared by every instance; it starts empty and nothing in this class
     * assigns it.
     */
    public static String birthday = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_title_only);
        initTitleBar();
        setTitleText("基本信息");
    }
}
