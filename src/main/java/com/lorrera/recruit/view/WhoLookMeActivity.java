/*
 * Lists the resumes of job seekers who viewed the employer's jobs, paging 15 at a time through the
 * get_read_job_resume request. Every full reload starts with a location lookup whose callback
 * sends the request. handleResumeResponse then fills the row lists, records the time token and the
 * job filter list on page 1, and picks the empty, no-job or content state. pageNo, updateFlag and
 * selectJobId are shared by pull-to-refresh, load-more, the job filter popup and the publish
 * result, and each resets them before calling requestResumes.
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.CommonUtils;
import com.lorrera.recruit.utils.LocationHelper;
import com.lorrera.recruit.utils.EventLogger;
import com.lorrera.recruit.utils.UserSession;
import com.lorrera.recruit.utils.UrlConfig;
import com.lorrera.recruit.view.adapater.ResumeAdapter;
import com.lorrera.recruit.widget.XListView;
import com.lorrera.recruit.widget.LoginDialog;
import com.lorrera.recruit.widget.JobFilterPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//谁看过我
public class WhoLookMeActivity extends BaseActivity {


    private int requestCode=514;
    private int pageNo = 1;
    /**
     * Empty until a page-1 response stores its "time" value, which is then sent as updateflag with
     * every later page; it is reset to empty whenever paging restarts.
     */
    private String updateFlag = "";
    private String jobFlag = "";
    private XListView listView;
    private ResumeAdapter adapter;
    private RelativeLayout contentLayout, loadingLayout;
    private ConstraintLayout promotionLayout;
    private TextView publishTip, jobTitle;
    private String selectJobId = "";
    /**
     * Filled only from page-1 responses; while it is null or empty, tapping the title shows no
     * popup.
     */
    private JSONArray selectJobList;    //筛选岗位
    /**
     * resumes holds the raw JSON rows for the adapter, and resumeMaps holds one
     * resume_src/resume_id map per row in the same order; both are cleared together on page 1.
     */
    private List<JSONObject> resumes = new ArrayList<>();
    private ArrayList<HashMap<String, String>> resumeMaps = new ArrayList<>();


    private void showLoginDialog() {
        LoginDialog loginDialog = new LoginDialog(this);
        loginDialog.setListener(new WhoLookMeLoginListener(this));
        loginDialog.show();
    }

    private void refreshResumes() {
        // Shows the loading state, then waits for LocationHelper.locate to call back before
        // requesting.
        showStateView(1, listView, "");
        LocationHelper.getInstance().locate(this, this::onDataChanged);
    }

    private void readIntentAndLoad() {
        Intent intent = getIntent();
        if (intent != null) {
            String flag = intent.getStringExtra("jobFlag");
            // An absent or empty extra leaves jobFlag as the empty string, which is still sent as
            // job_flag.
            if (!TextUtils.isEmpty(flag)) {
                jobFlag = flag;
            }
        }
        refreshResumes();
    }

    private void initListView() {
        listView = (XListView) findView(R.id.mListView);
        adapter = new ResumeAdapter(this, resumeMaps);
        listView.setAdapter(adapter);
        // onPullRefresh and onLoadMore both stop the list's indicator right after sending the
        // request, without waiting for the response.
        listView.setOnRefreshListener(this::onPullRefresh);
        listView.setOnLoadListener(this::onLoadMore);
    }

    private void initViews() {
        jobTitle = (TextView) findClickableView(R.id.tv_whoPositionTitle, true);
        contentLayout = (RelativeLayout) findView(R.id.rl_content);
        loadingLayout = (RelativeLayout) findView(R.id.rl_loading_or_fail);
        promotionLayout = (ConstraintLayout) findView(R.id.cl_promotion);
        promotionLayout.setVisibility(View.GONE);
        publishTip = (TextView) findClickableView(R.id.tv_generalizeOrIssuePosition, true);
        findClickableView(R.id.tv_promotion, true);

        initTitleBar("谁看过我","",true,true,"#ffffff");
        initStatusBar();
        initListView();
    }

    /**
     * Ignores the locationChanged flag; any callback from the locator triggers a fresh request
     * with the current paging state.
     */
    private void onDataChanged(boolean locationChanged) {
        requestResumes();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int viewId = view.getId();
        if (viewId == R.id.tv_generalizeOrIssuePosition) {
            // Publishing needs a session; logged-out users get the login dialog instead of the web
            // page, whose RESULT_OK returns under requestCode 514.
            if (!UserSession.isLoggedIn()) {
                showLoginDialog();
                return;
            }

            Intent intent =new Intent(this,X5WebViewActivity.class);
            intent.putExtra("url", UrlConfig.getBaseUrl()+"pub_job");
            startActivityForResult(intent,requestCode);
        } else if (viewId == R.id.tv_whoPositionTitle) {
            if (selectJobList != null && selectJobList.length() > 0) {
                new JobFilterPopup(this, selectJobList, new JobFilterPopup.OnSelectListener() {
                    @Override
                    public void onSelect(String job_flag, String job_name) {
                        showStateView(1, listView, "");
                        jobTitle.setText(job_name);
                        selectJobId = job_flag;
                        pageNo = 1;
                        updateFlag = "";
                        requestResumes();
                    }

                    @Override
                    public void show() {
                        updateTitleArrow(true);
                    }

                    @Override
                    public void dismiss() {
                        updateTitleArrow(false);
                    }
                }).showAsDropDown(jobTitle);
            }
        } else if (viewId == R.id.tv_promotion) {
            //  在这里 推广 把参数传过去
            CommonUtils.startActivityWithExtra(this, PositionManagementActivity.class, "freeRefresh", "0");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.enp_activity_who_look_me);
        // initViews must run first because readIntentAndLoad shows a state on listView, which
        // initListView assigns.
        initViews();
        readIntentAndLoad();
    }

    private void onPullRefresh() {
        pageNo = 1;
        updateFlag = "";
        requestResumes();
        listView.stopRefresh();
    }

    private void onLoadMore() {
        // pageNo advances before the request, so handleResumeResponse sees the page it asked for;
        // the updateFlag from page 1 is kept.
        pageNo++;
        requestResumes();
        listView.stopLoadMore();
    }

    /**
     * Parses one page. A response without success shows state 3 with its msg, and any exception,
     * such as a missing page object, shows state 3 with no text.
     */
    private void handleResumeResponse(String response) {
        try {
            JSONObject object = new JSONObject(response);
            if (object.optBoolean("success")) {
                // Page 1 replaces the lists instead of appending, and its time value becomes the
                // updateflag for the pages that follow.
                if (pageNo <= 1) {
                    resumes.clear();
                    resumeMaps.clear();
                    updateFlag = object.optString("time");
                }

                final JSONObject pageInfo = object.optJSONObject("page");
                final boolean hasJob = pageInfo.optBoolean("has_job");
                // The no-job screen appears when has_job is false or pub_job_count is the string
                // "0"; the has_job value is also stored in UserSession.
                if (!hasJob || "0".equals(pageInfo.optString("pub_job_count"))) {
                    showNoJobState();
                    UserSession.setHasJob(hasJob);
                } else {
                    final JSONArray array = object.optJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        // Each row is kept twice: the JSON object for display, and a map tagged
                        // resume_src "search" with its resume_id.
                        resumes.add(array.getJSONObject(i));

                        HashMap<String, String> map = new HashMap<>();
                        map.put("resume_src", "search");
                        map.put("resume_id", array.getJSONObject(i).optString("resume_id"));
                        resumeMaps.add(map);
                    }
                    // On page 1 with no next page, the count is forced to 14, one below the page
                    // size of 15, so even a full 15-row page is reported as short; otherwise the
                    // real row count is passed.
                    boolean is_next_page = pageInfo.optBoolean("page_isnextpage");

                    if (pageNo==1&&!is_next_page){//意味着只有1页并且  查看谁看过我 是没有下一页的
                        listView.setLoadResult(pageNo, 15, 14);  //按不足一页的条数处理
                    }else {
                        listView.setLoadResult(pageNo, 15, array.length());
                    }


                    // The title text and the filter list are refreshed only from page 1, so later
                    // pages never change the selected job shown.
                    if (pageNo == 1) {
                        jobTitle.setText(pageInfo.optString("default_select_job_name"));
                        selectJobList = pageInfo.optJSONArray("select_job_list");
                    }
                    // This branch is reached only when hasJob is true, so an empty list gives
                    // state 3 with the promotion layout rather than the fail layout.
                    showResumeState(resumes.size() > 0 ? 2 : 3, listView, "您的职位还没有求职者浏览哦", hasJob);
                }
            } else {
                showStateView(3, listView, object.optString("msg"));
            }
        } catch (Exception e) {
            showStateView(3, listView, "");
            e.getLocalizedMessage();
        } finally {
            // The finally block runs on success, failure and exceptions alike, so the adapter
            // always gets the current resumes. On page 1 the scroll is posted, so it runs after
            // this handler returns and the adapter has been notified.
            if (pageNo == 1) listView.post(this::scrollListToTop);
            adapter.setData(resumes);
            adapter.notifyDataSetChanged();
        }
    }

    private void scrollListToTop() {
        listView.requestFocusFromTouch();
        listView.setSelection(1);
    }

    private void requestResumes() {
        HashMap<String, String> params = new HashMap<>();
        params.put("page_pageno", pageNo + "");
        params.put("page_pagesize", "15");
        params.put("updateflag", updateFlag);
        params.put("job_flag", jobFlag);
        // Sorting is fixed at sort_field "3" and the page size at 15, which must match the 15
        // passed to setLoadResult.
        params.put("sort_field", "3");
        params.put("select_job_id", selectJobId);
        params.put("map_x", EventLogger.getValue("1"));
        params.put("map_y", EventLogger.getValue("2"));
        NetWorkRequestUtils.request(this, "get_read_job_resume", params, this::handleResumeResponse);
    }

    private void updateTitleArrow(boolean up) {
        int drawableRes = up ? R.mipmap.enp_unfold : R.mipmap.enp_put_away;
        jobTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableRes, 0);
    }

    private void showNoJobState() {
        showStateView(3, listView, "您现在没有招聘中的职位哦");
        publishTip.setText("立即发布");
        publishTip.setVisibility(View.VISIBLE);
    }

    @Override
    public void showStateView(int stateCode, View list, String emptyTip) {
        super.showStateView(stateCode, list, emptyTip);
        // Besides the base state handling, the list is visible only in state 2.
        listView.setVisibility(2 == stateCode ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 354 with RESULT_OK only redraws the current rows, without sending a
        // request.
        if (requestCode==354&&resultCode==RESULT_OK){
            adapter.notifyDataSetChanged();
        } else if (requestCode == this.requestCode && resultCode == RESULT_OK) {
            // A job published from this screen reloads the list from page 1.
            pageNo = 1;
            updateFlag = "";
            refreshResumes();
        }
    }

    @Override
    public void onNavigateBack() {
        finish();
    }

    public void showResumeState(int stateCode, View list, String emptyTip, boolean isSuccess) {
        // Calls the base showStateView directly, then also toggles contentLayout. For state 3 it
        // shows either the promotion layout or the loading/fail layout, never both. For example, a
        // success with zero rows shows the promotion and hides rl_loading_or_fail.
        super.showStateView(stateCode, list, emptyTip);
        listView.setVisibility(2 == stateCode ? View.VISIBLE : View.GONE);
        contentLayout.setVisibility(2 == stateCode ? View.VISIBLE : View.GONE);
        if (stateCode == 3) {
            boolean isShowPromotion = isSuccess && resumes.size() == 0;
            promotionLayout.setVisibility(isShowPromotion ? View.VISIBLE : View.GONE);
            loadingLayout.setVisibility(isShowPromotion ? View.GONE : View.VISIBLE);
        }
    }
}
