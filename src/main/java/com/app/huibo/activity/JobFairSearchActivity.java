/*
 * Shows an empty job fair search list with a no-information message. It builds a
 * JobFairSearchAdapter, hands it the date_url from the starting parameter map, binds it to the
 * list and gives it an empty row list. The overridden page-state method keeps the list visible
 * only in state 2.
 */
package com.app.huibo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.app.huibo.R;
import com.app.huibo.activity.adapter.JobFairSearchAdapter;
import com.app.huibo.utils.CommonUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Host of JobFairSearchAdapter (param_map date_url goes to the company position list). Nothing in
 * the first commit starts it or names a source for the rows, so the list starts empty.
 */
public class JobFairSearchActivity extends BaseActivity {

    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_fair_search);
        initTitleBar();
        initLoadingView();
        setTitleText("招聘会搜索");
        listView = findView(R.id.listView);
        JobFairSearchAdapter adapter = new JobFairSearchAdapter(this);
        adapter.setDateUrl(CommonUtils.getMapValue(CommonUtils.getIntentParams(this), "date_url"));
        listView.setAdapter(adapter);
        adapter.setItems(new ArrayList<JSONObject>());
        setPageStateWithMessage(3, "暂无信息！");
    }

    @Override
    public void setPageStateWithMessage(int state, String msg) {
        super.setPageStateWithMessage(state, msg);
        // Any state other than 2, such as the 3 set in onCreate, hides the list so that only the
        // page message shows.
        listView.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
    }
}
