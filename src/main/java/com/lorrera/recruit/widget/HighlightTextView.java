/*
 * Extends TextView with one method that copies the given text into a SpannableString and adds a
 * colour span, R.color.enp_base_color, over each match of a keyword.
 */
package com.lorrera.recruit.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lorrera.recruit.R;

/** A TextView that colours every occurrence of a keyword in its text (spans in the text are kept). */
public class HighlightTextView extends TextView {

    public HighlightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHighlightText(CharSequence text, String keyword) {
        // Null text or an empty keyword sets the text unchanged. With an empty keyword the search
        // loop below would never advance.
        if (text == null || TextUtils.isEmpty(keyword)) {
            setText(text);
            return;
        }
        SpannableString spannable = new SpannableString(text);
        String plain = text.toString();
        int color = ContextCompat.getColor(getContext(), R.color.enp_base_color);
        // Each search resumes after the previous match, so matches never overlap: "aa" in "aaaa"
        // colours 0–2 and 2–4, while in "aaa" it colours only 0–2. Matching is case-sensitive.
        for (int start = plain.indexOf(keyword); start >= 0; start = plain.indexOf(keyword, start + keyword.length())) {
            spannable.setSpan(new ForegroundColorSpan(color), start, start + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(spannable);
    }
}
