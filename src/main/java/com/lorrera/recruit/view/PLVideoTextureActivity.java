/*
 * Shows an empty page titled as a video screen; the videoUrl extra is not read, and back just
 * finishes the activity.
 */
package com.lorrera.recruit.view;

import android.os.Bundle;

import com.lorrera.recruit.R;

/** Video player (extra videoUrl); the resume page and the web bridge only open it, so it shows its title only. */
public class PLVideoTextureActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_simple);
        initTitleBar("视频", "", true, true, "");
    }

    @Override
    public void onNavigateBack() {
        finish();
    }
}
