/*
 * Loads the favourite jobs page by page and keeps two index-aligned lists. One holds the job
 * objects the adapter draws. The other holds, for each job, the Intent parameters built by
 * JobDetailSlideActivity.buildIntent for opening its detail. The batch delivery helper is set up
 * with the list before the adapter is created and given to it, and it reports loading through
 * showLoading and hideLoading. On success it marks delivery results on the jobs before the list is
 * redrawn, and it is released on destroy.
 */
package com.app.huibo.activity;

import android.os.Bundle;
import android.view.View;

import com.app.huibo.NetWorkRequest;
import com.app.huibo.R;
import com.app.huibo.activity.adapter.CollectionJobAdapter;
import com.app.huibo.utils.BatchDeliveryHelper;
import com.app.huibo.utils.ToastUtils;
import com.app.huibo.widget.SListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Favourite jobs with batch delivery: hosts CollectionJobAdapter and its BatchDeliveryHelper. The
 * rows are asked of get_job_favourite (the first commit names no API for them; this name is chosen
 * here), paged on pull-up with updateflag.
 */
public class MyCollectionJobActivity extends BaseActivity implements BatchDeliveryHelper.BatchDeliveryCallback {

    private final List<JSONObject> jobs = new ArrayList<>();
    /**
     * Entry i holds the detail-page parameters for entry i of jobs, and the two lists are always
     * cleared and appended together.
     */
    private final ArrayList<HashMap<String, String>> jobPages = new ArrayList<>();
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
        adapter.setData(jobs, jobPages);
        listView.setUpPullRefreshListener(() -> {
            pageNo++;
            loadJobs();
        });
        setPageState(1);
        loadJobs();
    }

    private void loadJobs() {
        HashMap<String, String> params = new HashMap<>();
        params.put("page_pageno", "" + pageNo);
        params.put("page_pagesize", "" + pageSize);
        params.put("updateflag", updateFlag);
        NetWorkRequest.request(this, "get_job_favourite", params, response -> {
            try {
                JSONObject json = new JSONObject(response);
                boolean success = json.optBoolean("success");
                // A failed later page steps pageNo back, so the next pull-up asks for the same
                // page again. Example: a failing page 3 leaves pageNo at 2, and the next pull asks
                // for page 3.
                if (!success && pageNo > 1) {
                    pageNo--;
                }
                JSONArray data = json.optJSONArray("data");
                // Only a successful page 1 resets both lists and takes the server's time as the
                // update flag sent with later pages.
                if (success && pageNo == 1) {
                    updateFlag = json.optString("time");
                    jobs.clear();
                    jobPages.clear();
                }
                for (int i = 0; success && data != null && i < data.length(); i++) {
                    jobs.add(data.optJSONObject(i));
                    jobPages.add(JobDetailSlideActivity.buildIntent(MyCollectionJobActivity.class.getSimpleName(),
                            data.optJSONObject(i).optString("job_flag"), "", "", null));
                }
                listView.finishLoad(success, data != null && data.length() > 0);
                // Rows from earlier pages stay on a failure, with only a toast. With no rows, the
                // empty message or the server's message replaces the list.
                if (!jobs.isEmpty()) {
                    setPageState(2);
                    if (!success) {
                        ToastUtils.show("加载数据失败!");
                    }
                } else {
                    setPageStateWithMessage(3, success ? "没有收藏的职位，去找找自己心仪的职位吧！" : json.optString("msg"));
                }
            } catch (JSONException e) {
                // A reply that is not JSON also steps a later page back.
                if (pageNo > 1) {
                    pageNo--;
                }
                setPageStateWithMessage(3, "对不起，没找到您要的信息！");
            } finally {
                // Runs on every path so the list shows the current rows.
                adapter.notifyDataSetChanged();
            }
        });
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
