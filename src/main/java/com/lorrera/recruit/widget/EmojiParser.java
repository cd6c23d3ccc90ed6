/*
 * Scans text with one regular expression and lays an image span over each match, leaving the
 * characters underneath in place. A lazily created shared instance serves all callers.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.lorrera.recruit.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Turns emoji codes in chat text ("[微笑]": one to four Chinese characters in brackets) into pictures. */
public class EmojiParser {

    /**
     * Matches '[', then one to four characters from U+4E00 to U+9FA5, then ']'. For example "[微笑]"
     * matches, while "[ab]" and a five-character code do not.
     */
    private static final Pattern EMOJI = Pattern.compile("\\[[\\u4e00-\\u9fa5]{1,4}\\]");
    private static EmojiParser instance;

    public static synchronized EmojiParser getInstance() {
        if (instance == null) {
            instance = new EmojiParser();
        }
        return instance;
    }

    public CharSequence parse(Activity activity, String text, int sizeDp) {
        // Null text yields an empty string instead of a spannable.
        if (text == null) {
            return "";
        }
        SpannableString spannable = new SpannableString(text);
        // Converts the requested size from dp to pixels, truncated toward zero: 20 dp at density
        // 3.0 gives 60 pixels.
        int size = (int) (sizeDp * activity.getResources().getDisplayMetrics().density);
        Matcher matcher = EMOJI.matcher(text);
        while (matcher.find()) {
            // Every match gets the same default picture whatever its code. The drawable is fetched
            // separately for each match before its bounds are set.
            Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.enp_emoji_default);
            drawable.setBounds(0, 0, size, size);
            spannable.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }
}
