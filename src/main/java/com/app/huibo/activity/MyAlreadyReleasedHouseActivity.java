package com.app.huibo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.app.huibo.R;
import com.app.huibo.activity.adapter.ReleasedHouseAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The user's published houses (ReleasedHouseAdapter, type 1: refresh/edit/delete buttons). The
 * first commit names no source for the rows, so the list starts empty.
 */
public class MyAlreadyReleasedHouseActivity extends BaseActivity {

    private final List<JSONObject> houses = new ArrayList<>();
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_released_house);
        initTitleBar();
        initLoadingView();
        setTitleText("我发布的房源");
        listView = findView(R.id.listView);
        ReleasedHouseAdapter adapter = new ReleasedHouseAdapter(this);
        listView.setAdapter(adapter);
        adapter.setData(houses, 1);
        if (houses.isEmpty()) {
            setPageStateWithMessage(3, "暂无信息！");
        }
    }

    @Override
    public void setPageStateWithMessage(int state, String msg) {
        super.setPageStateWithMessage(state, msg);
        listView.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
    }
}
