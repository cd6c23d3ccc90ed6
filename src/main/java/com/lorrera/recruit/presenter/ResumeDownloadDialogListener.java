/*
 * Confirm handler for the dialog shown after a "check" download pass. With no server buttons,
 * confirm just closes the dialog. Otherwise it opens the recharge page when the check demanded a
 * charge, or starts the "download" pass for the same resume and follow-up through the presenter.
 * Cancel does nothing.
 */
package com.lorrera.recruit.presenter;

import com.lorrera.recruit.utils.CommonUtils;
import com.lorrera.recruit.view.RechargeActivity;
import com.lorrera.recruit.widget.ConfirmDialog;

import org.json.JSONArray;

/**
 * 确认按钮被点击时的处理。
 */
class ResumeDownloadDialogListener implements ConfirmDialog.ConfirmDialogListener {
    final ResumeDownloadCallback callback;
    final JSONArray buttonInfo;
    final ConfirmDialog dialog;
    final boolean isChargeRequired;

    ResumeDownloadDialogListener(ResumeDownloadCallback callback, JSONArray buttonInfo, ConfirmDialog dialog, boolean isChargeRequired) {
        this.callback = callback;
        this.buttonInfo = buttonInfo;
        this.dialog = dialog;
        this.isChargeRequired = isChargeRequired;
    }

    @Override
    public void onConfirm() {
        // An empty button array means the dialog only gives information.
        if (buttonInfo.length() == 0) {
            dialog.dismiss();
        } else {
            if (isChargeRequired) {
                CommonUtils.startActivity(callback.presenter.activity, RechargeActivity.class);
            } else {
                callback.presenter.downloadResume(callback.targetResumeId, "download", callback.postProcess);
            }
        }
    }

    @Override
    public void onCancel() {
    }
}
