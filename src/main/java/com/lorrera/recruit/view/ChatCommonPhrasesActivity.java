/*
 * Shows the simple layout with only a title bar, whose back tap finishes the screen. The empty
 * colour keeps the layout's background, and the empty right text hides the right view.
 */
package com.lorrera.recruit.view;

import android.os.Bundle;

import com.lorrera.recruit.R;

/** Greeting settings; the chat's auto-greeting row only opens it, so it shows its title only. */
public class ChatCommonPhrasesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_simple);
        initTitleBar("打招呼设置", "", true, true, "");
    }

    @Override
    public void onNavigateBack() {
        finish();
    }
}
