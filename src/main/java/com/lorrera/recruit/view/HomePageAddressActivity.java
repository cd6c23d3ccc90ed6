/*
 * Prefills an editable address from the job at the given position in HomePageFragment's static job
 * list. The right title action returns the trimmed text with that job's coordinates as RESULT_OK,
 * while back finishes without setting a result.
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lorrera.recruit.R;
import com.lorrera.recruit.app.JobItem;

/**
 * Edits the address the home tab searches around for its selected job (extra
 * selectedJobPosition); the result carries data, shortAddress and the job's mapX/mapY.
 */
public class HomePageAddressActivity extends BaseActivity {

    private EditText addressEdit;
    private JobItem job;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_home_page_address);
        initTitleBar("选择地址", "确定", true, true, "");
        findClickableView(R.id.tv_titleRight, true);
        addressEdit = (EditText) findView(R.id.et_address);
        // A missing extra picks position 0, and the list must already hold a job at that position
        // when the screen opens.
        job = HomePageFragment.jobList.get(getIntent().getIntExtra("selectedJobPosition", 0));
        addressEdit.setText(job.getAddressInfo());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_titleRight) {
            String address = addressEdit.getText().toString().trim();
            Intent data = new Intent();
            // The same trimmed text goes into both data and shortAddress; the coordinates are the
            // job's own and do not change with the edit.
            data.putExtra("data", address);
            data.putExtra("shortAddress", address);
            data.putExtra("mapX", job.getMapX());
            data.putExtra("mapY", job.getMapY());
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onNavigateBack() {
        finish();
    }
}
