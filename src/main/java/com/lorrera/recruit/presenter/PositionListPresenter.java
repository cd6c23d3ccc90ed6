/*
 * Loads pages of jobs from the get_jobs endpoint with get_type "2", keeps them in one in-memory
 * list, and pushes that list to a PositionManagementView. Header figures go to the hosting
 * PositionManagementActivity, and job counts are refreshed through its refreshJobCount. The same
 * list is shared by loading and deleting, and deletion removes entries by index, so positions must
 * match the list's current order. attach must run before any other method that reaches the view or
 * activity. markJobToDelete stores a position in the static UrlConfig.selectedIndex, which
 * removeSelectedJob later reads and resets to -1.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;
import android.text.Html;
import android.text.Spanned;

import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.app.huibo.utils.ToastUtils;
import com.lorrera.recruit.utils.UrlConfig;
import com.lorrera.recruit.view.PositionManagementActivity;
import com.lorrera.recruit.view.contract.PositionManagementView;
import com.lorrera.recruit.widget.ConfirmDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Same flow as PositionManagementPresenter, but it requests get_type "2" and reports counts
 * through refreshJobCount.
 */
public class PositionListPresenter {

    private PositionManagementView view;
    private Activity activity;
    /**
     * Accumulates jobs across pages; it is cleared only by clearJobs or when a page number of 1 or
     * less is loaded.
     */
    private List<JSONObject> jobList = new ArrayList<>();

    /**
     * Reused by every loadJobs call; all five keys are overwritten each time, so no value from an
     * earlier request survives.
     */
    private HashMap<String, String> params = new HashMap<>();

    /**
     * Only a PositionManagementActivity host supplies an account id; any other host sends an empty
     * search_account_id.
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

    public void removeSelectedJob() {
        // Reads the index stored statically by markJobToDelete, so it must be called after that
        // and before another mark overwrites it.
        int position = UrlConfig.selectedIndex;
        // A negative index means nothing is marked, so no removal happens, but the index is still
        // reset below.
        if (position >= 0) {
            jobList.remove(position);
            view.refreshJobs(jobList);
            ((PositionManagementActivity) activity).refreshJobCount();
            if (jobList.size() == 0) {
                view.showStatus(3, "暂无信息");
            }
        }
        // Reset so a second call cannot remove another job at the same index.
        UrlConfig.selectedIndex = -1;
    }


    public boolean hasJobs() {
        return jobList.size() > 0;
    }


    public void confirmDeleteJob(final String jobId, final int position, String jobName) {
            // The job name is placed inside a coloured font tag, and Html.fromHtml turns the
            // markup into styled text for the dialog.
            Spanned spanned = Html.fromHtml("您是否要删除<font color=#4e74d9>『" + jobName+"』</font>职位，删除后该职位无法恢复");
            ConfirmDialog dialog = new ConfirmDialog(activity, spanned, 2);
            dialog.setButtonTexts("删除", "取消");
            dialog.show();
            dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public void onConfirm() {
                    view.showLoading("删除职位中...");
                    // The job id is appended straight onto the endpoint string, and no parameter
                    // map is sent.
                    NetWorkRequestUtils.request(activity, "delete_job&job_id="+jobId, null, new NetWorkRequestUtils.ResponseCallback() {

                        @Override
                        public void onResponse(String response) {
                            try {
                                view.hideLoading();
                                JSONObject json = new JSONObject(response);
                                // optBoolean yields false when "success" is missing, so such a
                                // reply is handled as a failure and its "msg" is toasted.
                                if (json.optBoolean("success")) {
                                    ToastUtils.show("删除职位成功");
                                    // Removes by the position given when the dialog opened; if the
                                    // list was reloaded in between, that index may point at
                                    // another job.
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

                @Override
                public void onCancel() {
                }
            });

    }




    public void attach(Activity activity, PositionManagementView view) {
        this.activity = activity;
        this.view = view;
    }


    public void loadJobs() {
        // The page number comes from the view, and the page size is fixed at 15.
        params.put("page_pageno", "" + view.getPageNo());
        params.put("page_pagesize", "15");
        params.put("updateflag", view.getUpdateFlag());
        params.put("get_type", "2");
        params.put("search_account_id", getSearchAccountId());

        NetWorkRequestUtils.request(activity, "get_jobs", params, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    // The list is cleared before parsing when the page is 1 or less, so a refresh
                    // replaces the list; a failed first-page load therefore leaves it empty.
                    if (view.getPageNo() <= 1) {
                        jobList.clear();
                    }

                    JSONObject json = new JSONObject(response);
                    // getBoolean throws when "success" is missing, which sends control to the
                    // catch block with an empty message.
                    if (json.getBoolean("success")) {
                        boolean isNextPage = json.optJSONObject("page").optBoolean("page_isnextpage");
                        if (view.getPageNo() == 1) {
                            view.setRefreshTime(json.optString("time"));
                        }
                        JSONObject data = json.optJSONObject("data");
                        // The "last_refresh_time" value is passed as the header's second argument;
                        // the three count fields follow in pub, not-pass, stop order.
                        String selectedTabName = data.optString("last_refresh_time");
                        String pubIndex = data.optString("pub_count");
                        String stopIndex = data.optString("stop_count");
                        String waitIndex = data.optString("not_pass_count");
                        String service_type = data.optString("service_type");
                        JSONArray select_account_list = data.optJSONArray("select_account_list");
                        String select_account_name = data.optString("select_account_name");

                        ((PositionManagementActivity) activity).updateHeader(service_type, selectedTabName, pubIndex, waitIndex, stopIndex, select_account_list, select_account_name);
                        JSONArray list = data.optJSONArray("job_list");
                        // Appends this page to what is already held; loading page 2 with 15 items
                        // after a 15-item page 1 leaves 30 entries.
                        for (int i = 0, size = list.length(); i < size; i++) {
                            jobList.add(list.optJSONObject(i));
                        }

                        // Reports this page's item count, not the total, together with the
                        // next-page flag.
                        view.setPageInfo(list.length(), isNextPage);
                        // Status 2 when any job is held, otherwise 3 with the empty-list message.
                        view.showStatus(jobList.size() > 0 ? 2 : 3, "暂无信息");
                    } else {
                        view.showStatus(3, json.optString("msg"));
                    }
                } catch (Exception e) {
                    view.showStatus(3, "");
                    e.getLocalizedMessage();
                } finally {
                    // Runs on success, server failure and exception alike, so the view always
                    // redraws from the current list.
                    view.refreshJobs(jobList);
                }
            }
        });
    }



    /**
     * Saves the position statically for removeSelectedJob before the view shows its confirmation.
     */
    public void markJobToDelete(String jobId, int position) {
        UrlConfig.selectedIndex = position;
        view.showDeleteConfirm(jobId);
    }

}
