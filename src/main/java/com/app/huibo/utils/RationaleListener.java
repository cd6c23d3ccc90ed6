package com.app.huibo.utils;

import android.app.Activity;

import com.app.huibo.widget.ConfirmDialog;
import com.yanzhenjie.permission.h;
import com.yanzhenjie.permission.i;

/**
 * Shows the rationale dialog before the request. The helper argument is not stored.
 */
class RationaleListener implements i {
    final Activity activity;
    final String message;
    final String[] permissions;


    RationaleListener(PermissionHelper helper, Activity activity, String message, String[] permissions) {
        this.activity = activity;
        this.message = message;
        this.permissions = permissions;
    }

    @Override
    public void a(int requestCode, final h rationale) {
        ConfirmDialog dialog = new ConfirmDialog(activity, this.message, "同意", "取消");
        dialog.setAutoDismiss(true);
        dialog.show();
        dialog.setConfirmListener(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                rationale.b();
            }

            @Override
            public void onCancel() {
                // Reference comparison: only the exact d_2.e array counts as storage. Cancelling
                // then ends the process; any other cancel goes to rationale.cancel().
                if (RationaleListener.this.permissions == com.yanzhenjie.permission.d_2.e) {
                    RationaleListener.this.activity.finish();
                    System.exit(0);
                } else {
                    rationale.cancel();
                }
            }
        });
    }
}
