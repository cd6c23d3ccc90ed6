/*
 * Invitation list built on JsonListActivity: load hands the filters to InviteListPresenter, which
 * answers through refreshList and onPageLoaded. Each row binds the name, the station and time, a
 * status action and a phone action. Opening a resume passes the presenter's resume maps so the
 * detail screen can page through them, and statuses changed there come back as a map that the
 * presenter applies.
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.InviteListPresenter;
import com.lorrera.recruit.utils.DelayDayOptions;
import com.lorrera.recruit.utils.ObjectFactory;
import com.lorrera.recruit.view.adapater.JsonRowAdapter;
import com.lorrera.recruit.view.contract.InviteListView;
import com.lorrera.recruit.widget.ConfirmDialog;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;

/**
 * Interview management: the invitations (get_invite_list). A row opens the resume, paging over
 * the invited resumes; its status link sets the interview result, the phone link dials.
 */
public class InterviewManagerActivity extends JsonListActivity implements InviteListView {

    private static final int REQUEST_RESUME = 1;
    private InviteListPresenter presenter;
    /**
     * Nothing in this class adds entries, so load sends the map as it stands, empty here.
     */
    private final HashMap<String, String> filters = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter must exist and be attached before initList, which calls reload and so
        // load.
        presenter = ObjectFactory.getInstance().createInviteListPresenter();
        presenter.attach(this, this);
        initList("面试管理");
    }

    @Override
    protected void load() {
        presenter.loadInviteList(filters);
    }

    @Override
    protected void bind(View row, JSONObject invite, int position) {
        JsonRowAdapter.text(row, R.id.tv_rowTitle, invite.optString("user_name"), v -> openResume(invite));
        JsonRowAdapter.text(row, R.id.tv_rowInfo, invite.optString("station") + "  " + invite.optString("audition_time"), null);
        // The tap hands the invite id, the raw status string and the row position to the
        // presenter.
        JsonRowAdapter.text(row, R.id.tv_rowAction1, statusLabel(invite.optInt("status")),
                v -> presenter.onStatusClick(v, invite.optString("id"), invite.optString("status"), position));
        JsonRowAdapter.text(row, R.id.tv_rowAction2, "电话", v -> presenter.dialPhone(invite.optString("mobile_phone")));
        // Set to empty text with no listener on every bind.
        JsonRowAdapter.text(row, R.id.tv_rowAction3, "", null);
    }

    /** Status 1-3 is the result set (DelayDayOptions.RESULT_OPTIONS, one-based), 9 a candidate who gave up. */
    private static String statusLabel(int status) {
        if (status == 9) {
            return "对方已放弃";
        }
        // Example: status 2 gives RESULT_OPTIONS[1]; 0, 4 or any other value outside 1-3 that is
        // not 9 shows the generic label.
        return status >= 1 && status <= 3 ? DelayDayOptions.RESULT_OPTIONS[status - 1] : "面试结果";
    }

    private void openResume(JSONObject invite) {
        Intent intent = new Intent(this, ResumeDetailSlideActivity.class);
        // The whole list of resume maps goes along with the tapped row's resume and apply ids, so
        // the detail screen can start at that row and page through the rest.
        intent.putExtra("resumeSlideDataList", presenter.getResumeMaps());
        intent.putExtra("resume_id", invite.optString("resume_id"));
        intent.putExtra("apply_id", invite.optString("apply_id"));
        startActivityForResult(intent, REQUEST_RESUME);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_RESUME && resultCode == RESULT_OK && data != null) {
            // The unchecked cast relies on the detail screen putting a HashMap of strings under
            // this key; the presenter applies it without reloading here.
            presenter.updateStatuses((HashMap<String, String>) data.getSerializableExtra("returnResumeListData"));
        }
    }

    @Override
    public void onPageLoaded(int count, boolean hasNext) {
        // Forwards to paged, which reads the pageNo already advanced by the load-more listener.
        paged(count, hasNext);
    }

    @Override
    public void refreshList(List<JSONObject> invites) {
        adapter.setData(invites);
    }

    @Override
    public void showWarning(String message) {
        new ConfirmDialog(this, message, 1).show();
    }
}
