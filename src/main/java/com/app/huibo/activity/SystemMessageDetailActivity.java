package com.app.huibo.activity;

/** A system message list of the message tab, its kind given as the int extra "type". */
public class SystemMessageDetailActivity extends BaseActivity {
}
