/*
 * Fills an AutoLineFeedWidget with small rounded labels built in code rather than from a layout.
 * setLabels clears the widget, then adds one label per non-empty string through createLabel, in
 * the order first, second, third.
 */
package com.app.huibo.utils;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;

import com.app.huibo.R;
import com.app.huibo.widget.AutoLineFeedWidget;

/** A job's short facts (area, degree, work years…) as label chips. */
public class JobInfoUtils {

    /** One chip for each non-empty text, replacing the widget's chips. */
    public static void setLabels(Activity activity, AutoLineFeedWidget widget, String first, String second, String third) {
        widget.removeAllViews();
        for (String text : new String[]{first, second, third}) {
            // Null and "" are both skipped, so passing only two facts gives two chips and no gap.
            if (!TextUtils.isEmpty(text)) {
                widget.addView(createLabel(activity, text));
            }
        }
    }

    private static TextView createLabel(Activity activity, String text) {
        TextView label = new TextView(activity);
        label.setText(text);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        label.setTextColor(ContextCompat.getColor(activity, R.color.huibo_label_text));
        // Padding is 6dp sideways and 2dp vertically, converted to pixels for the screen density.
        // Each chip gets a fresh GradientDrawable, so no two chips share a background.
        int padH = CommonUtils.dp2px(6), padV = CommonUtils.dp2px(2);
        label.setPadding(padH, padV, padH, padV);
        GradientDrawable background = new GradientDrawable();
        background.setColor(ContextCompat.getColor(activity, R.color.huibo_label_background));
        background.setCornerRadius(CommonUtils.dp2px(2));
        label.setBackground(background);
        return label;
    }
}
