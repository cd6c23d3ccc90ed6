/*
 * Shows the permission rationale message in a two-button confirm dialog whenever AndPermission
 * asks for one. The buttons are handled by RationaleButtonListener, which reads this object's
 * activity and permissions array: confirm resumes the request, and cancel either cancels it or,
 * for the storage array, exits the app.
 */
package com.lorrera.recruit.utils;

import android.app.Activity;

import com.lorrera.recruit.widget.ConfirmDialog;
import com.yanzhenjie.permission.Rationale;

class RationaleListener implements com.yanzhenjie.permission.RationaleListener {
    final Activity activity;
    final String message;
    final String[] permissions;

    RationaleListener(PermissionHelper helper, Activity activity, String message, String[] permissions) {
        this.activity = activity;
        this.message = message;
        this.permissions = permissions;
    }

    @Override
    public void showRequestPermissionRationale(int requestCode, final Rationale request) {
        ConfirmDialog confirmDialog = new ConfirmDialog(activity, message, 2);
        confirmDialog.setButtonTexts("同意", "取消");
        confirmDialog.show();
        confirmDialog.setAutoDismiss(true);
        confirmDialog.setListener(new RationaleButtonListener(this, request));
    }
}
