/*
 * A ClickableSpan that draws its text in a fixed colour, without underline, and forwards clicks to
 * an optional listener. setFoldText trims already laid-out text to a line limit and appends a
 * clickable more text through TextSpanUtils, which itself builds on this span. appendImageTag
 * places a drawable after the text with an ImageSpan.
 */
package com.app.huibo.utils;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

/** A coloured clickable span (bold unless told otherwise, not underlined), and text helpers built on it. */
public class LocationTagHelper extends ClickableSpan {

    public interface OnTagClickListener {
        void onTagClick();
    }

    private final int color;
    private final boolean bold;
    private OnTagClickListener listener;

    public LocationTagHelper(int color) {
        this(color, true);
    }

    public LocationTagHelper(int color, boolean bold) {
        this.color = color;
        this.bold = bold;
    }

    public void setOnSpanClick(OnTagClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        if (listener != null) {
            listener.onTagClick();
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
        ds.setUnderlineText(false);
        // Fake bold thickens the strokes when drawing, so it works with any typeface.
        ds.setFakeBoldText(bold);
    }

    /**
     * Cuts the text (already laid out in the view) to maxLines and ends it with "..." and the
     * clickable more text; fold also adds the more text when the text fits. A click gives the
     * more text to the listener.
     */
    public static void setFoldText(TextView textView, String text, int maxLines, String more, int colorRes, boolean fold,
                                   TextSpanUtils.OnTextClickListener listener) {
        // getLayout is null before the view has been laid out. The text then counts as fitting, so
        // with fold false it is shown uncut.
        Layout layout = textView.getLayout();
        boolean tooLong = layout != null && layout.getLineCount() > maxLines;
        if (!tooLong && !fold) {
            textView.setText(text);
            return;
        }
        String shown = text;
        if (tooLong) {
            int end = Math.max(0, Math.min(text.length(), layout.getLineEnd(maxLines - 1)) - more.length() - 3);
            shown = text.substring(0, end) + "...";
        }
        // The empty suffix leaves the more text last. Clicking it hands the more text to the
        // listener.
        TextSpanUtils.setClickableText(textView, shown, more, "", colorRes, listener);
    }

    /** The text followed by the image. */
    public static void appendImageTag(TextView textView, String text, int resId) {
        Drawable drawable = ContextCompat.getDrawable(textView.getContext(), resId);
        // ImageSpan draws the drawable within its bounds, so they are set to the drawable's own
        // size before use.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // Two spaces are appended and the image replaces the second one, at text.length() + 1, so
        // one plain space separates the text and the image.
        SpannableString spannable = new SpannableString(text + "  ");
        spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), text.length() + 1, text.length() + 2,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannable);
    }
}
