/*
 * Screen that only puts up the shared simple layout under a title bar, and finishes itself when
 * onNavigateBack is called.
 */
package com.lorrera.recruit.view;

import android.os.Bundle;

import com.lorrera.recruit.R;

/** The company's purchased rights, opened from the "my" tab; it shows its title only. */
public class RightsAndInterestsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_simple);
        initTitleBar("我的权益", "", true, true, "");
    }

    @Override
    public void onNavigateBack() {
        finish();
    }
}
