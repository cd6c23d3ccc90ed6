/*
 * Builds a prompt whose picture, text and buttons are set after construction, through setters that
 * write straight into the inflated layout. A button setter makes its button visible, whatever the
 * layout's default, so a caller shows one or two buttons by calling one or both setters.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrera.recruit.R;

/** A certification prompt: picture, text and two buttons; a button dismisses, then runs its listener. */
public class CertifyDialog extends BaseDialog {

    public CertifyDialog(Activity activity) {
        super(activity, R.style.enp_Alert_Dialog);
        setContentView(R.layout.enp_dialog_certify);
        initWindow();
    }

    public void setImage(int resId) {
        ((ImageView) findViewById(R.id.iv_certifyImage)).setImageResource(resId);
    }

    public void setContent(CharSequence content) {
        ((TextView) findViewById(R.id.tv_certifyContent)).setText(content);
    }

    public void setNegativeButton(String text, OnButtonClickListener listener) {
        setButton(R.id.tv_negative, text, listener);
    }

    public void setPositiveButton(String text, OnButtonClickListener listener) {
        setButton(R.id.tv_positive, text, listener);
    }

    /**
     * Shared by both button setters. Calling a setter again replaces the text and the click
     * handler of the same view.
     */
    private void setButton(int id, String text, OnButtonClickListener listener) {
        TextView button = (TextView) findViewById(id);
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        // Because the dialog is dismissed first, the listener runs with it already closed. A null
        // listener makes the button a plain close button.
        button.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onClick(this);
            }
        });
    }

    /**
     * Receives the dialog itself, so one listener can serve several dialogs.
     */
    public interface OnButtonClickListener {
        void onClick(CertifyDialog dialog);
    }
}
