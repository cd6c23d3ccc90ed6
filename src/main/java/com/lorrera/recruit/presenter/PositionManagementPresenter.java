/*
 * Drives the job-management screen: it loads pages of jobs from get_jobs with get_type "1" into a
 * shared list, shows that list through a PositionManagementView, and sends header figures and
 * count refreshes to the hosting PositionManagementActivity. Deleting a job goes through a
 * confirmation dialog into deleteJob, which posts delete_job with a has_resume flag and removes
 * the entry by index on success. openResumeList either explains that there are no resumes or opens
 * MainActivity filtered to a job. attach must run first, because view and activity start null. The
 * static UrlConfig.selectedIndex links markJobToDelete to removeSelectedJob.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.app.huibo.utils.ToastUtils;
import com.lorrera.recruit.utils.UrlConfig;
import com.lorrera.recruit.view.MainActivity;
import com.lorrera.recruit.view.PositionManagementActivity;
import com.lorrera.recruit.view.contract.PositionManagementView;
import com.lorrera.recruit.widget.ConfirmDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PositionManagementPresenter {

    private PositionManagementView view;
    private Activity activity;
    /**
     * Holds every loaded page in order; indices passed to the delete methods refer to positions in
     * this list.
     */
    private List<JSONObject> jobList = new ArrayList<>();

    /**
     * Shared across loadJobs calls; each call overwrites all of its keys.
     */
    private HashMap<String, String> params = new HashMap<>();

    /**
     * Sends an empty search_account_id unless the host is a PositionManagementActivity.
     */
    private String getSearchAccountId() {
        if (activity instanceof PositionManagementActivity) {
            return ((PositionManagementActivity) activity).getAccountId();
        }
        return "";
    }

    public void clearJobs() {
        jobList.clear();
    }


    /**
     * stateCode is used as the job id extra, and selectedTabName acts as a count that decides
     * whether there is anything to show. An empty stateCode does nothing. Example: ("3", "17",
     * name, 2) opens MainActivity with job_id "17" and state_code "2", while ("0", "17", name, 1)
     * only shows the type-1 message.
     */
    public void openResumeList(String selectedTabName, String stateCode, String jobName, int type) {
        if (TextUtils.isEmpty(stateCode)) {
            return;
        }
        // An empty value or "0" counts as no resumes; any other string, even a non-numeric one,
        // counts as some.
        boolean hasResumes = (TextUtils.isEmpty(selectedTabName) || selectedTabName.equals("0")) ? false : true;
        // Type 1 selects one message, and every other type selects the second one.
        String msg = type==1?"当前职位没有待回复的简历":"当前职位没有未处理的简历";
        if (!hasResumes) {
            ConfirmDialog dialog = new ConfirmDialog(activity, msg, 1);
            dialog.show();
        } else {
            Intent intent = new Intent(activity, MainActivity.class);
            // With FLAG_ACTIVITY_CLEAR_TOP, an existing MainActivity in the task is brought
            // forward and the activities above it are finished.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("job_id", stateCode);
            intent.putExtra("job_name", jobName);
            // Only type 2 adds the state name and state code "2"; other types send empty strings
            // for both.
            intent.putExtra("state_name",type==2? "未读":"");
            intent.putExtra("state_code", type==2? "2":"");
            activity.startActivity(intent);
        }
    }


    public void removeSelectedJob() {
        // The index stored by markJobToDelete; negative means nothing is marked.
        int position = UrlConfig.selectedIndex;
        if (position >= 0) {
            jobList.remove(position);
            view.refreshJobs(jobList);
            ((PositionManagementActivity) activity).refreshJobCount();
            if (jobList.size() == 0) {
                view.showStatus(3, "暂无信息");
            }
        }
        // Always reset, even when nothing was removed, so a stale index cannot delete a job later.
        UrlConfig.selectedIndex = -1;
    }


    public boolean hasJobs() {
        return jobList.size() > 0;
    }


    /**
     * Stores the position statically before asking the view to confirm; removeSelectedJob reads it
     * back.
     */
    public void markJobToDelete(String jobId, int position) {
        UrlConfig.selectedIndex = position;
        view.showDeleteConfirm(jobId);
    }


    /**
     * The branch picks the dialog wording and the has_resume value passed to deleteJob: "1" when
     * resumes are pending, empty otherwise. Cancelling either dialog does nothing.
     */
    public void confirmDeleteJob(final String jobId, final boolean hasPendingResumes, final int position, String jobName) {
        if (hasPendingResumes) {
            ConfirmDialog dialog = new ConfirmDialog(activity, "当前有未回复的简历,是否回绝并删除", 2);
            dialog.setButtonTexts("回绝并删除", "取消");
            dialog.show();
            dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public void onConfirm() {
                    deleteJob(jobId, position, "1");
                }

                @Override
                public void onCancel() {
                }
            });
        } else {
            // Wraps the job name in a coloured font tag, which Html.fromHtml renders as styled
            // text.
            Spanned spanned = Html.fromHtml("您是否要删除<font color=#4e74d9>『" + jobName + "』</font>职位，删除后该职位无法恢复");
            ConfirmDialog dialog = new ConfirmDialog(activity, spanned, 2);
            dialog.setButtonTexts("删除", "取消");
            dialog.show();
            dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public void onConfirm() {
                    deleteJob(jobId, position, "");
                }

                @Override
                public void onCancel() {
                }
            });
        }

    }


    private void deleteJob(String jobId, final int position, String has_resume) {
        view.showLoading("删除职位中...");
        // Example: jobId "42" with has_resume "1" gives "delete_job&job_id=42&has_resume=1"; with
        // an empty flag the URL ends in "has_resume=".
        String url = "delete_job&job_id=" + jobId + "&has_resume=" + has_resume;

        NetWorkRequestUtils.request(activity, url, null, new NetWorkRequestUtils.ResponseCallback() {

            @Override
            public void onResponse(String response) {
                try {
                    view.hideLoading();
                    JSONObject json = new JSONObject(response);
                    // A missing "success" key reads as false, so the server's "msg" is shown and
                    // the list is left unchanged.
                    if (json.optBoolean("success")) {
                        ToastUtils.show("删除职位成功");
                        // Removes by the index captured when deletion began, then redraws the list
                        // and asks the activity to refresh its counts.
                        jobList.remove(position);
                        view.refreshJobs(jobList);

                        ((PositionManagementActivity) activity).refreshJobCount();

                        if (jobList.size() == 0) {
                            view.showStatus(3, "暂无信息");
                        }
                    } else {
                        ToastUtils.show(json.optString("msg"));
                    }

                } catch (Exception e) {
                    view.hideLoading();
                    ToastUtils.show("删除职位失败");
                    e.getLocalizedMessage();
                }
            }
        });
    }


    public void attach(Activity activity, PositionManagementView view) {
        this.activity = activity;
        this.view = view;
    }


    public void loadJobs() {
        // Page number from the view, with a fixed page size of 15.
        params.put("page_pageno", "" + view.getPageNo());
        params.put("page_pagesize", "15");
        params.put("updateflag", view.getUpdateFlag());
        // get_type "1" separates this list from the get_type "2" list in PositionListPresenter.
        params.put("get_type", "1");
        params.put("search_account_id", getSearchAccountId());

        NetWorkRequestUtils.request(activity, "get_jobs", params, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    // Page 1 or lower replaces the list; higher pages append to it. Clearing
                    // happens before parsing, so a failed refresh shows an empty list.
                    if (view.getPageNo() <= 1) {
                        jobList.clear();
                    }

                    JSONObject json = new JSONObject(response);
                    // getBoolean throws when the key is absent, which leads to status 3 with an
                    // empty message.
                    if (json.getBoolean("success")) {
                        boolean isNextPage = json.optJSONObject("page").optBoolean("page_isnextpage");
                        if (view.getPageNo() == 1) {
                            // The refresh time is updated only for the first page.
                            view.setRefreshTime(json.optString("time"));
                        }
                        JSONObject data = json.optJSONObject("data");
                        String selectedTabName = data.optString("last_refresh_time");
                        String pubIndex = data.optString("pub_count");
                        String stopIndex = data.optString("stop_count");
                        String waitIndex = data.optString("not_pass_count");
                        String service_type = data.optString("service_type");
                        JSONArray select_account_list = data.optJSONArray("select_account_list");
                        String select_account_name = data.optString("select_account_name");

                        ((PositionManagementActivity) activity).updateHeader(service_type, selectedTabName, pubIndex, waitIndex, stopIndex, select_account_list, select_account_name);
                        JSONArray list = data.optJSONArray("job_list");
                        // Appends this page's items; after pages of 15 and 7 items the list holds
                        // 22.
                        for (int i = 0, size = list.length(); i < size; i++) {
                            jobList.add(list.optJSONObject(i));
                        }

                        view.setPageInfo(list.length(), isNextPage);
                        // Status 2 if any job is held in total, otherwise 3.
                        view.showStatus(jobList.size() > 0 ? 2 : 3, "暂无信息");
                    } else {
                        view.showStatus(3, json.optString("msg"));
                    }
                } catch (Exception e) {
                    view.showStatus(3, "");
                    e.getLocalizedMessage();
                } finally {
                    // Redraws in every outcome, including exceptions.
                    view.refreshJobs(jobList);
                }
            }
        });
    }
}
