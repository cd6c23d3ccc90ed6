/*
 * Shows an empty page titled for recharging; back just finishes the activity.
 */
package com.lorrera.recruit.view;

import android.os.Bundle;

import com.lorrera.recruit.R;

/** The recharge page the payment gates open when the account has not paid; it shows its title only. */
public class RechargeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_simple);
        initTitleBar("充值", "", true, true, "");
    }

    @Override
    public void onNavigateBack() {
        finish();
    }
}
