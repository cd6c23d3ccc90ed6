/*
 * Fills five text fields from a JSON string passed in the starting Intent. When the title bar's
 * right button is tapped, it gathers the fields into a new JSON object, writes that to a storage
 * file and closes with RESULT_OK. The two arrays below drive both directions, so loading and
 * saving always touch the same fields.
 */
package com.app.huibo.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.app.huibo.R;
import com.app.huibo.utils.FileUtils;
import com.app.huibo.utils.LogUtils;
import com.app.huibo.utils.StoragePaths;

import org.json.JSONObject;

/**
 * Nearby-jobs filter: edits the conditions started with (extra "nearWorkCondition", JSON) and
 * saves them to StoragePaths.nearbyJobSearchFile, where NearWorkListActivity reads them back.
 */
public class NearWorkConditionActivity extends BaseActivity {

    /**
     * KEYS[i] pairs with IDS[i], so both arrays must keep the same length and order or values land
     * in the wrong field.
     */
    private static final String[] KEYS = {"distanceCode", "refreshTimeCode", "callingsCode", "salary", "job"};
    private static final int[] IDS = {R.id.et_distance, R.id.et_refreshTime, R.id.et_callings, R.id.et_salary, R.id.et_job};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_near_work_condition);
        initTitleBar();
        setTitleText("筛选");
        setRightText("确定");
        String condition = getIntent().getStringExtra("nearWorkCondition");
        try {
            // A null or empty extra parses as an empty object, so every field shows empty text.
            JSONObject saved = new JSONObject(TextUtils.isEmpty(condition) ? "{}" : condition);
            for (int i = 0; i < KEYS.length; i++) {
                ((EditText) findView(IDS[i])).setText(saved.optString(KEYS[i]));
            }
        } catch (Exception e) {
            LogUtils.log(e.getLocalizedMessage());
        }
    }

    @Override
    public void onRightClick() {
        try {
            JSONObject condition = new JSONObject();
            for (int i = 0; i < KEYS.length; i++) {
                condition.put(KEYS[i], ((EditText) findView(IDS[i])).getText().toString().trim());
            }
            FileUtils.writeFileText(StoragePaths.nearbyJobSearchFile, condition.toString());
            setResult(RESULT_OK);
            finish();
        } catch (Exception e) {
            // Any failure while building or writing leaves the screen open with no result set.
            LogUtils.log(e.getLocalizedMessage());
        }
    }
}
