package com.app.huibo.activity;

import android.os.Bundle;
import android.view.View;

import com.app.huibo.R;
import com.app.huibo.activity.adapter.CollectionJobAdapter;
import com.app.huibo.utils.BatchDeliveryHelper;
import com.app.huibo.widget.SListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Favourite jobs with batch delivery: hosts CollectionJobAdapter and its BatchDeliveryHelper. The
 * first commit names no source for the favourite rows, so the list starts empty.
 */
public class MyCollectionJobActivity extends BaseActivity implements BatchDeliveryHelper.BatchDeliveryCallback {

    private final List<JSONObject> jobs = new ArrayList<>();
    private final BatchDeliveryHelper batchDeliveryHelper = new BatchDeliveryHelper();
    private SListView listView;
    private CollectionJobAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collection_job);
        initTitleBar();
        initLoadingView();
        setTitleText("收藏的职位");
        listView = findView(R.id.listView);
        batchDeliveryHelper.init(this, null, listView, this, MyCollectionJobActivity.class.getSimpleName());
        adapter = new CollectionJobAdapter(this, batchDeliveryHelper);
        listView.setAdapter(adapter);
        adapter.setData(jobs, new ArrayList<HashMap<String, String>>());
        if (jobs.isEmpty()) {
            setPageStateWithMessage(3, "没有收藏的职位，去找找自己心仪的职位吧！");
        }
    }

    @Override
    public void setPageStateWithMessage(int state, String msg) {
        super.setPageStateWithMessage(state, msg);
        listView.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showLoading(String title) {
        showLoadingDialog(title);
    }

    @Override
    public void hideLoading() {
        dismissLoadingDialog();
    }

    @Override
    public void onSuccess() {
        batchDeliveryHelper.markDeliveryResult(jobs);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        batchDeliveryHelper.release();
        super.onDestroy();
    }
}
