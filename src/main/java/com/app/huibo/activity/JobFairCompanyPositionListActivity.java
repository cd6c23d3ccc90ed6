/*
 * Shows a title-only screen whose title is the company_name value taken from the parameter map in
 * the starting Intent.
 */
package com.app.huibo.activity;

import android.os.Bundle;

import com.app.huibo.R;
import com.app.huibo.utils.CommonUtils;

/**
 * A job-fair company's positions, started with param_map {date_url, company_name,
 * service_scene_id}; the first commit names no source for the positions.
 */
public class JobFairCompanyPositionListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same title-only layout as the job fair screen, and no list is bound here.
        setContentView(R.layout.activity_title_only);
        initTitleBar();
        setTitleText(CommonUtils.getMapValue(CommonUtils.getIntentParams(this), "company_name"));
    }
}
