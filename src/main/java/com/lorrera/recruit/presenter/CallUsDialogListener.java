/*
 * Confirm handler for the dialog ResumeDownloadCallback shows on a "-7" answer. Confirming opens
 * X5WebViewActivity at the base URL plus "callus", using the activity held by the callback's
 * presenter. Cancel does nothing.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;

import com.lorrera.recruit.utils.CommonUtils;
import com.lorrera.recruit.utils.UrlConfig;
import com.lorrera.recruit.view.X5WebViewActivity;
import com.lorrera.recruit.widget.ConfirmDialog;

/**
 * 联系客服对话框的确认/取消回调。
 */
class CallUsDialogListener implements ConfirmDialog.ConfirmDialogListener {
    final ResumeDownloadCallback callback;

    CallUsDialogListener(ResumeDownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onConfirm() {
        Activity act = callback.presenter.activity;
        String url = UrlConfig.getBaseUrl();
        CommonUtils.startActivityWithExtra(act, X5WebViewActivity.class, "url", url + "callus");
    }

    @Override
    public void onCancel() {
    }
}
