/*
 * Displays a place's address as text under a title, reading its inputs from the intent's parameter
 * map. In pick mode the title bar's right text becomes a relocate action. The action runs
 * MapLocator; on success it returns the located values to the caller and closes, and on failure it
 * toasts and stays open.
 */
package com.app.huibo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.app.huibo.R;
import com.app.huibo.utils.CommonUtils;
import com.app.huibo.utils.JobFlagUtils;
import com.app.huibo.utils.MapLocator;

import java.util.HashMap;

/**
 * An address on the map (param_map address, company_name, map_x, map_y). In mode "2"
 * (EXTRA_MODE) it picks the user's position: "重新定位" locates and returns extras address, mapX
 * (latitude) and mapY (longitude).
 */
public class BaiDuNavigationActivity extends BaseActivity {

    public static final String EXTRA_MODE = "navigation_mode";
    public static final String EXTRA_NAVIGATION_TYPE = "navigation_type";

    /**
     * Set once in onCreate. When false, onRightClick does nothing, so the empty right text in
     * display mode is inert.
     */
    private boolean pickPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.huibo_activity_text_page);
        initTitleBar();
        HashMap<String, String> params = CommonUtils.getIntentParams(this);
        // Only the exact string "2" selects pick mode. A missing or other value shows the
        // company's address.
        pickPosition = "2".equals(CommonUtils.getMapValue(params, EXTRA_MODE));
        setTitleText(pickPosition ? "我的位置" : CommonUtils.getMapValue(params, "company_name"));
        setRightText(pickPosition ? "重新定位" : "");
        ((TextView) findView(R.id.tv_pageText)).setText(CommonUtils.getMapValue(params, "address"));
    }

    @Override
    public void onRightClick() {
        if (!pickPosition) {
            return;
        }
        MapLocator.getInstance().locate(this, success -> {
            if (success) {
                // The located values are read from JobFlagUtils under keys "3", "1" and "2" only
                // after MapLocator reports success, so they hold the new position rather than an
                // older one.
                setResult(RESULT_OK, new Intent().putExtra("address", JobFlagUtils.getValue("3"))
                        .putExtra("mapX", JobFlagUtils.getValue("1")).putExtra("mapY", JobFlagUtils.getValue("2")));
                finish();
            } else {
                showToast("定位失败");
            }
        });
    }
}
