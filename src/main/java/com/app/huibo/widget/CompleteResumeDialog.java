/*
 * Builds a titleless dialog with a "don't prompt again" box and two actions. Each action closes
 * the dialog and then calls the listener set through setListener, if there is one.
 */
package com.app.huibo.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.CheckBox;

import com.app.huibo.R;
import com.app.huibo.utils.AppPreferences;

/**
 * Resume-not-complete prompt (dialog_complete_resume): deliver anyway (onConfirm; a ticked
 * "不再提示" is stored first) or edit the resume (onEditResume).
 */
public class CompleteResumeDialog extends Dialog {

    private CompleteResumeListener listener;

    public CompleteResumeDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_complete_resume);
        CheckBox noPrompt = findViewById(R.id.cb_noMorePrompt);
        findViewById(R.id.tv_continueDeliver).setOnClickListener(v -> {
            dismiss();
            // The box is stored only on continue-deliver, and before onConfirm runs, so the
            // listener already sees the saved choice. Choosing to edit the resume ignores the box.
            if (noPrompt.isChecked()) {
                AppPreferences.setJobDetailResumeNoFullPrompt(true);
            }
            if (listener != null) {
                listener.onConfirm();
            }
        });
        findViewById(R.id.tv_editResume).setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onEditResume();
            }
        });
    }

    public void setListener(CompleteResumeListener listener) {
        this.listener = listener;
    }

    public interface CompleteResumeListener {
        void onConfirm();

        void onEditResume();
    }
}
