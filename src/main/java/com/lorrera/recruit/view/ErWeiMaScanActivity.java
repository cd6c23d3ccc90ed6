/*
 * Shows the simple layout with just a title bar; the back tap finishes the screen, and the empty
 * right text keeps the right action hidden.
 */
package com.lorrera.recruit.view;

import android.os.Bundle;

import com.lorrera.recruit.R;

/** QR-code scanning (camera), opened once the camera is granted; it shows its title only. */
public class ErWeiMaScanActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_simple);
        initTitleBar("扫一扫", "", true, true, "");
    }

    @Override
    public void onNavigateBack() {
        finish();
    }
}
