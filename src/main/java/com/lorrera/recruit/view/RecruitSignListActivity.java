/*
 * Lists the job fairs the company signed up for. load asks FairSignPresenter, which answers
 * through the FairSignView callbacks with a refresh time, paging and rows. bind shows each
 * sign-up's fair name, time and status name, and the other action slots are left blank.
 */
package com.lorrera.recruit.view;

import android.os.Bundle;
import android.view.View;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.FairSignPresenter;
import com.lorrera.recruit.utils.ObjectFactory;
import com.lorrera.recruit.view.adapater.JsonRowAdapter;

import org.json.JSONObject;

import java.util.List;

/** The job fairs the company signed up for (fair_sign_list). */
public class RecruitSignListActivity extends JsonListActivity implements ViewContracts.FairSignView {

    private FairSignPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = ObjectFactory.getInstance().createFairSignPresenter();
        // Attached before initList, so the presenter is ready for any load that initList starts.
        presenter.attach(this, this);
        initList("招聘会报名");
    }

    @Override
    protected void load() {
        presenter.loadSigns();
    }

    @Override
    protected void bind(View row, JSONObject sign, int position) {
        JsonRowAdapter.text(row, R.id.tv_rowTitle, sign.optString("fair_name"), null);
        JsonRowAdapter.text(row, R.id.tv_rowInfo, sign.optString("fair_time"), null);
        JsonRowAdapter.text(row, R.id.tv_rowAction1, sign.optString("status_name"), null);
        JsonRowAdapter.text(row, R.id.tv_rowAction2, "", null);
        // Empty action slots keep a reused row from showing text left from another sign-up.
        JsonRowAdapter.text(row, R.id.tv_rowAction3, "", null);
    }

    @Override
    public void setRefreshTime(String time) {
        // Stored in the base list's updateFlag, which it keeps for later loads.
        updateFlag = time;
    }

    @Override
    public void setPaging(int pageCount, boolean hasNext) {
        // The base list's paged turns the count and hasNext into the list's load-more state.
        paged(pageCount, hasNext);
    }

    @Override
    public void updateSigns(List<JSONObject> signs) {
        adapter.setData(signs);
    }
}
