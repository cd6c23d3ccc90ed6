package com.lorrera.recruit.utils;

import com.lorrera.recruit.widget.ConfirmDialog;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.Rationale;

class RationaleButtonListener implements ConfirmDialog.ConfirmDialogListener {
    final RationaleListener listener;
    final Rationale request;

    RationaleButtonListener(RationaleListener listener, Rationale request) {
        this.listener = listener;
        this.request = request;
    }

    @Override
    public void onConfirm() {
        request.resume();
    }

    @Override
    public void onCancel() {
        // This is a reference comparison: it matches only the Permission.STORAGE array object itself, which
        // requestPermission passes for 1795. Cancel then ends the process instead of cancelling
        // the request.
        if (listener.permissions == Permission.STORAGE) {
            //没有存储权限直接关闭应用
            listener.activity.finish();
            System.exit(0);
        } else {
            request.cancel();
        }
    }
}
