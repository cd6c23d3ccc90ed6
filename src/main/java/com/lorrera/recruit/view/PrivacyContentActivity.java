/*
 * Shows the page behind a privacy-dialog link by title only: "service" gives the service-agreement
 * title, and any other or missing privacy_type gives the privacy-policy title.
 */
package com.lorrera.recruit.view;

import android.app.Activity;
import android.os.Bundle;

import com.lorrera.recruit.R;

/**
 * The page behind the privacy dialog's links: extra "privacy_type" is "service" (the service
 * agreement) or "privacy" (the privacy policy).
 */
public class PrivacyContentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("service".equals(getIntent().getStringExtra("privacy_type"))
                ? R.string.enp_service_agreement : R.string.enp_privacy_policy);
    }
}
