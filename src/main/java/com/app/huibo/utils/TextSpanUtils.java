/*
 * Builds SpannableStringBuilder text in which each clickable part carries a non-bold
 * LocationTagHelper span in the given colour. A click on a part passes that part's text to the
 * listener. Both public methods append prefix, parts and suffix in order and end in show. show
 * sets LinkMovementMethod, without which the spans would be drawn but never get clicks.
 */
package com.app.huibo.utils;

import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.app.huibo.R;

import java.util.List;

/** Text made of a prefix, clickable coloured parts and a suffix. */
public class TextSpanUtils {

    public interface OnTextClickListener {
        void onClick(String text);
    }

    /** In the link colour. */
    public static void setClickableText(TextView textView, String prefix, String clickText, String suffix, OnTextClickListener listener) {
        setClickableText(textView, prefix, clickText, suffix, R.color.huibo_text_link, listener);
    }

    public static void setClickableText(TextView textView, String prefix, String clickText, String suffix, int colorRes,
                                        OnTextClickListener listener) {
        SpannableStringBuilder sb = new SpannableStringBuilder(prefix);
        appendClickable(sb, clickText, ContextCompat.getColor(textView.getContext(), colorRes), listener);
        sb.append(suffix);
        show(textView, sb);
    }

    /** Each part highlighted (and clickable when there is a listener), parts joined with "、". */
    public static void setHighlightText(TextView textView, String prefix, List<String> parts, String suffix, OnTextClickListener listener) {
        int color = ContextCompat.getColor(textView.getContext(), R.color.huibo_text_link);
        SpannableStringBuilder sb = new SpannableStringBuilder(prefix);
        for (int i = 0; i < parts.size(); i++) {
            if (i > 0) {
                // The separator goes before every part but the first, so three parts give "a、b、c".
                // An empty list leaves only the prefix and suffix.
                sb.append("、");
            }
            appendClickable(sb, parts.get(i), color, listener);
        }
        sb.append(suffix);
        show(textView, sb);
    }

    private static void appendClickable(SpannableStringBuilder sb, String text, int color, OnTextClickListener listener) {
        // The start is taken before appending, so the span covers exactly the new text.
        // EXCLUSIVE_EXCLUSIVE keeps text appended later out of the span.
        int start = sb.length();
        sb.append(text);
        LocationTagHelper span = new LocationTagHelper(color, false);
        // The listener is checked only at click time. With none, parts still look like links but
        // do nothing.
        span.setOnSpanClick(() -> {
            if (listener != null) {
                listener.onClick(text);
            }
        });
        sb.setSpan(span, start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private static void show(TextView textView, CharSequence text) {
        textView.setText(text);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
