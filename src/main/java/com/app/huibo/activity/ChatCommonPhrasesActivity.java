/*
 * Greeting settings screen that shows only the shared title-only layout, with its title bar set up
 * and the title text set; it has no other behaviour.
 */
package com.app.huibo.activity;

import android.os.Bundle;

import com.app.huibo.R;

/** The greeting settings the chat opens; it shows its title only. */
public class ChatCommonPhrasesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_title_only);
        initTitleBar();
        setTitleText("打招呼设置");
    }
}
