/*
 * Shows the company's jobs in three tabs that share one XListView, each tab being a Page with its
 * own adapter, page number and last state. Each Page subclass is also the view contract of its
 * presenter, so presenter callbacks land on that page and reach the screen only when it is the
 * current tab. select swaps in the tab's adapter and either restores its saved state or starts its
 * first load, while pull-to-refresh and load-more act on the current page. Choosing an account
 * marks every page unloaded so each tab reloads for the new accountId.
 */
package com.lorrera.recruit.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.JobManagePresenter;
import com.lorrera.recruit.presenter.PositionListPresenter;
import com.lorrera.recruit.presenter.PositionManagementPresenter;
import com.lorrera.recruit.utils.ObjectFactory;
import com.lorrera.recruit.view.adapater.JsonRowAdapter;
import com.lorrera.recruit.view.contract.PositionManagementView;
import com.lorrera.recruit.widget.ListDialog;
import com.lorrera.recruit.widget.XListView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * The company's jobs in three tabs: recruiting (JobManagePresenter, get_type 0: delay, stop,
 * quality), not passed (PositionManagementPresenter, 1) and stopped (PositionListPresenter, 2),
 * the last two with delete. The header counts and the account filter come with every load.
 */
public class PositionManagementActivity extends BaseActivity {

    /**
     * Array index equals tab index and current; the order must match the tab ids and the casts in
     * onCreate.
     */
    private final Page[] pages = {new RecruitingPage(), new DeletablePage(1), new DeletablePage(2)};
    private JobManagePresenter jobManagePresenter;
    private PositionManagementPresenter notPassedPresenter;
    private PositionListPresenter stoppedPresenter;
    private final TextView[] tabs = new TextView[3];
    private XListView listView;
    private TextView accountText;
    /**
     * Account rows from the last header update; only read by the account dialog.
     */
    private JSONArray accounts;
    /**
     * "" means all accounts; it changes only through the account dialog.
     */
    private String accountId = "";
    /**
     * Index of the visible tab, 0 to 2, used to route refresh, load-more and callbacks.
     */
    private int current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_position_management);
        initTitleBar("职位管理", "", true, true, "");
        int[] ids = {R.id.tv_tab0, R.id.tv_tab1, R.id.tv_tab2};
        for (int i = 0; i < 3; i++) {
            tabs[i] = (TextView) findClickableView(ids[i], true);
        }
        accountText = (TextView) findClickableView(R.id.tv_selectAccount, true);
        listView = (XListView) findViewById(R.id.mListView);
        listView.setOnRefreshListener(() -> {
            pages[current].reload();
            // The refresh header is closed right after the load starts, without waiting for its
            // result.
            listView.stopRefresh();
        });
        listView.setOnLoadListener(() -> {
            // Raised before load, so the request made now is for the following page; getPageNo
            // exposes the new value.
            pages[current].pageNo++;
            pages[current].load();
            listView.stopLoadMore();
        });
        jobManagePresenter = ObjectFactory.getInstance().createJobManagePresenter();
        // Each presenter gets this activity as its context and its page as its view; the casts
        // rely on the fixed order of pages.
        jobManagePresenter.attach(this, (RecruitingPage) pages[0]);
        notPassedPresenter = ObjectFactory.getInstance().createPositionManagementPresenter();
        notPassedPresenter.attach(this, (DeletablePage) pages[1]);
        stoppedPresenter = ObjectFactory.getInstance().createPositionListPresenter();
        stoppedPresenter.attach(this, (DeletablePage) pages[2]);
        // Opening on the recruiting tab also starts its first load, since nothing is loaded yet.
        select(0);
    }

    private void select(int index) {
        current = index;
        for (int i = 0; i < 3; i++) {
            tabs[i].setSelected(i == index);
        }
        Page page = pages[index];
        // Each tab keeps its own adapter, so switching back shows its kept rows without a new
        // request.
        listView.setAdapter(page.adapter);
        // A loaded page shows its last state and message again; an unloaded one shows state 1 with
        // no text and reloads from page 1.
        if (page.loaded) {
            showStateView(page.state, listView, page.message);
        } else {
            showStateView(1, listView, "");
            page.reload();
        }
    }

    /** The account whose jobs are listed ("" = all). */
    public String getAccountId() {
        return accountId;
    }

    /** After a job was stopped or deleted: the current tab reloads, which brings new counts. */
    public void refreshJobCount() {
        // Only the current tab reloads; the others stay marked loaded and show their earlier rows
        // when selected.
        pages[current].reload();
    }

    public void updateHeader(String serviceType, String lastRefreshTime, String pubCount, String notPassCount,
                             String stopCount, JSONArray accountList, String accountName) {
        // Counts are shown as sent, for example pubCount "5" gives "招聘中(5)".
        tabs[0].setText("招聘中(" + pubCount + ")");
        tabs[1].setText("未通过(" + notPassCount + ")");
        tabs[2].setText("已停招(" + stopCount + ")");
        accounts = accountList;
        accountText.setText(accountName);
        // A null or empty account list hides the selector, so the dialog that walks accounts can
        // only be opened when there are entries.
        accountText.setVisibility(accountList != null && accountList.length() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.tv_tab0 || id == R.id.tv_tab1 || id == R.id.tv_tab2) {
            // Maps the tapped tab's view id to its index 0, 1 or 2.
            select(id == R.id.tv_tab0 ? 0 : id == R.id.tv_tab1 ? 1 : 2);
        } else if (id == R.id.tv_selectAccount) {
            new ListDialog(this, "选择账号") {
                {
                    for (int i = 0; i < accounts.length(); i++) {
                        JSONObject account = accounts.optJSONObject(i);
                        // Each account becomes one dialog item, labelled with its account_name.
                        addItem(account.optString("account_name"), () -> {
                            accountId = account.optString("account_id");
                            for (Page page : pages) {
                                // Every tab is marked stale because rows and counts depend on the
                                // account; select(current) reloads the visible tab, and the others
                                // reload when next selected.
                                page.loaded = false;
                            }
                            select(current);
                        });
                    }
                }
            }.show();
        }
    }

    @Override
    public void onNavigateBack() {
        finish();
    }

    /** One tab: its page number, update flag (the first page's time), rows and state. */
    private abstract class Page {
        /**
         * 1-based; reload sets it back to 1 and load-more raises it.
         */
        int pageNo = 1;
        /**
         * Cleared on reload, so a fresh first page is not tied to a time from an earlier load.
         */
        String updateFlag = "";
        /**
         * False until the first state callback; select uses it to choose between restoring and
         * reloading.
         */
        boolean loaded;
        /**
         * The code passed to showStateView; 1 is the value shown while a first load runs.
         */
        int state = 1;
        String message = "";
        /**
         * this::bind sends every row to the subclass's bind, so each tab draws its own actions.
         */
        final JsonRowAdapter adapter = new JsonRowAdapter(this::bind);

        void reload() {
            pageNo = 1;
            updateFlag = "";
            load();
        }

        abstract void load();

        abstract void bind(View row, JSONObject job, int position);

        void show(List<JSONObject> jobs) {
            adapter.setData(jobs);
        }

        /**
         * State is stored even for a hidden tab so select can restore it later, but only the
         * visible page touches the shared list view.
         */
        void state(int state, String message) {
            loaded = true;
            this.state = state;
            this.message = message;
            if (this == pages[current]) {
                showStateView(state, listView, message);
            }
        }

        void paging(int count, boolean hasNext) {
            if (this == pages[current]) {
                // Page size 15: with hasNext the list is told a full page of 15; without it count
                // is capped at 14, always a short page, so count 3 gives 3 and count 30 gives 14.
                listView.setLoadResult(pageNo, 15, hasNext ? 15 : Math.min(count, 14));
            }
        }

        public int getPageNo() {
            return pageNo;
        }

        public String getUpdateFlag() {
            return updateFlag;
        }

        /**
         * The given time becomes updateFlag for later requests until reload clears it.
         */
        public void setRefreshTime(String time) {
            updateFlag = time;
        }
    }

    /**
     * Recruiting tab: rows with delay, stop and quality actions, fed by JobManagePresenter through
     * JobListView.
     */
    private class RecruitingPage extends Page implements ViewContracts.JobListView {
        @Override
        void load() {
            jobManagePresenter.loadJobs();
        }

        @Override
        void bind(View row, JSONObject job, int position) {
            String jobId = job.optString("job_id");
            JsonRowAdapter.text(row, R.id.tv_rowTitle, job.optString("station"),
                    v -> jobManagePresenter.openResumes(job.optString("apply_count"), jobId, job.optString("station"), 2));
            JsonRowAdapter.text(row, R.id.tv_rowInfo, job.optString("end_time_name"), null);
            JsonRowAdapter.text(row, R.id.tv_rowAction1, "延期", v -> jobManagePresenter.showDelayPicker(jobId, v));
            // is_commit counts as true only when it is "1"; a missing no_reply_count reads as 0
            // and is sent as "0", together with the row position.
            JsonRowAdapter.text(row, R.id.tv_rowAction2, "停招", v -> jobManagePresenter.stopJob(jobId,
                    "1".equals(job.optString("is_commit")), job.optString("commit_days"),
                    String.valueOf(job.optInt("no_reply_count")), position));
            // True only when is_quality is "1"; the same flag picks the label and is passed to
            // setQuality as the job's current state.
            boolean quality = "1".equals(job.optString("is_quality"));
            JsonRowAdapter.text(row, R.id.tv_rowAction3, quality ? "取消优质" : "设为优质",
                    v -> jobManagePresenter.setQuality(jobId, quality, "0", null));
        }

        @Override
        public void showProgress(String message) {
            showLoadingDialog(PositionManagementActivity.this, message);
        }

        @Override
        public void hideProgress() {
            dismissLoadingDialog();
        }

        @Override
        public void updateJobs(List<JSONObject> jobs) {
            show(jobs);
        }

        @Override
        public void showState(int state, String message) {
            // Routed through Page.state so the state is stored for this tab even when it is not
            // visible.
            state(state, message);
        }

        /** Top and urgent are bought on the web pages; this screen shows no prices. */
        @Override
        public void setPriceInfo(String topPrice, String topDay, String urgentPrice, String urgentDaysJson) {
        }

        @Override
        public void setPaging(int count, boolean hasNext) {
            paging(count, hasNext);
        }

        /** Refreshing jobs happens on the web pages; this screen offers none. */
        @Override
        public void setRefreshPermission(String canRefreshAll, String serviceType) {
        }
    }

    /** Not passed (type 1) or stopped (type 2) jobs: a tap opens the job's resumes (type 1), delete. */
    private class DeletablePage extends Page implements PositionManagementView {
        /**
         * 1 for the not-passed tab and 2 for stopped; it picks both the presenter and the row
         * actions.
         */
        final int type;

        DeletablePage(int type) {
            this.type = type;
        }

        @Override
        void load() {
            // Any type other than 1 is served by stoppedPresenter.
            if (type == 1) {
                notPassedPresenter.loadJobs();
            } else {
                stoppedPresenter.loadJobs();
            }
        }

        @Override
        void bind(View row, JSONObject job, int position) {
            // Only not-passed rows open the job's resumes; stopped rows get a null listener on the
            // title.
            JsonRowAdapter.text(row, R.id.tv_rowTitle, job.optString("station"), type == 1
                    ? v -> notPassedPresenter.openResumeList(job.optString("apply_count"), job.optString("job_id"), job.optString("station"), 2)
                    : null);
            JsonRowAdapter.text(row, R.id.tv_rowInfo, job.optString("end_time_name"), null);
            JsonRowAdapter.text(row, R.id.tv_rowAction1, "删除", v -> showDeleteConfirm(job.optString("job_id")));
            JsonRowAdapter.text(row, R.id.tv_rowAction2, "", null);
            JsonRowAdapter.text(row, R.id.tv_rowAction3, "", null);
        }

        /** Asks before deleting the job (the presenter's markJobToDelete also leads here). */
        @Override
        public void showDeleteConfirm(String jobId) {
            // Searches the rows this tab currently holds; if the id is not among them, no
            // confirmation is shown.
            for (int i = 0; i < adapter.getCount(); i++) {
                JSONObject job = (JSONObject) adapter.getItem(i);
                if (job.optString("job_id").equals(jobId)) {
                    if (type == 1) {
                        // The not-passed flow also learns whether the job still has unanswered
                        // applications, meaning no_reply_count above 0.
                        notPassedPresenter.confirmDeleteJob(jobId, job.optInt("no_reply_count") > 0, i, job.optString("station"));
                    } else {
                        stoppedPresenter.confirmDeleteJob(jobId, i, job.optString("station"));
                    }
                    // Stops at the first row with this id, so a duplicated id is confirmed only
                    // once.
                    return;
                }
            }
        }

        @Override
        public void setPageInfo(int count, boolean hasNext) {
            paging(count, hasNext);
        }

        @Override
        public void showStatus(int state, String message) {
            state(state, message);
        }

        @Override
        public void refreshJobs(List<JSONObject> jobs) {
            show(jobs);
        }

        @Override
        public void showLoading(String message) {
            showLoadingDialog(PositionManagementActivity.this, message);
        }

        @Override
        public void hideLoading() {
            dismissLoadingDialog();
        }
    }
}
