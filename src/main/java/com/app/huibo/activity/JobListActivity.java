/*
 * Loads search results page by page and flattens the grouped answer into job rows for a recycler
 * view. onCreate reads the start parameters, sets up the list and pull-up paging, then calls
 * search. search adds the page and update-flag keys to a fresh copy of the parameters and sends
 * the request. Its callback resets the rows on a successful page 1, appends each company's jobs
 * through addCompanyRows, and sets the page state. The rows, pageNo and updateFlag are shared
 * across calls, so a successful page 1 answer drops rows added earlier.
 */
package com.app.huibo.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.app.huibo.NetWorkRequest;
import com.app.huibo.R;
import com.app.huibo.activity.adapter.JobListActivityAdapter;
import com.app.huibo.utils.CommonUtils;
import com.app.huibo.utils.JobFlagUtils;
import com.app.huibo.utils.ToastUtils;
import com.app.huibo.widget.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Job search results (JobListActivityAdapter) for the param_map the screen was started with
 * (keyword and searchtype, or jobsort and jobSortObject), asked of SEARCH_API (the first commit
 * names no search API; "search_job" is chosen here) and paged on pull-up with updateflag. The
 * answer lists companies, each with its jobs in "data" and its total_count; each job row takes its
 * company's fields, its row number, the company's row count and, on its last row when the company
 * has more jobs, the "more" link.
 */
public class JobListActivity extends BaseActivity {

    /**
     * Package-visible so that MorePositionsActivity asks the same search API for a company's
     * further positions.
     */
    static final String SEARCH_API = "search_job";

    /**
     * Holds the rows of every loaded page in order; the list is reused and is cleared only by a
     * successful page 1 answer.
     */
    private final List<JSONObject> items = new ArrayList<>();
    private XRecyclerView recyclerView;
    private JobListActivityAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_list);
        initTitleBar();
        initLoadingView();
        String keyword = CommonUtils.getMapValue(getSearchParams(), "keyword");
        setTitleText(TextUtils.isEmpty(keyword) ? "职位列表" : keyword);
        recyclerView = findView(R.id.rv_jobList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new JobListActivityAdapter(this, true, recyclerView);
        adapter.setKeyword(keyword);
        recyclerView.setAdapter(adapter);
        // Pull-up advances the shared pageNo before asking, so search sends the next page number.
        recyclerView.setUpPullRefreshListener(() -> {
            pageNo++;
            search();
        });
        setPageState(1);
        search();
    }

    private void search() {
        // getSearchParams returns a new map, so the paging keys added below never go into the map
        // that getIntentParams returned.
        HashMap<String, String> params = getSearchParams();
        params.put("page_pageno", "" + pageNo);
        params.put("page_pagesize", "" + pageSize);
        params.put("updateflag", updateFlag);
        NetWorkRequest.request(this, SEARCH_API, params, response -> {
            try {
                JSONObject json = new JSONObject(response);
                boolean success = json.optBoolean("success");
                JSONArray data = json.optJSONArray("data");
                // Only a successful first page takes the server's time as the update flag for
                // later pages and drops the old rows; a failed page 1 keeps whatever rows are
                // already loaded.
                if (success && pageNo == 1) {
                    updateFlag = json.optString("time");
                    items.clear();
                }
                for (int i = 0; success && data != null && i < data.length(); i++) {
                    addCompanyRows(data.optJSONObject(i));
                }
                // Tells the list whether the answer succeeded and whether it carried any company
                // groups.
                recyclerView.finishLoad(success, data != null && data.length() > 0);
                // When rows exist from earlier pages, a failure only shows a toast and the list
                // stays. With no rows, the server's msg (on failure) or the empty message (on
                // success) is shown instead.
                if (!items.isEmpty()) {
                    setPageState(2);
                    if (!success) {
                        ToastUtils.show("加载数据失败!");
                    }
                } else {
                    setPageStateWithMessage(3, success ? "暂无信息！" : json.optString("msg"));
                }
            } catch (JSONException e) {
                setPageStateWithMessage(3, "对不起，没找到您要的信息！");
            }
            // Runs after both the normal path and the parse failure, so the adapter always gets
            // the current rows and page number.
            adapter.setData(items, pageNo, false);
        });
    }

    /**
     * Each job gets every company field it lacks, except the nested data array; a field the job
     * already has keeps the job's value. Example: a company with total_count 5 and 3 jobs gives
     * rows numbered 1 to 3, each with positionLength 3. Only row 3 has isShowMore true, because 5
     * > 3.
     */
    private void addCompanyRows(JSONObject company) throws JSONException {
        JSONArray jobs = company.optJSONArray("data");
        int length = jobs == null ? 0 : jobs.length();
        for (int j = 0; j < length; j++) {
            JSONObject job = jobs.optJSONObject(j);
            for (Iterator<String> keys = company.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (!job.has(key) && !key.equals("data")) {
                    job.put(key, company.get(key));
                }
            }
            job.put("rowNumber", j + 1);
            job.put("positionLength", length);
            job.put("isShowMore", j == length - 1 && company.optInt("total_count") > length);
            items.add(job);
        }
    }

    @Override
    public void setPageStateWithMessage(int state, String msg) {
        super.setPageStateWithMessage(state, msg);
        recyclerView.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
    }

    /** A copy of the search the screen was started with. */
    public HashMap<String, String> getSearchParams() {
        return new HashMap<>(CommonUtils.getIntentParams(this));
    }

    public void onPositionClick(String jobFlag, String spreadId) {
        JobFlagUtils.markRead(jobFlag);
        JobDetailSlideActivity.start(this, JobListActivity.class.getSimpleName(), jobFlag, spreadId, "", "", 260);
    }

    /** After a company was shielded: the rows are drawn again. */
    public void refreshAfterShield(boolean shieldEnabled) {
        adapter.notifyDataSetChanged();
    }
}
