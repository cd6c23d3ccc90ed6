package com.lorrera.recruit.view;

/** Greeting settings; the chat's auto-greeting row only opens it. */
public class ChatCommonPhrasesActivity extends BaseActivity {
}
