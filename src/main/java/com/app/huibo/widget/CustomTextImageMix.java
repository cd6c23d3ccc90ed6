/*
 * Inflates widget_text_image_mix into itself and keeps its icon row and text view. setIconsAndText
 * rebuilds the icon row from drawable ids and then sets the text, while setText clears the icons.
 * Any icons shown therefore always come from the last setIconsAndText call.
 */
package com.app.huibo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.huibo.R;

import java.util.List;

/** One line of text led by icons (widget_text_image_mix). */
public class CustomTextImageMix extends LinearLayout {

    private final LinearLayout iconLayout;
    private final TextView textView;

    public CustomTextImageMix(Context context) {
        this(context, null);
    }

    public CustomTextImageMix(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.widget_text_image_mix, this, true);
        iconLayout = findViewById(R.id.ll_mixIcons);
        textView = findViewById(R.id.tv_mixText);
    }

    public void setIconsAndText(List<Integer> iconResIds, String text) {
        iconLayout.removeAllViews();
        // A null list leaves no icons. Each id becomes a new ImageView added with default layout
        // params.
        for (int i = 0; iconResIds != null && i < iconResIds.size(); i++) {
            ImageView icon = new ImageView(getContext());
            icon.setImageResource(iconResIds.get(i));
            iconLayout.addView(icon);
        }
        textView.setText(text);
    }

    public void setText(CharSequence text) {
        iconLayout.removeAllViews();
        textView.setText(text);
    }

    public String getText() {
        // Returns only the text, never the icons.
        return textView.getText().toString();
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }
}
