/*
 * Makes part of a TextView's text tappable and shows it in the link colour. setLinkText builds the
 * text, places one LinkSpan over the link part and turns on LinkMovementMethod. A tap then runs
 * the span's click action, which passes the link text to the listener.
 */
package com.lorrera.recruit.utils;

import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.lorrera.recruit.R;

/** A clickable text span in one colour, without underline. */
public class LinkSpan extends ClickableSpan {

    public interface OnLinkClickListener {
        void onLinkClick(String linkText);
    }

    private final int color;
    /**
     * When this is null, a tap does nothing.
     */
    private Runnable clickAction;

    public LinkSpan(int color) {
        this.color = color;
    }

    public void setOnClickAction(Runnable action) {
        this.clickAction = action;
    }

    @Override
    public void onClick(View widget) {
        if (clickAction != null) {
            clickAction.run();
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
        // Replaces ClickableSpan's default underline and link colour with this span's own colour
        // and no underline.
        ds.setUnderlineText(false);
    }

    /** Shows prefix + link + suffix in textView; a tap on link passes link to listener. */
    public static void setLinkText(TextView textView, String prefix, String link, String suffix, OnLinkClickListener listener) {
        SpannableString text = new SpannableString(prefix + link + suffix);
        LinkSpan span = new LinkSpan(ContextCompat.getColor(textView.getContext(), R.color.enp_link_text_color));
        // listener must be non-null, or the tap throws a NullPointerException.
        span.setOnClickAction(() -> listener.onLinkClick(link));
        // The span covers exactly the link part: with prefix "Read " (5 chars) and link "terms" (5
        // chars), it spans positions 5 to 10. EXCLUSIVE_EXCLUSIVE keeps text inserted at either
        // edge out of the span.
        text.setSpan(span, prefix.length(), prefix.length() + link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(text);
        // Without this movement method, the TextView does not pass taps on to the span.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
