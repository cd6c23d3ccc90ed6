package com.app.huibo.activity;

/** The greeting settings the chat opens. */
public class ChatCommonPhrasesActivity extends BaseActivity {
}
