/*
 * Shows the "not suitable" resume list, working with the ReceiveResumeFragment found in
 * fl_content. The root view is inflated once and a ResumeListPresenter is attached. Every
 * onCreateView then either requests the list or, if the presenter has loaded, just shows the
 * loaded state. Each request passes the shared queryParams, and the fragment exposes pageIndex and
 * keyword through getPageIndex and getKeyword. Refresh resets to page 1, load-more advances the
 * page, and choosing a position sets job_id and reloads from page 1. Filter values from
 * setFilterParams are passed back when the host's filter window is opened.
 */
package com.lorrera.recruit.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.ResumeListPresenter;
import com.lorrera.recruit.utils.ObjectFactory;
import com.lorrera.recruit.view.ViewContracts.NotMatchView;
import com.lorrera.recruit.view.adapater.NotMatchAdapter;
import com.lorrera.recruit.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class NotMatchFragment extends BaseFragment implements NotMatchView, MainActivity.MainFragmentCallback {

    private View rootView;
    private ResumeListPresenter presenter;
    private RelativeLayout jobConditionLayout, changeResumeLayout;
    private TextView changeResumeText, jobNameText;

    /**
     * Written by both setNotMatchCount and setFilterParams; the latest value is what the filter
     * window receives.
     */
    private int notMatchCount;

    private XListView listView;
    private NotMatchAdapter adapter;
    private List<JSONObject> resumeList = new ArrayList<>();

    /**
     * These three values are stored only to be forwarded unchanged to showFilterWindow.
     */
    private int filterType;
    private int filterSubtype;
    private int filterExtra;
    /**
     * One-based; reset to 1 by refresh and by a new position choice, and incremented before each
     * load-more request.
     */
    private int pageIndex = 1;
    private String keyword = "";
    /**
     * Passed to every load request; job_id is the only key set here, and it persists across
     * refresh and load-more.
     */
    private HashMap<String, String> queryParams = new HashMap<>();
    /**
     * Once set to a non-empty name, it blocks later setJobName calls from changing the label.
     */
    private String selectedJobName = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.enp_fragment_not_match, null);
            presenter = ObjectFactory.getInstance().createResumeListPresenter();
            presenter.attachView(getActivity(), this);
            initViews();
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // Runs on every view creation, not only the first, but loadResumeList requests data only
        // when the presenter reports nothing loaded yet.
        loadResumeList();
        return rootView;
    }

    @Override
    public void onDetach() {
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDetach();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The adapter is updated only when the hint is true, so it is only ever told true. A hint
        // that arrives before the adapter exists is applied when the adapter is created.
        if (getUserVisibleHint() && adapter != null) {
            adapter.setUserVisible(isVisibleToUser);
            adapter.notifyDataSetChanged();
        }
    }

    private void initViews() {
        changeResumeText = (TextView) rootView.findViewById(R.id.tv_changeResume);
        changeResumeText.setText("不合适");

        jobConditionLayout = (RelativeLayout) rootView.findViewById(R.id.rl_selectAllJobCondition);
        jobConditionLayout.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.rl_select_all_state_condition).setVisibility(View.GONE);

        jobNameText = (TextView) rootView.findViewById(R.id.tv_select_all_job_condition);
        jobConditionLayout.setOnClickListener(this);

        changeResumeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_changeResume);
        changeResumeLayout.setOnClickListener(this);

        initStateView(rootView);
        initListView();
        // Registers this fragment with MainActivity only when hosted by it; onResumeFilterChanged
        // repeats the registration.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setMainFragmentCallback(this);
        }
    }

    /**
     * Reloads with the current queryParams without resetting pageIndex or keyword.
     */
    @Override
    public void reloadData() {
        showState(1, "");
        presenter.loadResumeList(queryParams);
        super.reloadData();
    }

    @Override
    public void hideLoading() {
        super.hideLoading();
    }

    @Override
    public void setNotMatchCount(int count) {
        // E.g. 3 gives "不合适(3)" while 0 gives the plain label.
        String text = count == 0 ? "不合适" : "不合适(" + count + ")";
        changeResumeText.setText(text);
        notMatchCount = count;
    }

    @Override
    public void showLoading(String message) {
        showProgressDialog(getActivity(), message);
    }

    private void loadResumeList() {
        if (!presenter.hasLoaded()) {
            showState(1, "");
            presenter.loadResumeList(queryParams);
        } else {
            showState(2, "");
        }
    }

    @Override
    public void showResumeList(List<JSONObject> resumes) {
        adapter.setData(resumes);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPageLoaded(int result, boolean isEmpty) {
        // On the first page with data, result is replaced by 14 before reaching the list. E.g.
        // pageIndex 1, not empty, result 7 → setLoadResult(1, 15, 14).
        if (pageIndex == 1 && !isEmpty) {
            result = 14;
        }
        listView.setLoadResult(pageIndex, 15, result);
    }

    @Override
    public void showState(int state, String message) {
        showStateView(state, listView, message);
    }

    @Override
    public void setJobName(String jobName) {
        // Only the first non-empty name is applied. A choice made through onActivityResult writes
        // the label directly and leaves selectedJobName unchanged.
        if (TextUtils.isEmpty(selectedJobName) && !TextUtils.isEmpty(jobName)) {
            selectedJobName = jobName;
            jobNameText.setText(jobName);
        }
    }

    private void initListView() {
        listView = (XListView) rootView.findViewById(R.id.mListView);

        adapter = new NotMatchAdapter(getActivity(), presenter, this);
        // Applies a visibility hint that arrived before the adapter existed.
        if (getUserVisibleHint()) {
            adapter.setUserVisible(true);
        }
        listView.setAdapter(adapter);

        listView.setOnRefreshListener(new XListView.RefreshListener() {
            @Override
            public void onRefresh() {
                // stopRefresh runs right after the request is issued, not when its answer arrives.
                pageIndex = 1;
                keyword = "";
                presenter.loadResumeList(queryParams);
                listView.stopRefresh();
            }
        });

        listView.setOnLoadListener(new XListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page is advanced before the request, so getPageIndex already reports the
                // next page while it loads.
                pageIndex++;
                presenter.loadResumeList(queryParams);
                listView.stopLoadMore();
            }
        });
    }

    @Override
    public void setFilterParams(int rId, int parentRId, int pNotMatchCount, int pHideMaxNumber) {
        filterType = rId;
        filterSubtype = parentRId;
        notMatchCount = pNotMatchCount;
        filterExtra = pHideMaxNumber;
    }

    /**
     * Dismisses the host's filter window and makes this fragment the MainActivity callback again.
     */
    @Override
    public void onResumeFilterChanged() {
        refreshParentFragment();
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setMainFragmentCallback(this);
        }
    }

    @Override
    public String getKeyword() {
        return keyword;
    }

    @Override
    public int getPageIndex() {
        return pageIndex;
    }

    @Override
    public void setKeyword(String key) {
        keyword = key;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.rl_selectAllJobCondition) {
            // The host's filter window is dismissed before the position picker opens; the picker
            // gets "get_refuse_jobs" as apiName.
            refreshParentFragment();
            Intent intent = new Intent(getActivity(), PositionSelectionActivity.class);
            intent.putExtra("apiName", "get_refuse_jobs");
            startActivityForResult(intent, 257);
        } else if (id == R.id.rl_changeResume) {
            onChangeResumeClicked(view);
        }
        super.onClick(view);
    }

    /**
     * Opens the host's filter window with 2 and the stored filter values; nothing happens if
     * fl_content holds no ReceiveResumeFragment.
     */
    private void onChangeResumeClicked(View view) {
        ReceiveResumeFragment fragment = findReceiveResumeFragment();
        if (fragment != null) {
            fragment.showFilterWindow(2, view, filterType, filterSubtype, notMatchCount, filterExtra);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 257 && resultCode == Activity.RESULT_OK) {
            // An empty position name is ignored. A null jobFlag is still stored under job_id,
            // since HashMap accepts null values.
            if (data != null) {
                String jobName = data.getStringExtra("positionName");
                String jobId = data.getStringExtra("jobFlag");
                if (!TextUtils.isEmpty(jobName)) {
                    showState(1, "");
                    pageIndex = 1;
                    keyword = "";
                    jobNameText.setText(jobName);
                    queryParams.put("job_id", jobId);
                    presenter.loadResumeList(queryParams);
                }
            }
            return;
        } else if (requestCode == 340 && resultCode == Activity.RESULT_OK) {
            // Assumes data is non-null and carries the map. A non-numeric "position" makes
            // Integer.valueOf throw NumberFormatException.
            HashMap<String, String> result = (HashMap<String, String>) data.getSerializableExtra("returnResumeListData");
            presenter.updateResume(result);
            String newIndex = result.get("position");
            if (!TextUtils.isEmpty(newIndex)) {
                final int index = Integer.valueOf(newIndex);
                // Only positions above 1 scroll, e.g. "5" selects row 5. The selection is posted
                // so it runs after the list has handled the change.
                if (index > 1) {
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            listView.requestFocusFromTouch();
                            listView.setSelection(index);
                        }
                    });
                }
            }
            adapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void refreshParentFragment() {
        ReceiveResumeFragment fragment = findReceiveResumeFragment();
        if (fragment != null) {
            fragment.dismissFilterWindow();
        }
    }

    /**
     * Returns null when fl_content is empty or holds another fragment; both callers then do
     * nothing.
     */
    private ReceiveResumeFragment findReceiveResumeFragment() {
        Fragment fragment = getFragmentManager().findFragmentById(R.id.fl_content);
        if (fragment != null && fragment instanceof ReceiveResumeFragment) {
            return (ReceiveResumeFragment) fragment;
        }
        return null;
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
        }
    };
}
