/*
 * Drives an invite list screen: it fetches pages of invites from the server, keeps them as JSON
 * objects in memory, and pushes them to the InviteListView after each change. attach must run
 * first, because it supplies the activity, view and picker that the other methods use. Status
 * changes arrive through updateStatuses or through the result picker opened by onStatusClick,
 * whose StatusCallback and CancelReasonCallback call back into submitAuditionResult. Deletions and
 * result updates are sent to the server and, on success, applied to the cached invites before the
 * list is refreshed.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorrera.recruit.utils.DelayDayOptions;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.PickerHelper;
import com.app.huibo.utils.ToastUtils;
import com.lorrera.recruit.view.contract.InviteListView;
import com.lorrera.recruit.widget.ConfirmDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class InviteListPresenter {

    /**
     * Package-visible so StatusCallback can open the follow-up reason picker; it is created in
     * attach and is null until then.
     */
    PickerHelper picker = null;
    private InviteListView view;
    private Activity activity;
    /**
     * Raw invite objects in display order; updates change these objects in place, and each change
     * is followed by view.refreshList.
     */
    private List<JSONObject> invites = new ArrayList<>();
    /**
     * Built alongside invites during loading, with one map per item holding the source tag, resume
     * id and invite id; getResumeMaps hands out this same list instance.
     */
    private ArrayList<HashMap<String, String>> resumeMaps = new ArrayList<>();
    /**
     * Set from a first-page response and kept for later loads once it is non-empty.
     */
    private String defaultJobName = "";

    public void attach(Activity activity, InviteListView view) {
        this.activity = activity;
        this.view = view;
        picker = new PickerHelper(activity);
    }

    public ArrayList<HashMap<String, String>> getResumeMaps() {
        return resumeMaps;
    }

    public String getDefaultJobName() {
        return defaultJobName;
    }

    /**
     * Adds paging fields to the caller's map, so the map is changed by this call, and requests one
     * page of 15. A null map sends no request.
     */
    public void loadInviteList(HashMap<String, String> params) {
        if (params == null)
            return;
        params.put("page_pageno", view.getPageNo() + "");
        params.put("page_pagesize", "15");
        params.put("updateflag", view.getUpdateFlag());

        NetWorkRequestUtils.request(activity, "get_invite_list", params, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {

                    // A page number of 1 or below replaces the cached lists; this runs before
                    // success is checked, so a failed first-page load still empties them.
                    if (view.getPageNo() <= 1) {
                        invites.clear();
                        resumeMaps.clear();
                    }

                    JSONObject resp = new JSONObject(response);
                    if (resp.getBoolean("success")) {
                        JSONObject page = resp.optJSONObject("page");
                        // A missing page or data object, or a missing list, throws inside the try
                        // and lands in the catch with state 3 and an empty message.
                        boolean isNext = page.optBoolean("page_isnextpage");
                        JSONObject data = resp.getJSONObject("data");

                        if (view.getPageNo() == 1) {
                            view.setTime(resp.optString("time"));
                            // optString gives an empty string when the key is absent, so later
                            // first-page loads keep trying to fill the name until one arrives.
                            if (TextUtils.isEmpty(defaultJobName))
                                defaultJobName = data.optString("default_select_job_name");
                        }

                        JSONArray list = data.optJSONArray("list");
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject item = list.optJSONObject(i);
                            invites.add(item);
                            // Example: an item with resume_id 7 and invite_id 12 yields
                            // {resume_src=invite, resume_id=7, invite_id=12}, at the same index as
                            // the item in invites.
                            HashMap<String, String> map = new HashMap<>();
                            map.put("resume_src", "invite");
                            map.put("resume_id", item.optString("resume_id"));
                            map.put("invite_id", item.optString("invite_id"));
                            resumeMaps.add(map);
                        }
                        view.onPageLoaded(list.length(), isNext);
                        // State 2 when any invites are cached after this page, otherwise state 3
                        // with the empty-list message.
                        view.showState(invites.size() > 0 ? 2 : 3, "暂无信息");
                    } else {
                        view.showState(3, resp.optString("msg"));
                    }

                } catch (Exception e) {
                    view.showState(3, "");
                    e.getLocalizedMessage();
                } finally {
                    // Runs after success, server failure and parse errors alike, so the view
                    // always receives the current list.
                    view.refreshList(invites);
                }
            }
        });
    }

    /**
     * Keys are resume ids and values are new status strings. For each key only the first invite
     * with that resume_id changes: the value "-1" removes it, and any other value replaces its
     * status. Example: {"7":"-1"} drops the invite for resume 7, and {"7":"4"} sets its status to
     * "4". A null or empty map does nothing, not even a refresh.
     */
    public void updateStatuses(HashMap<String, String> updateFlags) {
        try {
            if (updateFlags != null && updateFlags.size() > 0) {
                for (Map.Entry<String, String> stringEntry : updateFlags.entrySet()) {
                    String key = stringEntry.getKey();
                    String value = stringEntry.getValue();
                    JSONObject invite;
                    for (int j = 0; j < invites.size(); j++) {
                        invite = invites.get(j);
                        if (invite.optString("resume_id").equals(key)) {
                            if (value.equals("-1")) {
                                invites.remove(j);
                            } else {
                                invite.put("status", value);
                            }
                            // The break ends the scan right after a removal, so later items whose
                            // indexes have shifted are never read with a stale j.
                            break;
                        }
                    }
                }
                view.refreshList(invites);
                if (invites.size() == 0) {
                    view.showState(3, "暂无信息");
                }
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * Status "9" gets a dialog that offers only deletion of the invite, not a result. Any other
     * status opens the result picker anchored at anchorView and handled by StatusCallback. A null
     * status throws.
     */
    public void onStatusClick(View anchorView, final String inviteId, String status, final int position) {
        if (status.equals("9")) {
            final ConfirmDialog dialog = new ConfirmDialog(activity, "对方已放弃,不能设置面试结果", 2);
            dialog.setButtonTexts("删除", "取消");
            dialog.show();
            dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public void onConfirm() {
                    deleteInvite(inviteId, position);
                }

                @Override
                public void onCancel() {

                }
            });
        } else
            picker.showSinglePicker("面试结果", DelayDayOptions.RESULT_OPTIONS, anchorView, new StatusCallback(InviteListPresenter.this, anchorView, inviteId));
    }

    /**
     * The id and type travel in the action string, with no parameter map. On success the item is
     * removed by position, so position must still be the invite's index in invites when the
     * response arrives.
     */
    public void deleteInvite(final String id, final int position) {
        view.showLoading("删除中...");
        NetWorkRequestUtils.request(activity, "delete_resume" + "&id=" + id + "&type=invite", null, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    view.hideLoading();
                    JSONObject result = new JSONObject(response);
                    if (result.optBoolean("success")) {
                        ToastUtils.show("删除成功");
                        invites.remove(position);
                        view.refreshList(invites);
                        if (invites.size() == 0) {
                            view.showState(3, "暂无信息");
                        }
                    } else
                        ToastUtils.show(result.optString("msg"));
                } catch (Exception e) {
                    view.hideLoading();
                    ToastUtils.show("删除失败");
                    e.getLocalizedMessage();
                }
            }
        });
    }

    /**
     * value is the result picker index and is sent as value + 1; cancelType is the reason picker
     * index, sent as cancelType + 1 and only when value is 2. Example: index 2 with reason 1 sends
     * value=3 and cancel_type=2 and, on success, shows the warning.
     */
    final void submitAuditionResult(final String id, final int value, final int cancelType) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("value", String.valueOf(value + 1));
        if (value == 2) {
            params.put("cancel_type", String.valueOf(cancelType + 1));
        }
        view.showLoading("设置面试结果...");
        NetWorkRequestUtils.request(activity, "set_audition_result", params, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                JSONObject jsonObject;
                try {
                    view.hideLoading();
                    jsonObject = new JSONObject(response);
                    if (jsonObject.optBoolean("success")) {

                        // Only reason index 1 triggers the warning; the -1 passed by
                        // StatusCallback never does.
                        if (cancelType == 1) {
                            view.showWarning("已警告该求职者，后续爽约会影响其求职成功率");
                        }
                        ToastUtils.show("设置面试结果成功");
                        for (int i = 0; i < invites.size(); i++) {
                            JSONObject object = invites.get(i);
                            // Matches on the invite's id field and stores the status as the number
                            // value + 1, while updateStatuses stores strings; only the first match
                            // changes.
                            if (object.optString("id").equals(id)) {
                                object.put("status", value + 1);
                                break;
                            }
                        }
                        view.refreshList(invites);
                    } else
                        ToastUtils.show(jsonObject.optString("msg"));
                } catch (Exception e) {
                    view.hideLoading();
                    ToastUtils.show("设置面试结果失败");
                    e.getLocalizedMessage();
                }
            }
        });

    }

    public void showStatusPicker(TextView tView, PickerHelper.ConfirmListener listener) {
        picker.showPickerWithConfirm("状态", DelayDayOptions.STATUS_OPTIONS, tView, listener);
    }

    /**
     * demandTypeId "1" selects TIME_OPTIONS_A, any other value selects TIME_OPTIONS_B, and a null
     * id throws.
     */
    public void showInterviewTimePicker(TextView tView, PickerHelper.ConfirmListener listener, String demandTypeId) {
        String[] options;
        if (demandTypeId.equals("1"))
            options = DelayDayOptions.TIME_OPTIONS_A;
        else
            options = DelayDayOptions.TIME_OPTIONS_B;
        picker.showPickerWithConfirm("面试时间", options, tView, listener);
    }

    public void dialPhone(String phone) {
        if (!TextUtils.isEmpty(phone)) {
            // ACTION_DIAL only opens the dialer with the number filled in and places no call; a
            // null or empty number shows a toast instead.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
            activity.startActivity(intent);
        } else
            ToastUtils.show("暂无联系方式");
    }
}
