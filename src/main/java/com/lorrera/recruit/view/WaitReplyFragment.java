/*
 * Lists resumes waiting for a reply and acts as the view for ResumeReplyPresenter. The presenter
 * reads the filter map, page index and last resume id through getters, and pushes results back
 * through appendResumes, onPageLoaded, setCounts and onReplyStatusLoaded. Each filter change
 * (arguments, the job picker result, the state picker, a MainActivity job callback) rewrites
 * queryParams, resets paging to page 1 with an empty cursor, and only then calls loadData. A
 * header with reply-rate and stop-job rows is inflated into the list the first time a header state
 * is shown. Results from other screens update or remove single resumes in the presenter, and a
 * sibling ReceiveResumeFragment hosts the filter window.
 */
package com.lorrera.recruit.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.ResumeReplyPresenter;
import com.lorrera.recruit.utils.CommonUtils;
import com.lorrera.recruit.utils.ObjectFactory;
import com.lorrera.recruit.utils.PickerHelper;
import com.lorrera.recruit.view.contract.ReplyListView;
import com.lorrera.recruit.view.adapater.ReplyResumeAdapter;
import com.lorrera.recruit.widget.ConfirmDialog;
import com.lorrera.recruit.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class WaitReplyFragment extends BaseFragment implements ReplyListView, MainActivity.MainFragmentCallback {
    View headerView;
    private TextView tv_select_all_job_condition;
    private RelativeLayout rl_reject_stop_all, rl_resume_rate;
    private LinearLayout ll_reject_stop_single, ll_bottom_error_msg;
    private TextView tv_stop_job, tv_dispose_rate, tv_dispose_time;
    private TextView tv_select_all_state_condition;
    /**
     * Starts at 1 and is reset to 1 by refresh and by every filter change. Load-more increments
     * it, and the presenter can overwrite it through setPageIndex.
     */
    private int pageIndex = 1;
    /**
     * Paging cursor read by the presenter through getLastResumeId. It is cleared to "" wherever
     * pageIndex is reset to 1, and the presenter sets it through setLastResumeId.
     */
    private String lastResumeId = "";
    private XListView mListView;
    private View rootView;
    private ReplyResumeAdapter mAdapter;
    /**
     * Handed to the presenter by reference through getQueryParams. This class writes only the
     * "job_id" and "child_status" keys.
     */
    private HashMap<String, String> queryParams = new HashMap<>();
    private TextView tv_changeResume;
    /**
     * Stored by setCounts and forwarded unchanged to the filter window by showResumeFilter.
     * pendingCount is also written by setPendingCount.
     */
    private int totalCount, pendingCount, unreadCount, rejectCount;
    /**
     * resumeListData holds the last dataList given to onReplyStatusLoaded. It is later passed to
     * rejectStopJobResumes when the stop-job reject is confirmed.
     */
    private String jobName = "全部职位", stateName = "状态不限", resumeListData = "";
    /**
     * The same list instance is given to the adapter in initListView. Ids added in
     * onActivityResult are therefore seen by the adapter without another setReadList call.
     */
    private List<String> hasReadResumeList = new ArrayList<>();
    /**
     * Set only once, by the first non-empty name given to setDefaultJobName. Later calls are
     * ignored.
     */
    private String defaultJobName = "";
    private ResumeReplyPresenter mPresenter;

    public WaitReplyFragment() {
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };
    }

    /**
     * @desc 展示头部状态
     */
    private void showHeaderState(int type) {
        // The header is inflated and added to the list only once. Later calls only toggle
        // visibility, so all header fields used below are non-null after the first call.
        if (headerView == null) {
            headerView = LayoutInflater.from(getActivity()).inflate(R.layout.enp_fragment_recive_resume_reject_stop_resume, null);
            mListView.addHeaderView(headerView);

            //停招职位
            tv_stop_job = (TextView) headerView.findViewById(R.id.tv_stop_job);
            //回绝
            headerView.findViewById(R.id.btn_reject_stop_all).setOnClickListener(this);
            //回绝全部停招职位
            rl_reject_stop_all = (RelativeLayout) headerView.findViewById(R.id.rl_reject_stop_all);
            //单个回绝
            ll_reject_stop_single = (LinearLayout) headerView.findViewById(R.id.ll_reject_stop_single);
            // Emptied before the presenter fills it again; the presenter reaches it through
            // getRejectContainer.
            ll_reject_stop_single.removeAllViews();
            //底部错误内容
            ll_bottom_error_msg = (LinearLayout) headerView.findViewById(R.id.ll_bottom_error_msg);
            //回复率 回复时长
            rl_resume_rate = (RelativeLayout) headerView
                    .findViewById(R.id.rl_resume_rate);
            //回复率
            tv_dispose_rate = (TextView) headerView.findViewById(R.id.tv_dispose_rate);
            //回复时长
            tv_dispose_time = (TextView) headerView.findViewById(R.id.tv_dispose_time);
            //全部回绝
            LinearLayout ll_stopAllPosition=(LinearLayout)headerView.findViewById(R.id.ll_stopAllPosition);
            // Both header buttons send their clicks to this fragment's onClick.
            headerView.findViewById(R.id.tv_reject_resume).setOnClickListener(this);
        }


        // Types come from onReplyStatusLoaded or updateHeaderState. 2 shows the stop-job rows and
        // the rate row; 1 shows only the rate row; 3 shows the stop-job rows plus the bottom error
        // message; 4 means no data. Types 1 to 3 also write jobName and stateName into the filter
        // labels.
        if (type == 2) { //展示全部
            //回绝全部停招职位
            rl_reject_stop_all.setVisibility(View.VISIBLE);
            // 单个回绝
            ll_reject_stop_single.setVisibility(View.VISIBLE);
            //回复率
            rl_resume_rate.setVisibility(View.VISIBLE);
            // 底部错误描述
            ll_bottom_error_msg.setVisibility(View.GONE);
            tv_select_all_job_condition.setText(jobName);
            tv_select_all_state_condition.setText(stateName);
        } else if (type == 1) { //只有回复率
            //回绝全部停招职位
            rl_reject_stop_all.setVisibility(View.GONE);
            // 单个回绝
            ll_reject_stop_single.setVisibility(View.GONE);
            //回复率
            rl_resume_rate.setVisibility(View.VISIBLE);
            // 底部错误描述
            ll_bottom_error_msg.setVisibility(View.GONE);
            tv_select_all_job_condition.setText(jobName);
            tv_select_all_state_condition.setText(stateName);
        } else if (type == 3) { //没有回复率 其他展示
            //回绝全部停招职位
            rl_reject_stop_all.setVisibility(View.VISIBLE);
            // 单个回绝
            ll_reject_stop_single.setVisibility(View.VISIBLE);
            //回复率
            rl_resume_rate.setVisibility(View.GONE);
            // 底部错误描述
            ll_bottom_error_msg.setVisibility(View.VISIBLE);
            tv_select_all_job_condition.setText(jobName);
            tv_select_all_state_condition.setText(stateName);
        } else if (type == 4) { //无数据
            // Type 4 hides only the two stop-job rows. The rate row, the error message and the
            // labels keep whatever state they had before.
            showStatus(3, "暂无信息");
            rl_reject_stop_all.setVisibility(View.GONE);
            ll_reject_stop_single.setVisibility(View.GONE);
        }
    }

    /**
     * 展示简历筛选
     */
    private void showResumeFilter(View v) {
        // Does nothing unless a ReceiveResumeFragment currently fills the content frame. The
        // counts passed are the ones last stored by setCounts or setPendingCount.
        ReceiveResumeFragment receiveResumeFragment = findReceiveResumeFragment();
        if (receiveResumeFragment != null) {
            receiveResumeFragment.showFilterWindow(0, v, totalCount, pendingCount, unreadCount, rejectCount);
        }
    }

    /**
     * 刷新ReceiveResumeFragment数据
     */
    private void refreshReceiveFragment() {
        // Called before opening the job or state picker so that the sibling's filter window is
        // closed first.
        ReceiveResumeFragment receiveResumeFragment = findReceiveResumeFragment();
        if (receiveResumeFragment != null) {
            receiveResumeFragment.dismissFilterWindow();
        }
    }

    /**
     * 获取对象
     */
    private ReceiveResumeFragment findReceiveResumeFragment() {
        FragmentManager fm = getFragmentManager();
        ReceiveResumeFragment receiveResumeFragment = null;
        // Looks in the manager this fragment is attached to. A null result, or a fragment of
        // another type, yields null.
        Fragment fragment = fm.findFragmentById(R.id.fl_content);
        if (fragment != null) {
            if (fragment instanceof ReceiveResumeFragment) {
                receiveResumeFragment = (ReceiveResumeFragment) fragment;
            }
        }
        return receiveResumeFragment;
    }

    private void loadData() {
        // When the presenter already holds data, for example when the cached root view is shown
        // again, no request is made and status 2 is shown instead of status 1.
        if (!mPresenter.hasData()) {
            showStatus(1, "");
            mPresenter.loadData();
        } else {
            showStatus(2, "");
        }
    }

    private void initListView() {
        mListView = (XListView) rootView.findViewById(R.id.mListView);
        // The adapter receives both the presenter and this fragment.
        mAdapter = new ReplyResumeAdapter(getActivity(), mPresenter, this);
        mAdapter.setReadList(this.hasReadResumeList);
        mListView.setAdapter(mAdapter);
        mListView.setOnRefreshListener(new XListView.RefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts paging from page 1 with an empty cursor. stopRefresh is
                // called right after loadData returns.
                pageIndex = 1;
                lastResumeId = "";
                mPresenter.loadData();
                mListView.stopRefresh();
            }
        });
        mListView.setOnLoadListener(new XListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page number is raised before loading; the presenter reads it back through
                // getPageIndex.
                pageIndex++;
                mPresenter.loadData();
                mListView.stopLoadMore();
            }
        });
    }


    private void initViews() {
        // Routes clicks on the job filter, state filter and change-resume rows to onClick.
        findClickableView(rootView, R.id.rl_selectAllJobCondition, true);
        findClickableView(rootView, R.id.rl_select_all_state_condition, true);
        findClickableView(rootView, R.id.rl_changeResume, true);
        tv_changeResume = (TextView) rootView.findViewById(R.id.tv_changeResume);
        tv_select_all_job_condition = (TextView) rootView.findViewById(R.id.tv_select_all_job_condition);
        tv_select_all_state_condition = (TextView) rootView.findViewById(R.id.tv_select_all_state_condition);
        initListView();
        // Must run after initListView, because showStatus passes mListView to showStateView.
        initStateView(rootView);
        tv_changeResume.setText("待回复");

        if (getArguments() != null) {
            queryParams.put("job_id", getArguments().getString("job_id"));
            jobName = getArguments().getString("job_name");
            // The state filter is taken from the arguments only when both the name and the code
            // are non-empty. Otherwise stateName keeps "状态不限" and child_status is not set.
            if (!TextUtils.isEmpty(getArguments().getString("state_name")) && !TextUtils.isEmpty(getArguments().getString("state_code"))) {
                stateName = getArguments().getString("state_name");
                queryParams.put("child_status", getArguments().getString("state_code"));
            }
        }

        // Registers this fragment for MainActivity callbacks such as onJobSelected.
        // refreshAfterReply registers it again.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setMainFragmentCallback(this);
        }

    }

    /**
     * 重新加载数据
     */
    @Override
    public void reloadData() {
        // Unlike the filter handlers, this keeps the current pageIndex and lastResumeId, so the
        // same page is requested again.
        showStatus(1, "");
        this.mPresenter.loadData();
        super.reloadData();
    }

    @Override
    public LinearLayout getRejectContainer() {
        return ll_reject_stop_single;
    }

    @Override
    public void onResumeVisible() {
        super.onResumeVisible();
    }

    /**
     * 选择职位切换后
     *
     * @param positionName 职位名称
     * @param jobFlag      职位id
     */
    @Override
    public void onJobSelected(String positionName, String jobFlag) {
        // Both the name and the id must be non-empty, otherwise nothing changes. The job label is
        // not set here; the next header update of type 1 to 3 writes jobName into it.
        if (!TextUtils.isEmpty(positionName) && !TextUtils.isEmpty(jobFlag)) {
            showStatus(1, "");
            jobName = positionName;
            this.pageIndex = 1;
            this.lastResumeId = "";
            queryParams.put("job_id", jobFlag);
            this.mPresenter.loadData();
        }
    }

    @Override
    public void showToast(String message) {
        showToastMessage(getActivity(), message);
    }

    @Override
    public HashMap<String, String> getQueryParams() {
        return queryParams;
    }

    @Override
    public int getRejectItemCount() {
        // Returns 0 until the header has been inflated.
        return ll_reject_stop_single != null ? ll_reject_stop_single.getChildCount() : 0;
    }

    @Override
    public void appendResumes(List<JSONObject> resumes) {
        // Adds the rows to the adapter's existing data and then redraws the list.
        mAdapter.addData(resumes);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPageLoaded(int dataSize, boolean hasNext) {
        // A page size of 15 is always passed. On page 1 with no next page, 14 is reported as the
        // row count whatever dataSize is; any other page passes its real count, for example page 3
        // with 15 rows gives (3, 15, 15).
        if (this.pageIndex == 1 && !hasNext) {
            mListView.setLoadResult(this.pageIndex, 15, 14);
        } else {
            mListView.setLoadResult(this.pageIndex, 15, dataSize);
        }
    }

    @Override
    public void showStatus(int statusViewState, String msg) {
        showStateView(statusViewState, mListView, msg);
    }

    @Override
    public void setDefaultJobName(String jobName) {
        // Only the first non-empty name is applied, and it updates both the default and the
        // current job label.
        if (TextUtils.isEmpty(this.defaultJobName) && !TextUtils.isEmpty(jobName)) {
            this.defaultJobName = jobName;
            this.jobName = jobName;
            tv_select_all_job_condition.setText(jobName);
        }
    }

    @Override
    public void setCounts(int totalCount, int pendingCount, int unreadCount, int rejectCount) {
        this.totalCount = totalCount;
        this.pendingCount = pendingCount;
        this.unreadCount = unreadCount;
        this.rejectCount = rejectCount;
    }

    @Override
    public void refreshAfterReply() {
        refreshReceiveFragment();
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setMainFragmentCallback(this);
        }
    }

    @Override
    public void onReplyStatusLoaded(String jsonObjectStr, String dataList) {
        try {
            this.resumeListData = dataList;
            // Despite its name, jsonObjectIsEmpty is true when jsonObjectStr has text. With header
            // text and an empty dataList, for example, the result is type 1.
            boolean jsonObjectIsEmpty = !TextUtils.isEmpty(jsonObjectStr);
            boolean hasCollect = !TextUtils.isEmpty(dataList);
            if (jsonObjectIsEmpty && hasCollect) {
                showHeaderState(2);
            } else if (jsonObjectIsEmpty && !hasCollect) {
                showHeaderState(1);
            } else if (!jsonObjectIsEmpty && hasCollect) {
                showHeaderState(3);
            } else {
                showHeaderState(4);
            }
            if (jsonObjectIsEmpty) {
                // Parsed only when header text is present. reply_rate gets "%" appended, so "85"
                // is shown as "85%". A parse failure lands in the catch after the header state has
                // already been applied.
                JSONObject head = new JSONObject(jsonObjectStr);
                tv_dispose_rate.setText(head.optString("reply_rate") + "%");
                tv_dispose_time.setText(head.optString("reply_avg_time"));
            }

            if (hasCollect) {
                // Lets the presenter fill the stop-job views from the same dataList stored above.
                mPresenter.showStopJobs(dataList);
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    @Override
    public String getLastResumeId() {
        return lastResumeId;
    }

    @Override
    public int getPageIndex() {
        return pageIndex;
    }

    @Override
    public TextView getStopJobView() {
        return tv_stop_job;
    }

    @Override
    public void setLastResumeId(String id) {
        this.lastResumeId = id;
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // 257 comes from the job picker started in onClick. 258 is handled the same way, except
        // that only 257 writes the label here.
        if ((requestCode == 257
                || requestCode == 258) && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String positionName = data.getStringExtra("positionName");
                String jobFlag = data.getStringExtra("jobFlag");
                // An empty position name returns early, leaving the filters and paging untouched.
                if (TextUtils.isEmpty(positionName)) {
                    return;
                }
                jobName = positionName;
                showStatus(1, "");
                pageIndex = 1;
                lastResumeId = "";
                if (requestCode == 257) {
                    tv_select_all_job_condition.setText(positionName);
                }
                // jobFlag is stored as job_id only after paging has been reset above, so loadData
                // fetches page 1 for the new job.
                queryParams.put("job_id", jobFlag);
                mPresenter.loadData();
            }
        } else if (requestCode == 514 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // The returned map carries the edited resume. Its "position" entry is the list row
                // to scroll back to.
                HashMap<String, String> returnData = (HashMap<String, String>) data
                        .getSerializableExtra("returnResumeListData");
                ArrayList<String> readResumeList = data.getStringArrayListExtra("hasReadResumeList");
                // Appended to the list shared with the adapter, so these resumes are drawn as read
                // after the notify below.
                if (readResumeList != null && readResumeList.size() > 0) {
                    this.hasReadResumeList.addAll(readResumeList);
                }

                String position = returnData.get("position");
                int pos;
                if (!TextUtils.isEmpty(position)) {
                    pos = Integer.valueOf(position);
                    // Scrolls only for positions above 1, and does so in a post so the list has
                    // laid out first; for example, "5" selects row 5.
                    if (pos > 1) {
                        mListView.post(new Runnable() {
                            @Override
                            public void run() {
                                mListView.requestFocusFromTouch();
                                mListView.setSelection(pos);
                            }
                        });
                    }
                }
                // The presenter applies the returned values to its row before the adapter redraws.
                this.mPresenter.updateResume(returnData);
                mAdapter.notifyDataSetChanged();
            }
        } else {
            if (requestCode == 1380 && resultCode == Activity.RESULT_OK) {
                String resumeId = data.getStringExtra("resume_id");
                String jobId = data.getStringExtra("job_id");
                // Removes the resume matching both the resume id and the job id before the list is
                // redrawn below.
                mPresenter.removeResume(resumeId, jobId);
                String str = CommonUtils.getString(this.queryParams, "position");
                int pos;
                if (!TextUtils.isEmpty(str)) {
                    pos = Integer.valueOf(str);
                    mListView.post(new Runnable() {
                        @Override
                        public void run() {
                            mListView.requestFocusFromTouch();
                        }
                    });
                }
                mAdapter.notifyDataSetChanged();
            }
            // Only reached in this last branch, so results 257, 258 and 514 are not passed on to
            // BaseFragment.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.rl_selectAllJobCondition) {
            refreshReceiveFragment();
            Intent intent = new Intent(getActivity(), PositionSelectionActivity.class);

            intent.putExtra("apiName", "get_apply_jobs");
            // The picker receives apiName "get_apply_jobs" and returns its choice under request
            // code 257.
            startActivityForResult(intent, 257);
        } else if (i == R.id.rl_select_all_state_condition) {
            refreshReceiveFragment();
            mPresenter.showStatePicker(tv_select_all_state_condition, new PickerHelper.ConfirmListener() {
                @Override
                public void onConfirmed() {
                    stateName = tv_select_all_state_condition.getText().toString();
                    // The label's tag carries the chosen state code. A missing tag sends "0" as
                    // child_status.
                    String str = tv_select_all_state_condition.getTag() == null ? "0" : tv_select_all_state_condition.getTag().toString();
                    showStatus(1, "");
                    pageIndex = 1;
                    lastResumeId = "";
                    queryParams.put("child_status", str);
                    mPresenter.loadData();
                }
            });
        } else if (i == R.id.tv_reject_resume) {
            // Nothing happens until the user confirms; cancel does nothing.
            final ConfirmDialog confirmDialog = new ConfirmDialog(getActivity(), "是否回绝所有剩余简历?", 2);
            confirmDialog.setButtonTexts("回绝", "取消");
            confirmDialog.show();
            confirmDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {

                @Override
                public void onConfirm() {
                    mPresenter.rejectAllRemaining();
                }

                @Override
                public void onCancel() {

                }
            });

        } else if (i == R.id.btn_reject_stop_all) {
            final ConfirmDialog confirmDialog = new ConfirmDialog(getActivity(), "是否回绝所有停招职位简历?", 2);
            confirmDialog.setButtonTexts("回绝", "取消");
            confirmDialog.show();
            confirmDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {

                @Override
                public void onConfirm() {
                    // Sends the dataList last stored by onReplyStatusLoaded.
                    mPresenter.rejectStopJobResumes(resumeListData);
                }

                @Override
                public void onCancel() {

                }
            });
        } else if (i == R.id.rl_changeResume) {
            showResumeFilter(v);
        }
        // BaseFragment also sees every click, including the ones handled above.
        super.onClick(v);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view and the presenter are created only on the first call. Later calls reuse
        // them, so the list and the header keep their state.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.enp_fragment_wait_replay, null);
            mPresenter = ObjectFactory.getInstance().createResumeReplyPresenter();
            mPresenter.attachView(getActivity(), this);
            initViews();
        }
        // A cached view still attached to its old container must be removed first, because Android
        // refuses to add a view that already has a parent.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // Runs on every view creation; loadData itself decides whether a request is needed.
        loadData();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // The presenter stays attached across view recreation and is detached only when the
        // fragment leaves its activity.
        if (this.mPresenter != null) {
            this.mPresenter.detachView();
        }
        super.onDetach();
    }

    @Override
    public void updateHeaderState(int stateType) {
        showHeaderState(stateType);
    }

    @Override
    public void setPendingCount(int pendingCount) {
        // A count of 0 shows "待回复"; 7 shows "待回复(7)".
        tv_changeResume.setText(pendingCount == 0 ? "待回复" : "待回复(" + pendingCount + ")");
        this.pendingCount = pendingCount;
    }

    @Override
    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }
}
