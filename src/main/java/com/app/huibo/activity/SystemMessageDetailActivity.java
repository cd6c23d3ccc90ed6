/*
 * Sets a layout and a title bar titled for system messages; the int extra type is never read here,
 * so every kind looks the same.
 */
package com.app.huibo.activity;

import android.os.Bundle;

import com.app.huibo.R;

/**
 * A system message list of the message tab, its kind given as the int extra "type"; the first
 * commit names no source for it, so it shows its title only.
 */
public class SystemMessageDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_title_only);
        initTitleBar();
        setTitleText("系统消息");
    }
}
