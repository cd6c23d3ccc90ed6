/*
 * Drives a job list screen for a JobListView. attach stores the activity and view and creates the
 * PickerHelper, and must run before any other call. loadJobs fills the shared jobs list from
 * "get_jobs" pages and pushes header counts to PositionManagementActivity and prices and paging to
 * the view. The actions (delay, stop or refuse, top and urgent marking) edit that same list in
 * place and then call updateJobs. setQuality runs a server-driven dialog loop through
 * QualityListener and QualityButtonListener that can issue setQuality again.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;

import com.lorrera.recruit.utils.CommonUtils;
import com.lorrera.recruit.utils.DelayDayOptions;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.PickerHelper;
import com.app.huibo.utils.ToastUtils;
import com.lorrera.recruit.utils.UrlConfig;
import com.lorrera.recruit.utils.UserSession;
import com.lorrera.recruit.view.MainActivity;
import com.lorrera.recruit.view.PositionManagementActivity;
import com.lorrera.recruit.view.ViewContracts;
import com.lorrera.recruit.view.X5WebViewActivity;
import com.lorrera.recruit.widget.ConfirmDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobManagePresenter {

    /**
     * Package-private so the static nested listeners can reach them through their presenter
     * reference.
     */
    ViewContracts.JobListView jobView;
    Activity activity;
    /**
     * Holds the response JSONObjects themselves: the update methods mutate them, and getJobs
     * returns this same list.
     */
    private List<JSONObject> jobs = new ArrayList<>();

    private HashMap<String, String> requestParams = new HashMap<>();
    private PickerHelper popupPicker;

    public void clearJobs() {
        jobs.clear();
    }

    /**
     * Any other activity type yields "", which loadJobs then sends as search_account_id.
     */
    private String getAccountId() {
        if (activity instanceof PositionManagementActivity) {
            return ((PositionManagementActivity) activity).getAccountId();
        }
        return "";
    }

    /**
     * An empty jobId returns silently. A count that is empty or exactly "0" shows a one-button
     * notice whose text depends on type 1; otherwise MainActivity opens for the job. For example,
     * type 2 with count "5" adds the filter extras "未读" and "2", while type 1 with count "5" sends
     * them empty.
     */
    public void openResumes(String resumeCount, String jobId, String jobName, int type) {
        if (TextUtils.isEmpty(jobId)) {
            return;
        }
        boolean resumeCountInvalid = TextUtils.isEmpty(resumeCount) || resumeCount.equals("0");
        String tips = "当前职位没有未处理的简历";
        if (type == 1) {
            tips = "当前职位没有待回复的简历";
        }

        if (resumeCountInvalid) {
            new ConfirmDialog(activity, tips, 1).show();
        } else {
            Intent intent = new Intent(activity, MainActivity.class);
            // CLEAR_TOP makes an existing MainActivity in the task receive this intent, and the
            // activities above it are finished.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("job_id", jobId);
            intent.putExtra("job_name", jobName);
            intent.putExtra("state_name", type == 2 ? "未读" : "");
            intent.putExtra("state_code", type == 2 ? "2" : "");
            activity.startActivity(intent);
        }
    }

    public boolean hasJobs() {
        return jobs.size() > 0;
    }

    /**
     * The job id and day are appended to the action string, not put in a params map. For example,
     * job "88" and day "7" give "delay_job&job_id=88&delay_day=7".
     */
    private void delayJob(String jobId, String day) {
        jobView.showProgress("延期中...");
        NetWorkRequestUtils.request(activity, "delay_job&job_id=" + jobId + "&delay_day=" + day, null, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String msg) {
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    // Progress is hidden once the reply parses; the catch hides it when parsing
                    // fails.
                    jobView.hideProgress();
                    if (jsonObject.optBoolean("success")) {
                        ToastUtils.show("设置职位延期成功");
                        JSONObject content = jsonObject.optJSONObject("data");
                        // The new end time is written into the local job object instead of
                        // reloading the list.
                        updateEndTime(jobId, content.optString("end_time_name"));
                    } else {
                        ToastUtils.show(jsonObject.optString("msg"));
                    }
                } catch (Exception e) {
                    jobView.hideProgress();
                    ToastUtils.show("延期失败...");
                    e.getLocalizedMessage();
                }
            }
        });
    }

    /**
     * popupPicker exists only after attach. An empty pick sends no request.
     */
    public void showDelayPicker(String jobId, View v) {
        popupPicker.showSinglePicker("延期", DelayDayOptions.options, v, new PickerHelper.ItemPickListener() {
            @Override
            public void onItemPicked(String data, int index) {
                if (!TextUtils.isEmpty(data)) {
                    delayJob(jobId, data);
                }
            }
        });
    }

    /**
     * The url decides the parameters: "stop_job" sends job_id, "refuse_apply_job" sends job_ids
     * plus is_stop=1, and any other url sends an empty map.
     */
    private void stopOrRefuseJob(String url, String jobId, int position) {
        HashMap<String, String> params = new HashMap<>();
        params.clear();
        if (url.equals("stop_job")) {
            params.put("job_id", jobId);
        } else if (url.equals("refuse_apply_job")) {
            params.put("job_ids", jobId);
            params.put("is_stop", "1");
        }
        jobView.showProgress("职位停招...");
        NetWorkRequestUtils.request(activity, url, params, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String msg) {
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    jobView.hideProgress();
                    if (jsonObject.optBoolean("success")) {
                        ToastUtils.show("职位停招成功");
                        // The row is removed by the index captured when stopJob was called, so the
                        // list must not have been reloaded in the meantime. An out-of-range index
                        // throws into the catch, which shows the failure toast.
                        jobs.remove(position);
                        jobView.updateJobs(jobs);
                        ((PositionManagementActivity) activity).refreshJobCount();
                        // Once the last job is removed, the view switches to state 3.
                        if(jobs.size()==0){
                            jobView.showState(3,"暂无信息");
                        }
                    } else {
                        ToastUtils.show(jsonObject.optString("msg"));
                    }
                } catch (Exception e) {
                    jobView.hideProgress();
                    ToastUtils.show("职位停招失败...");
                    e.getLocalizedMessage();
                }

            }
        });
    }

    /**
     * Only the first job with a matching job_id is changed. updateJobs still runs when nothing
     * matched, and a JSONException from put is caught.
     */
    private void updateEndTime(String jobId, String endTimeMame) {
        try {
            if (TextUtils.isEmpty(jobId)) {
                return;
            }
            for (int i = 0; i < jobs.size(); i++) {
                JSONObject tempjob = jobs.get(i);
                if (tempjob.optString("job_id").equals(jobId)) {
                    tempjob.put("end_time_name", endTimeMame);
                    break;
                }
            }
            jobView.updateJobs(jobs);
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * count goes through Integer.valueOf, so a null or non-numeric value throws to the caller
     * before any dialog appears. For example, count "3", commitDays "7" and showCommitDialog true
     * show the commitment notice, and confirming sends "refuse_apply_job". With count "0", the
     * plain notice leads to "stop_job".
     */
    public void stopJob(String jobId, boolean showCommitDialog, String commitDays, String count, int position) {
        boolean resumeCountValid = Integer.valueOf(count).intValue() > 0;
        if (resumeCountValid && showCommitDialog) {
            String dialogTip = "该职位设置了<font color=#4e74d9>『" + commitDays + "日回复承诺』</font>，还需要回复" + count + "份简历才能停止招聘，回绝的简历，可以在不合适的简历中进行查看";
            // Html.fromHtml turns the font tag into a coloured span for the dialog text.
            Spanned msg = Html.fromHtml(dialogTip);
            ConfirmDialog confidlg = new ConfirmDialog(activity, msg, 2);
            confidlg.setButtonTexts("回绝并停招", "取消");
            confidlg.show();
            confidlg.setListener(new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public void onConfirm() {
                    stopOrRefuseJob("refuse_apply_job", jobId, position);
                }

                @Override
                public void onCancel() {
                }
            });
        } else {
            ConfirmDialog confidlg = new ConfirmDialog(activity, "关闭(停止招聘)后,该职位不再被求职者看到，确定关闭吗？", 2);
            confidlg.show();
            confidlg.setListener(new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public void onConfirm() {
                    stopOrRefuseJob("stop_job", jobId, position);
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }

    /**
     * trim is parsed as a JSON array, and only a non-empty array sets top_list and is_top on the
     * first matching job. "[]" or unparsable text leaves the job unchanged, but updateJobs still
     * runs unless either argument was empty.
     */
    public void setTopList(String jobId, String trim) {
        if (TextUtils.isEmpty(jobId) || TextUtils.isEmpty(trim)) {
            return;
        }
        for (int i = 0; i < jobs.size(); i++) {
            JSONObject temp = jobs.get(i);
            if (!temp.optString("job_id").equals(jobId)) {
                continue;
            }
            try {
                JSONArray arr = new JSONArray(trim);
                if (arr.length() > 0) {
                    temp.put("top_list", arr);
                    temp.put("is_top", "1");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            break;
        }
        jobView.updateJobs(jobs);
    }

    /**
     * Marks only the first matching job, then redraws the list; empty arguments return before
     * anything changes.
     */
    public void setUrgentEndTime(String jobId, String urgentTime) {
        try {
            if (TextUtils.isEmpty(jobId) || TextUtils.isEmpty(urgentTime)) {
                return;
            }
            for (int i = 0; i < jobs.size(); i++) {
                JSONObject temp = jobs.get(i);
                if (temp.optString("job_id").equals(jobId)) {
                    temp.put("ugent_end_time", urgentTime);
                    temp.put("is_ugent", "1");
                    break;
                }
            }
            jobView.updateJobs(jobs);
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * unset selects type "del", otherwise "add". The listener carries unset and the callback, so a
     * follow-up request from the dialog repeats the same direction.
     */
    public void setQuality(String jobId, boolean unset, String buttonCode, final ResultCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("job_id", jobId);
        params.put("type", unset ? "del" : "add");
        params.put("button_code", buttonCode);
        jobView.showProgress(unset ? "取消中..." : "设置中...");
        NetWorkRequestUtils.request(activity, "set_job_quality", params, new QualityListener(this, callback, unset));
    }

    /**
     * Static nested class that keeps an explicit presenter reference to reach its activity and
     * view.
     */
    static class QualityListener implements NetWorkRequestUtils.ResponseCallback {
        final JobManagePresenter presenter;
        final ResultCallback callback;
        final boolean unset;

        QualityListener(JobManagePresenter presenter, ResultCallback callback, boolean unset) {
            this.presenter = presenter;
            this.callback = callback;
            this.unset = unset;
        }

        @Override
        public void onResponse(String msg) {
            try {
                JSONObject jsonObject = new JSONObject(msg);
                if (jsonObject.optBoolean("success")) {
                    JSONObject content = jsonObject.optJSONObject("data");
                    JSONArray buttons = content.optJSONArray("button_info");
                    String newMsg = jsonObject.optString("msg");
                    // With no button list, the reply message is shown only as a toast.
                    if (buttons == null || buttons.length() <= 0) {
                        ToastUtils.show(jsonObject.optString("msg"));
                    } else {
                        JSONObject job0 = buttons.optJSONObject(0);
                        String buttonCode = job0.optString("button_code");
                        // Code "-1" or "-2" with a non-null callback shows a one-button notice,
                        // reports the code and returns; the finally still hides progress. With a
                        // null callback these codes fall through to the button dialog.
                        if (("-1".equals(buttonCode) || "-2".equals(buttonCode)) && callback != null) {
                            new ConfirmDialog(presenter.activity, newMsg, 1).show();
                            callback.onResult(buttonCode);
                            return;
                        }
                        // The dialog gets as many buttons as the reply lists. The second label is
                        // "" when there is only one.
                        ConfirmDialog dialog = new ConfirmDialog(presenter.activity, jsonObject.optString("msg"), buttons.length());
                        dialog.setButtonTexts(
                                job0.optString("button_name"),
                                buttons.length() > 1 ? buttons.optJSONObject(1).optString("button_name") : "");
                        // The listener is bound only to the first button's code and JSON object.
                        dialog.setListener(new QualityButtonListener(this, buttonCode, job0));
                        dialog.show();
                    }
                } else {
                    ToastUtils.show(jsonObject.optString("msg"));
                }
            } catch (Exception e) {
                e.getLocalizedMessage();
            } finally {
                // Runs on every path, including the early return and parse failures, so progress
                // never stays shown after a reply.
                presenter.jobView.hideProgress();
            }
        }
    }

    /**
     * Handles confirm on the quality dialog by code. "2" opens the base url plus "callus" in
     * X5WebViewActivity, and "1" or "-2" call setQuality again. Any other code does nothing.
     */
    static class QualityButtonListener implements ConfirmDialog.ConfirmDialogListener {
        final QualityListener listener;
        final String code;
        final JSONObject button;

        QualityButtonListener(QualityListener listener, String code, JSONObject button) {
            this.listener = listener;
            this.code = code;
            this.button = button;
        }

        @Override
        public void onConfirm() {
            if ("2".equals(code)) {
                Activity activity = listener.presenter.activity;
                String url = UrlConfig.getBaseUrl() + "callus";
                CommonUtils.startActivityWithExtra(activity, X5WebViewActivity.class, "url", url);
            } else if ("1".equals(code) || "-2".equals(code)) {
                // The job id comes from the button object, not from the original request, and the
                // same unset and callback are reused.
                listener.presenter.setQuality(button.optString("job_id"), listener.unset, code, listener.callback);
            }
        }

        @Override
        public void onCancel() {

        }
    }

    /**
     * Must run before the other methods; the picker is bound to this activity.
     */
    public void attach(Activity activity, ViewContracts.JobListView jobView) {
        this.activity = activity;
        this.jobView = jobView;
        this.popupPicker = new PickerHelper(activity);
    }

    public List<JSONObject> getJobs() {
        return jobs;
    }

    /**
     * Every call overwrites the five keys in the shared map, including updateflag from the view
     * and the account id.
     */
    public void loadJobs() {
        requestParams.put("page_pageno", jobView.getPageNo() + "");
        requestParams.put("page_pagesize", "15");
        requestParams.put("updateflag", jobView.getUpdateFlag());
        requestParams.put("get_type", "0");
        requestParams.put("search_account_id", getAccountId());
        NetWorkRequestUtils.request(activity, "get_jobs", requestParams, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String msg) {
                try {
                    // The list is cleared before parsing, so a failed first page still ends with
                    // an empty list in the finally.
                    if (jobView.getPageNo() <= 1) {
                        jobs.clear();
                    }
                    JSONObject jsonObject = new JSONObject(msg);
                    JSONArray jobList;
                    if (jsonObject.optBoolean("success")) {
                        JSONObject pageInfo = jsonObject.optJSONObject("page");
                        boolean isNextPage = pageInfo.optBoolean("page_isnextpage");
                        if (jobView.getPageNo() == 1) {
                            // The refresh time here comes from the top-level "time", not from the
                            // page object.
                            jobView.setRefreshTime(jsonObject.optString("time"));
                        }

                        JSONObject content = jsonObject.optJSONObject("data");
                        String lastRefreshTime = content.optString("last_refresh_time");
                        String job_pub_count = content.optString("pub_count");
                        String job_stop_count = content.optString("stop_count");
                        String job_not_pass_count = content.optString("not_pass_count");
                        ((PositionManagementActivity) activity).updateHeader(content.optString("service_type"), lastRefreshTime, job_pub_count, job_not_pass_count, job_stop_count, content.optJSONArray("select_account_list"), content.optString("select_account_name"));


                        jobList = content.optJSONArray("job_list");

                        for (int i = 0; i < jobList.length(); i++) {
                            jobs.add(jobList.optJSONObject(i));
                        }

                        // Sets the flag only to true; an empty result leaves the stored value as
                        // it was.
                        if (jobs.size() > 0) {
                            UserSession.setHasJob(true);
                        }

                        //更新价格
                        String top_price = content.optString("top_price");
                        String top_day = content.optString("top_day");
                        String urgent_price = content.optString("urgent_price");
                        // A missing urgent_days array makes toString throw, and the catch shows
                        // state 3. By then the header has been updated and the page's jobs already
                        // added.
                        String urgent_days = content.optJSONArray("urgent_days").toString();
                        jobView.setPriceInfo(top_price, top_day, urgent_price, urgent_days);

                        // setPaging receives this page's size, not the total held in jobs.
                        jobView.setPaging(jobList.length(), isNextPage);
                        jobView.setRefreshPermission(content.optString("can_refresh_all"),
                                content.optString("service_type"));

                        // State 2 when any job is held, 3 otherwise; both cases pass the same
                        // message.
                        int state = jobs.size() > 0 ? 2 : 3;
                        jobView.showState(state, "暂无信息");
                    } else {
                        jobView.showState(3, jsonObject.optString("msg"));
                    }
                } catch (Exception e) {
                    jobView.showState(3, "");
                    e.getLocalizedMessage();
                } finally {
                    // The whole list is pushed to the view after every reply, successful or not.
                    jobView.updateJobs(jobs);
                }
            }
        });
    }

    /**
     * QualityListener calls it with "-1" or "-2" after showing its notice.
     */
    public interface ResultCallback {
        void onResult(String buttonCode);
    }
}
