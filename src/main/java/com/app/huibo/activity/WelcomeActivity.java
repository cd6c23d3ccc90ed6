/*
 * Chooses the start screen from the switch helper's company-running flag, starts it and finishes
 * at once.
 */
package com.app.huibo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lorrera.basic.switcher.AppSwitchHelper;

/**
 * The launcher: opens the side that ran last (the company welcome screen or the job-seeker main
 * screen) and closes.
 */
public class WelcomeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fully qualified name is needed because that class has the same simple name as this
        // one.
        Class<?> next = AppSwitchHelper.getInstance().getCompanyRunning()
                ? com.lorrera.recruit.view.WelcomeActivity.class : MainActivity.class;
        startActivity(new Intent(this, next));
        finish();
    }
}
