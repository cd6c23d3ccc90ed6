package com.lorrera.recruit.utils;

import com.lorrera.recruit.widget.ConfirmDialog;
import com.yanzhenjie.permission.d_2;
import com.yanzhenjie.permission.h;

class RationaleButtonListener implements ConfirmDialog.ConfirmDialogListener {
    final RationaleListener listener;
    final h request;

    RationaleButtonListener(RationaleListener listener, h request) {
        this.listener = listener;
        this.request = request;
    }

    @Override
    public void onPositive() {
        request.b();
    }

    @Override
    public void onNegative() {
        // This is a reference comparison: it matches only the d_2.e array object itself, which
        // requestPermission passes for 1795. Cancel then ends the process instead of cancelling
        // the request.
        if (listener.permissions == d_2.e) {
            //没有存储权限直接关闭应用
            listener.activity.finish();
            System.exit(0);
        } else {
            request.cancel();
        }
    }
}
