/*
 * Handles the server answer to a download_resume request for both passes. A "check" pass shows a
 * dialog built from the server's text and buttons, and its listener may start the "download" pass.
 * A download pass stores the phone and the downloaded flag on the presenter, then opens the invite
 * page or dials, depending on postProcess. Failed answers with codes "-7" and "-22" get their own
 * handling, and others go to ErrorDialogUtils. The loading view shown by downloadResume is hidden
 * in every case.
 */
package com.lorrera.recruit.presenter;

import android.content.Intent;
import android.text.TextUtils;

import com.lorrera.recruit.utils.CommonUtils;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.app.huibo.utils.ToastUtils;
import com.lorrera.recruit.utils.UrlConfig;
import com.lorrera.recruit.view.X5WebViewActivity;
import com.lorrera.recruit.widget.ConfirmDialog;
import com.lorrera.recruit.widget.ErrorDialogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 简历下载流程，持有 ChatPresenter 引用。
 * 检查请求 → 确认对话框 → 下载请求 → 后续操作。
 */
class ResumeDownloadCallback implements NetWorkRequestUtils.ResponseCallback {
    final ChatPresenter presenter;
    /**
     * postProcess is "invite" or "phone". The dialog listener passes targetResumeId and
     * postProcess on to the download pass.
     */
    final String downloadType;   final String targetResumeId;final String postProcess;  // "invite"/"phone"

    ResumeDownloadCallback(ChatPresenter presenter, String downloadType, String targetResumeId, String postProcess) {
        this.presenter = presenter;
        this.downloadType = downloadType;
        this.targetResumeId = targetResumeId;
        this.postProcess = postProcess;
    }

    @Override
    public void onResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            if (json.optBoolean("success")) {
                JSONObject data = json.optJSONObject("data");
                if (downloadType.equals("check")) {
                    // Code "113" makes a confirm open the recharge page instead of downloading.
                    boolean isChargeRequired = data.optString("code").equals("113");
                    String msg = data.optString("button_msg");
                    JSONArray buttonArr = data.optJSONArray("button_info");
                    // No dialog appears when button_msg is empty. The dialog's button count is the
                    // array length, and a missing second button gets "" as its text.
                    if (!TextUtils.isEmpty(msg)) {
                        ConfirmDialog confirmDialog = new ConfirmDialog(presenter.activity, msg, buttonArr.length());
                        confirmDialog.setButtonTexts(
                                buttonArr.length() > 0 ? buttonArr.optJSONObject(0).optString("button_name") : "",
                                buttonArr.length() > 1 ? buttonArr.optJSONObject(1).optString("button_name") : "");
                        confirmDialog.show();
                        confirmDialog.setListener(new ResumeDownloadDialogListener(this, buttonArr, confirmDialog, isChargeRequired));
                    }
                } else {
                    ToastUtils.show("简历下载成功");
                    presenter.mobilePhone = data.optString("mobile_phone");
                    // Flag "1" lets requestInvite skip the check next time.
                    presenter.downloadResumeFlag = "1";
                    if ("invite".equals(postProcess)) {
                        Intent intent = new Intent(presenter.activity, X5WebViewActivity.class);
                        // Unlike requestInvite's URL, this one carries no job_id and starts the
                        // page without a request code.
                        intent.putExtra("url", UrlConfig.getBaseUrl() + "invite&resume_id=" + targetResumeId + "&apply_id=" + presenter.applyId);
                        presenter.activity.startActivity(intent);
                    } else {
                        if ("phone".equals(postProcess)) {
                            CommonUtils.callPhone(presenter.activity, presenter.mobilePhone);
                        }
                    }
                }
            } else if ("-7".equals(json.optString("code"))) {
                ConfirmDialog callDialog = new ConfirmDialog(presenter.activity, json.optString("msg"), 2);
                callDialog.setButtonTexts("立即联系", "取消");
                callDialog.setListener(new CallUsDialogListener(this));
                callDialog.show();
            } else if ("-22".equals(json.optString("code"))) {
                // Code "-22" is treated as already downloaded. Only the invite follow-up opens a
                // page here, and the phone follow-up does nothing.
                presenter.downloadResumeFlag = "1";
                if ("invite".equals(postProcess)) {
                    Intent intent = new Intent(presenter.activity, X5WebViewActivity.class);
                    intent.putExtra("url", UrlConfig.getBaseUrl() + "invite&resume_id=" + targetResumeId + "&apply_id=" + presenter.applyId);
                    presenter.activity.startActivity(intent);
                }
            } else {
                ErrorDialogUtils.showError(presenter.activity, json);
            }
        } catch (Exception ex) {
            // Any exception while handling the answer shows a download-failed toast.
            ToastUtils.show("下载简历失败");
            ex.getLocalizedMessage();
        } finally {
            presenter.chatView.hideLoading();
        }
    }
}
