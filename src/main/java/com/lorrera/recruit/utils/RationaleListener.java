package com.lorrera.recruit.utils;

import android.app.Activity;

import com.lorrera.recruit.widget.ConfirmDialog;
import com.yanzhenjie.permission.h;
import com.yanzhenjie.permission.i;

class RationaleListener implements i {
    final Activity activity;
    final String message;
    final String[] permissions;

    RationaleListener(PermissionHelper helper, Activity activity, String message, String[] permissions) {
        this.activity = activity;
        this.message = message;
        this.permissions = permissions;
    }

    /**
     * Shown before the system request. The dialog's buttons go to RationaleButtonListener, which
     * reads this listener's permissions and activity.
     */
    @Override
    public void a(int requestCode, final h request) {
        ConfirmDialog confirmDialog = new ConfirmDialog(activity, message, 2);
        confirmDialog.setButtonTexts("同意", "取消");
        confirmDialog.show();
        confirmDialog.setAutoDismiss(true);
        confirmDialog.setConfirmListener(new RationaleButtonListener(this, request));
    }
}
