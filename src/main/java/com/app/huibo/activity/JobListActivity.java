package com.app.huibo.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;

import com.app.huibo.R;
import com.app.huibo.activity.adapter.JobListActivityAdapter;
import com.app.huibo.utils.CommonUtils;
import com.app.huibo.utils.JobFlagUtils;
import com.app.huibo.widget.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Started by Intent only (param_map: searchtype, or jobSortObject and jobsort). Hosts
 * JobListActivityAdapter; the first commit names no source for the result rows, so the list
 * starts empty.
 */
public class JobListActivity extends BaseActivity {

    private JobListActivityAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_list);
        initTitleBar();
        XRecyclerView recyclerView = findView(R.id.rv_jobList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new JobListActivityAdapter(this, true, recyclerView);
        adapter.setKeyword(CommonUtils.getMapValue(getSearchParams(), "keyword"));
        recyclerView.setAdapter(adapter);
        adapter.setData(new ArrayList<JSONObject>(), 1, false);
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
