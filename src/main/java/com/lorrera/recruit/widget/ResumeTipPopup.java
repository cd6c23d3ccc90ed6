/*
 * A non-focusable popup whose only content is the given activity-time text, set once at
 * construction. Its position depends entirely on how the caller shows it.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrera.recruit.R;

/** A small bubble above the chat button telling when the candidate was last active. */
public class ResumeTipPopup extends PopupWindow {

    public ResumeTipPopup(Activity activity, String activeTime) {
        // The false argument keeps the popup non-focusable, so the screen beneath still receives
        // key events while the bubble is up.
        super(LayoutInflater.from(activity).inflate(R.layout.enp_popup_resume_tip, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        ((TextView) getContentView().findViewById(R.id.tv_tip)).setText(activeTime);
    }
}
