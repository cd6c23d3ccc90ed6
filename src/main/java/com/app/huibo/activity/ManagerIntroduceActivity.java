/*
 * Parses the managers extra as a JSON array and feeds it to two pagers. ManagerPagerAdapter gets
 * the array itself. MyViewPagerAdapter gets one inflated item view and one manager object per
 * entry, in the same order.
 */
package com.app.huibo.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.app.huibo.R;
import com.app.huibo.activity.adapter.ManagerPagerAdapter;
import com.app.huibo.activity.adapter.MyViewPagerAdapter;
import com.app.huibo.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Host of the two manager pagers (ManagerPagerAdapter, MyViewPagerAdapter) over the managers it is
 * started with (extra "managers", JSON array of {single_img, name, position, details}). Nothing in
 * the first commit starts it or names another source for the managers.
 */
public class ManagerIntroduceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager_introduce);
        initTitleBar();
        setTitleText("管理团队");
        JSONArray managers = new JSONArray();
        try {
            String extra = getIntent().getStringExtra("managers");
            // A missing extra parses as an empty array. Malformed JSON is logged and leaves the
            // empty array set above, so both pagers still get adapters with no pages.
            managers = new JSONArray(extra == null ? "[]" : extra);
        } catch (Exception e) {
            LogUtils.log(e.getLocalizedMessage());
        }
        ((ViewPager) findView(R.id.vp_managers)).setAdapter(new ManagerPagerAdapter(this, managers));
        List<View> pages = new ArrayList<>();
        List<JSONObject> data = new ArrayList<>();
        for (int i = 0; i < managers.length(); i++) {
            // Inflated with no parent. The pages and data lists stay index-aligned, with entry i
            // of each belonging to manager i.
            pages.add(LayoutInflater.from(this).inflate(R.layout.item_product_introduce, null));
            data.add(managers.optJSONObject(i));
        }
        ((ViewPager) findView(R.id.vp_managerIntroduce)).setAdapter(new MyViewPagerAdapter(this, pages, data));
    }
}
