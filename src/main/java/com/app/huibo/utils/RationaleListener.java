/*
 * Shows the dialog AndPermission asks for before re-requesting a permission. Agreeing resumes the
 * request; cancelling stops it, or, for the storage array, finishes the activity and exits the
 * process.
 */
package com.app.huibo.utils;

import android.app.Activity;

import com.app.huibo.widget.ConfirmDialog;
import com.yanzhenjie.permission.Rationale;

class RationaleListener implements com.yanzhenjie.permission.RationaleListener {
    final Activity activity;
    final String message;
    final String[] permissions;


    /**
     * The helper argument is not stored; permissions is kept for the storage check on cancel.
     */
    RationaleListener(PermissionHelper helper, Activity activity, String message, String[] permissions) {
        this.activity = activity;
        this.message = message;
        this.permissions = permissions;
    }

    @Override
    public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
        // The message is the per-code rationale text chosen in dispatchPermissionRequest.
        ConfirmDialog dialog = new ConfirmDialog(activity, this.message, "同意", "取消");
        dialog.setAutoDismiss(true);
        dialog.show();
        dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                rationale.resume();
            }

            @Override
            public void onCancel() {
                // Reference comparison: only the exact Permission.STORAGE array counts as storage. Cancelling
                // then ends the process; any other cancel goes to rationale.cancel().
                if (RationaleListener.this.permissions == com.yanzhenjie.permission.Permission.STORAGE) {
                    RationaleListener.this.activity.finish();
                    System.exit(0);
                } else {
                    rationale.cancel();
                }
            }
        });
    }
}
