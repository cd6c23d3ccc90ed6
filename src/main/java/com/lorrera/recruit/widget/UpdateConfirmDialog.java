/*
 * Reuses the confirm-dialog layout with fixed texts: the title always shows, confirm runs the
 * listener, and cancel only closes. The force flag decides both whether back or an outside tap can
 * close the dialog and whether the cancel button shows.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.lorrera.recruit.R;

/** Offers a new version; a forced update has no cancel button and can't be closed otherwise. */
public class UpdateConfirmDialog extends BaseDialog {

    private OnConfirmListener listener;

    public UpdateConfirmDialog(Activity activity, boolean force, String message) {
        super(activity, R.style.enp_Alert_Dialog);
        setContentView(R.layout.enp_dialog_confirm);
        initWindow();
        // With force true, back and outside taps are ignored. Since the cancel button is also
        // hidden, confirm is the only way out.
        setCancelable(!force);
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText("发现新版本");
        title.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tv_message)).setText(message);
        TextView confirm = (TextView) findViewById(R.id.tv_confirm);
        confirm.setText("立即更新");
        confirm.setOnClickListener(v -> {
            // Dismisses before calling the listener, so the listener runs with the dialog closed.
            // Without a listener, confirm just closes it.
            dismiss();
            if (listener != null) {
                listener.onConfirm();
            }
        });
        TextView cancel = (TextView) findViewById(R.id.tv_cancel);
        cancel.setText("以后再说");
        cancel.setVisibility(force ? View.GONE : View.VISIBLE);
        // Cancel fires no callback.
        cancel.setOnClickListener(v -> dismiss());
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    public interface OnConfirmListener {
        void onConfirm();
    }
}
