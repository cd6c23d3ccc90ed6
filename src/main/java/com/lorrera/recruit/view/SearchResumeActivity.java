/*
 * Screen with the shared simple layout and a title bar, and no search logic of its own;
 * onNavigateBack just finishes it.
 */
package com.lorrera.recruit.view;

import android.os.Bundle;

import com.lorrera.recruit.R;

/** Resume search, opened from the home tab's title bar; it shows its title only. */
public class SearchResumeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_simple);
        initTitleBar("搜索简历", "", true, true, "");
    }

    @Override
    public void onNavigateBack() {
        finish();
    }
}
