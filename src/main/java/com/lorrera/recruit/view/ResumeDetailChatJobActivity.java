/*
 * Lists the jobs a candidate can be chatted about and starts a chat for the tapped one. onCreate
 * hands the IM target and resume fields from the extras to ResumeChatPresenter before initList.
 * Each load re-attaches the presenter and asks for the jobs, which come back through showStatus
 * and refreshJobs. Tapping a row's title calls startChat with that job's id.
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.ResumeChatPresenter;
import com.lorrera.recruit.utils.ObjectFactory;
import com.lorrera.recruit.view.adapater.JsonRowAdapter;
import com.lorrera.recruit.view.contract.ResumeChatView;

import org.json.JSONObject;

import java.util.List;

/**
 * Picks the job to chat with a candidate about (get_chat_jobs). Extras: im_targetUserId,
 * im_targetUserName, im_targetUserHead, resume_id, apply_id, job_id, isDownResume.
 */
public class ResumeDetailChatJobActivity extends JsonListActivity implements ResumeChatView {

    private ResumeChatPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = ObjectFactory.getInstance().createResumeChatPresenter();
        Intent intent = getIntent();
        // Set once here, before initList, so these values are in place ahead of any load this
        // activity starts.
        presenter.setChatInfo(intent.getStringExtra("im_targetUserId"), intent.getStringExtra("im_targetUserName"),
                intent.getStringExtra("im_targetUserHead"), intent.getStringExtra("resume_id"),
                intent.getStringExtra("apply_id"), intent.getStringExtra("job_id"), intent.getStringExtra("isDownResume"));
        initList("选择沟通职位");
    }

    /** The presenter appends, so every load starts from a fresh attach. */
    @Override
    protected void load() {
        presenter.attach(this, this);
        presenter.loadChatJobs();
    }

    @Override
    protected void bind(View row, JSONObject job, int position) {
        // Only the title is tappable; the other slots are cleared so a reused row shows nothing
        // stale.
        JsonRowAdapter.text(row, R.id.tv_rowTitle, job.optString("station"), v -> presenter.startChat(job.optString("job_id")));
        JsonRowAdapter.text(row, R.id.tv_rowInfo, "", null);
        JsonRowAdapter.text(row, R.id.tv_rowAction1, "", null);
        JsonRowAdapter.text(row, R.id.tv_rowAction2, "", null);
        JsonRowAdapter.text(row, R.id.tv_rowAction3, "", null);
    }

    @Override
    public void showStatus(int state, String message) {
        // The state is drawn directly on the base list's view; it is not stored anywhere.
        showStateView(state, listView, message);
    }

    @Override
    public void refreshJobs(List<JSONObject> jobs) {
        adapter.setData(jobs);
    }
}
