/*
 * Picks one API from the start parameters, asks it once with those parameters, and lists the
 * returned jobs. The answer's data entries are flattened: an entry with its own data array
 * contributes each of its jobs, and an entry without one is taken as a job itself. The page state
 * then shows either the list or the empty or error message.
 */
package com.app.huibo.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.app.huibo.NetWorkRequest;
import com.app.huibo.R;
import com.app.huibo.activity.adapter.PositionListAdapter2;
import com.app.huibo.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A company's other positions (PositionListAdapter2), asked with the param_map it was started
 * with: job_flag (a job page's company jobs) asks job_detail_similar; the nearby search's map plus
 * company_id asks map_search; a job search's map plus company_id and offset asks that search
 * (JobListActivity.SEARCH_API). Company groups in the answer ({data:[jobs]}) are listed by job.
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
        HashMap<String, String> params = CommonUtils.getIntentParams(this);
        // The checks run in order. A non-empty job_flag wins. Otherwise, a start from
        // NearWorkListActivity, recognised by its simple class name in comeFromThatActivity, picks
        // map_search, and everything else uses the job search API. Example: a job_flag together
        // with comeFromThatActivity NearWorkListActivity still asks job_detail_similar.
        String api = !TextUtils.isEmpty(params.get("job_flag")) ? "job_detail_similar"
                : NearWorkListActivity.class.getSimpleName().equals(params.get("comeFromThatActivity")) ? "map_search"
                : JobListActivity.SEARCH_API;
        setPageState(1);
        NetWorkRequest.request(this, api, params, response -> {
            List<JSONObject> jobs = new ArrayList<>();
            try {
                JSONObject json = new JSONObject(response);
                JSONArray data = json.optJSONArray("data");
                // The success check sits in the loop condition, so a failed answer adds no jobs
                // even if it carries data.
                for (int i = 0; json.optBoolean("success") && data != null && i < data.length(); i++) {
                    JSONArray companyJobs = data.optJSONObject(i).optJSONArray("data");
                    for (int j = 0; companyJobs != null && j < companyJobs.length(); j++) {
                        jobs.add(companyJobs.optJSONObject(j));
                    }
                    if (companyJobs == null) {
                        jobs.add(data.optJSONObject(i));
                    }
                }
                setPageStateWithMessage(jobs.isEmpty() ? 3 : 2, json.optBoolean("success") ? "暂无信息！" : json.optString("msg"));
            } catch (JSONException e) {
                setPageStateWithMessage(3, "对不起，没找到您要的信息！");
            }
            // Runs after both paths. On a parse error the adapter still gets whatever was read
            // before the error, while state 3 keeps the list hidden.
            adapter.setItems(jobs);
        });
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
