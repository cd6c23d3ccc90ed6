/*
 * Manages the wait-reply resume list. loadData pages through get_apply_resume using the view's
 * filters, page number and last resume id; it keeps all rows and updates the counts, the reply
 * status and the stopped-job data. Each reject sends one of two requests and, on success, resets
 * paging and reloads. Changes from a detail screen or from removeResume are applied to the held
 * rows and redrawn through showAll.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.CommonUtils;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.PickerHelper;
import com.lorrera.recruit.view.contract.ReplyListView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The wait-reply resume list (get_apply_resume, 15 a page, after the view's last resume id) and
 * its rejections: all remaining resumes (refuse_remain_resume) or those of stopped jobs
 * (refuse_apply_job). attachView comes first.
 */
public class ResumeReplyPresenter {

    /** State filter; the index is sent as child_status ("2" = unread). */
    private static final String[] STATES = {"状态不限", "已读", "未读", "待定"};

    private Activity activity;
    private ReplyListView view;
    /**
     * Holds all rows across pages; page 1 replaces them.
     */
    private final List<JSONObject> resumes = new ArrayList<>();
    /**
     * True after the first successful load.
     */
    private boolean loaded;

    public void attachView(Activity activity, ReplyListView view) {
        this.activity = activity;
        this.view = view;
    }

    public void detachView() {
        view = null;
    }

    public boolean hasData() {
        return loaded;
    }

    public void loadData() {
        final int page = view.getPageIndex();
        // A copy, so the paging fields are not written into the view's own map.
        HashMap<String, String> params = new HashMap<>(view.getQueryParams());
        // The cursor is the last row's id from the previous page; a successful reject resets it to
        // empty.
        params.put("last_resume_id", view.getLastResumeId());
        params.put("page_pageno", String.valueOf(page));
        params.put("page_pagesize", "15");
        NetWorkRequestUtils.request(activity, "get_apply_resume", params, response -> {
            if (view == null) {
                return;
            }
            try {
                JSONObject json = new JSONObject(response);
                if (!json.optBoolean("success")) {
                    // On failure, page 1 shows state 3 with the message; a later page reports 0
                    // rows and no next page.
                    if (page <= 1) {
                        view.showStatus(3, json.optString("msg"));
                    } else {
                        view.onPageLoaded(0, false);
                    }
                    return;
                }
                loaded = true;
                if (page <= 1) {
                    resumes.clear();
                }
                List<JSONObject> list = new ArrayList<>();
                JSONArray array = json.optJSONArray("data");
                for (int i = 0; array != null && i < array.length(); i++) {
                    list.add(array.optJSONObject(i));
                }
                resumes.addAll(list);
                // The view receives only this page's rows and starts over on page 1, which showAll
                // relies on.
                view.appendResumes(list);
                if (!list.isEmpty()) {
                    // An empty page keeps the old cursor.
                    view.setLastResumeId(list.get(list.size() - 1).optString("resume_id"));
                }
                JSONObject pageInfo = json.optJSONObject("page");
                boolean hasNext = false;
                if (pageInfo != null) {
                    hasNext = pageInfo.optBoolean("page_isnextpage");
                    view.setDefaultJobName(pageInfo.optString("default_select_job_name"));
                    // wait_count feeds both the counts and setPendingCount.
                    view.setCounts(pageInfo.optInt("total_count"), pageInfo.optInt("wait_count"),
                            pageInfo.optInt("unread_count"), pageInfo.optInt("refuse_count"));
                    view.setPendingCount(pageInfo.optInt("wait_count"));
                    // Reply info and stopped jobs are read only on page 1; each is passed as an
                    // empty string when it is absent, and an empty stop list is passed as an empty
                    // string too.
                    if (page <= 1) {
                        JSONObject reply = pageInfo.optJSONObject("reply_info");
                        JSONArray stopJobs = pageInfo.optJSONArray("stop_job_list");
                        view.onReplyStatusLoaded(reply == null ? "" : reply.toString(),
                                stopJobs == null || stopJobs.length() == 0 ? "" : stopJobs.toString());
                    }
                }
                // hasNext stays false when the page object is missing.
                view.onPageLoaded(list.size(), hasNext);
                view.showStatus(resumes.isEmpty() ? 3 : 2, "暂无信息");
            } catch (Exception e) {
                view.showStatus(3, "");
            }
        });
    }

    /** Rows of the stopped jobs ({job_id, station, count}), each rejecting its own resumes. */
    public void showStopJobs(String stopJobList) {
        try {
            JSONArray jobs = new JSONArray(stopJobList);
            // The header counts every stopped job in the array; for example, two jobs give
            // "您有2个停招职位的简历未处理".
            view.getStopJobView().setText("您有" + jobs.length() + "个停招职位的简历未处理");
            LinearLayout container = view.getRejectContainer();
            // Old rows are cleared first, so repeated calls do not stack rows.
            container.removeAllViews();
            for (int i = 0; i < jobs.length(); i++) {
                JSONObject job = jobs.optJSONObject(i);
                TextView row = (TextView) LayoutInflater.from(activity).inflate(R.layout.enp_item_list_text, container, false);
                // A row reads station, then the count in brackets, then the reject label; for
                // example, station "Cook" with count "3" gives "Cook（3份）  回绝".
                row.setText(job.optString("station") + "（" + job.optString("count") + "份）  回绝");
                row.setOnClickListener(v -> {
                    // The row is removed at once, before the server answers.
                    container.removeView(v);
                    // Wraps the single job object in brackets, so rejectStopJobResumes parses it
                    // as a one-item array.
                    rejectStopJobResumes("[" + job + "]");
                    // Once the view reports no reject rows left, the header switches to state 1.
                    if (view.getRejectItemCount() == 0) {
                        view.updateHeaderState(1);
                    }
                });
                container.addView(row);
            }
        } catch (Exception e) {
            // The error is printed; rows added before it stay in place.
            e.printStackTrace();
        }
    }

    public void showStatePicker(TextView stateView, PickerHelper.ConfirmListener listener) {
        // Shows the STATES picker under the title 状态 and passes the choice to the listener.
        new PickerHelper(activity).showPickerWithConfirm("状态", STATES, stateView, listener);
    }

    /** Rejects the remaining resumes of the chosen job (all jobs when none). */
    public void rejectAllRemaining() {
        HashMap<String, String> params = new HashMap<>();
        // Takes job_id from the view's current filters.
        params.put("job_id", CommonUtils.getString(view.getQueryParams(), "job_id"));
        reject("refuse_remain_resume", params);
    }

    /** stopJobList: the JSON array of stopped jobs whose resumes are rejected. */
    public void rejectStopJobResumes(String stopJobList) {
        // Joins the job ids with commas, so jobs 5 and 7 give "5,7"; after a parse error, the
        // request still goes out with whatever ids were joined, possibly none.
        StringBuilder ids = new StringBuilder();
        try {
            JSONArray jobs = new JSONArray(stopJobList);
            for (int i = 0; i < jobs.length(); i++) {
                ids.append(i > 0 ? "," : "").append(jobs.optJSONObject(i).optString("job_id"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("job_ids", ids.toString());
        reject("refuse_apply_job", params);
    }

    /**
     * Handles both reject replies. The message is shown whether or not the reject succeeded. On
     * success, paging is reset to page 1 with an empty cursor before reloadData, so the reload
     * fetches the first page afresh.
     */
    private void reject(String api, HashMap<String, String> params) {
        NetWorkRequestUtils.request(activity, api, params, response -> {
            if (view == null) {
                return;
            }
            try {
                JSONObject json = new JSONObject(response);
                view.showToast(json.optString("msg"));
                if (json.optBoolean("success")) {
                    view.setPageIndex(1);
                    view.setLastResumeId("");
                    view.reloadData();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /** A detail screen's result: {position, resume id → status}; status "-1" takes the row out. */
    public void updateResume(HashMap<String, String> result) {
        // Uses the same merge rule as the not-suitable list, then redraws the whole list.
        ResumeListPresenter.applyResult(resumes, result);
        showAll();
    }

    public void removeResume(String resumeId, String jobId) {
        Iterator<JSONObject> it = resumes.iterator();
        while (it.hasNext()) {
            JSONObject row = it.next();
            // Both ids must match, so the same resume listed under another job stays.
            if (row.optString("resume_id").equals(resumeId) && row.optString("job_id").equals(jobId)) {
                it.remove();
            }
        }
        showAll();
    }

    /** The list hands rows over page by page and starts over on page 1, so the whole list goes as page 1. */
    private void showAll() {
        // The current page is saved, page 1 is set so the view replaces its rows with the whole
        // list, and then the page is restored so later loads continue from where paging stood.
        int page = view.getPageIndex();
        view.setPageIndex(1);
        view.appendResumes(new ArrayList<>(resumes));
        view.setPageIndex(page);
        view.showStatus(resumes.isEmpty() ? 3 : 2, "暂无信息");
    }
}
