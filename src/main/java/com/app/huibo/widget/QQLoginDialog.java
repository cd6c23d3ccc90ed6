/*
 * Title-less dialog inflated from dialog_qq_login; the close text dismissing it is its only wired
 * action.
 */
package com.app.huibo.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;

import com.app.huibo.R;

/** QQ sign-in (dialog_qq_login); QQ sign-in is not available here, which the dialog says. */
public class QQLoginDialog extends Dialog {

    public QQLoginDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_qq_login);
        findViewById(R.id.tv_qqLoginClose).setOnClickListener(v -> dismiss());
    }
}
