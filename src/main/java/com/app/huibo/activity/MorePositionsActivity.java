package com.app.huibo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.app.huibo.R;
import com.app.huibo.activity.adapter.PositionListAdapter2;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * A company's other positions (PositionListAdapter2), started with the caller's search map plus
 * company_id (or job_flag from a job page) in param_map. The first commit names no source for the
 * rows, so the list starts empty.
 */
public class MorePositionsActivity extends BaseActivity {

    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_positions);
        initTitleBar();
        initLoadingView();
        setTitleText("更多职位");
        listView = findView(R.id.listView);
        PositionListAdapter2 adapter = new PositionListAdapter2(this);
        listView.setAdapter(adapter);
        adapter.setItems(new ArrayList<JSONObject>());
        setPageStateWithMessage(3, "暂无信息！");
    }

    @Override
    public void setPageStateWithMessage(int state, String msg) {
        super.setPageStateWithMessage(state, msg);
        listView.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
    }

    public void openPositionDetail(String jobFlag, String spreadId) {
        JobDetailSlideActivity.start(this, MorePositionsActivity.class.getSimpleName(), jobFlag, spreadId, "", "", 0);
    }
}
