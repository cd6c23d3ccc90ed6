/*
 * Screen that shows the shared simple layout under a title bar and finishes when onNavigateBack is
 * called.
 */
package com.lorrera.recruit.view;

import android.os.Bundle;

import com.lorrera.recruit.R;

/** A lecturer's page (extra teacherId), opened by a web page; it shows its title only. */
public class TeacherHomePage extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_simple);
        initTitleBar("讲师主页", "", true, true, "");
    }

    @Override
    public void onNavigateBack() {
        finish();
    }
}
