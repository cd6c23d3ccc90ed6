/*
 * A single static helper that pulls the "msg" field from a server reply and shows it in a
 * ConfirmDialog with only the confirm button.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;
import android.text.TextUtils;

import org.json.JSONObject;

/** Shows a failed reply's "msg" in a one-button dialog. */
public final class ErrorDialogUtils {

    private ErrorDialogUtils() {
    }

    public static void showError(Activity activity, JSONObject reply) {
        String msg = reply == null ? "" : reply.optString("msg");
        // A null reply, a missing or empty msg, or a finishing activity shows nothing.
        if (activity != null && !activity.isFinishing() && !TextUtils.isEmpty(msg)) {
            new ConfirmDialog(activity, msg, 1).show();
        }
    }
}
