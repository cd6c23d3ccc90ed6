/*
 * Uses the title bar layout as the whole content and builds it; the key_modify_temp_data extra is
 * not read.
 */
package com.app.huibo.activity;

import android.os.Bundle;

import com.app.huibo.R;

/** Visitor's temporary resume screen; started with extra key_modify_temp_data. */
public class TempPersonResumeInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_title_bar);
        initTitleBar();
    }
}
