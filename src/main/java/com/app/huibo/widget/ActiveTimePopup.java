/*
 * A PopupWindow that wraps its inflated layout. It fills in the active time and loads the photo as
 * a circle through ImageLoader, with huibo_placeholder as the placeholder. The caller decides
 * where to show it.
 */
package com.app.huibo.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.huibo.R;
import com.app.huibo.utils.ImageLoader;

/** Bubble with the HR's photo and last active time (popup_active_time). */
public class ActiveTimePopup extends PopupWindow {

    public ActiveTimePopup(Activity activity, String activeTime, String photoUrl) {
        // The layout is inflated with no parent, since a popup has none. The wrap-content size is
        // given to the PopupWindow instead.
        super(LayoutInflater.from(activity).inflate(R.layout.popup_active_time, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View content = getContentView();
        ((TextView) content.findViewById(R.id.tv_activeTime)).setText(activeTime);
        ImageView photo = content.findViewById(R.id.iv_activePhoto);
        ImageLoader.getInstance().loadCircleImage(activity, photoUrl, photo, R.drawable.huibo_placeholder);
    }
}
