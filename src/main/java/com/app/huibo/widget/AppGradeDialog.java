/*
 * Builds a titleless rating dialog with two buttons. "去评分" closes the dialog and then opens the
 * app store; the other button only closes it.
 */
package com.app.huibo.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.app.huibo.R;
import com.lorrera.basic.util.device.AppStoreLauncher;

/** Asks for a rating (dialog_app_grade); "去评分" opens the app store page. */
public class AppGradeDialog extends Dialog {

    public AppGradeDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_app_grade);
        findViewById(R.id.tv_gradeNow).setOnClickListener(v -> {
            dismiss();
            AppStoreLauncher.openAppStore();
        });
        findViewById(R.id.tv_gradeLater).setOnClickListener(v -> dismiss());
    }
}
