/*
 * Sets its own text as a SpannableString in which every occurrence of the keyword gets the
 * huibo_highlight_text colour. A null text shows as empty, and an empty or null keyword gives
 * plain text.
 */
package com.app.huibo.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import com.app.huibo.R;

/** TextView that colours every occurrence of a keyword in its text. */
public class HighlightTextView extends AppCompatTextView {

    public HighlightTextView(Context context) {
        super(context);
    }

    public HighlightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHighlightText(String text, String keyword) {
        if (text == null) {
            text = "";
        }
        SpannableString spannable = new SpannableString(text);
        if (!TextUtils.isEmpty(keyword)) {
            int color = ContextCompat.getColor(getContext(), R.color.huibo_highlight_text);
            int start = text.indexOf(keyword);
            while (start >= 0) {
                // A new span object is made each time, because setting the same span object again
                // would only move it.
                spannable.setSpan(new ForegroundColorSpan(color), start, start + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The search resumes after each match, so matches never overlap: "aaa" with the
                // keyword "aa" colours only the first two characters. Matching is case-sensitive.
                start = text.indexOf(keyword, start + keyword.length());
            }
        }
        setText(spannable);
    }
}
