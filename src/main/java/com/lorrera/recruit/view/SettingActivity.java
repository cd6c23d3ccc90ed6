/*
 * Screen with the shared simple layout and a title bar; onNavigateBack finishes it.
 */
package com.lorrera.recruit.view;

import android.os.Bundle;

import com.lorrera.recruit.R;

/** The settings screen (from the "my" tab); agreementWord is the agreement text the home config last sent. */
public class SettingActivity extends BaseActivity {

    /**
     * Static, so one value is shared by all instances and outlives the screen; it starts empty and
     * no code here writes it.
     */
    public static String agreementWord = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_simple);
        initTitleBar("设置", "", true, true, "");
    }

    @Override
    public void onNavigateBack() {
        finish();
    }
}
