/*
 * Eager singleton with no state. createEmojiPages builds the picker cells, and the click listener
 * passed in reads each cell's tags to learn which emoji was chosen. createEmojiSpan turns a chosen
 * name into text that displays a drawable.
 */
package com.app.huibo.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.app.huibo.R;
import com.app.huibo.callback.CustomEmojiTag;

import java.util.Collections;
import java.util.List;

/**
 * The chat's emoji picker. An emoji is written in the text as its name, which EmojiParser shows
 * as the picture again.
 */
public class EmojiManager {
    private static final String[] NAMES = {"[微笑]", "[大笑]", "[难过]", "[惊讶]", "[赞]", "[握手]", "[玫瑰]", "[再见]"};
    private static final EmojiManager instance = new EmojiManager();

    private EmojiManager() {
    }

    public static EmojiManager getInstance() {
        return instance;
    }

    /** The picker's page: one cell per emoji, tagged "custom_enjoy" with its CustomEmojiTag under chat_enjoy_id. */
    public List<View> createEmojiPages(Context context, View.OnClickListener listener) {
        LinearLayout page = new LinearLayout(context);
        for (String name : NAMES) {
            ImageView cell = new ImageView(context);
            // Every cell shows the same drawable; cells differ only by the name in their keyed
            // tag.
            cell.setImageResource(R.drawable.enp_emoji_default);
            // The padding is in raw pixels, not dp.
            cell.setPadding(16, 16, 16, 16);
            // The plain tag lets a shared click listener tell emoji cells from other views. The
            // keyed tag carries the name and the drawable.
            cell.setTag("custom_enjoy");
            cell.setTag(R.id.chat_enjoy_id, new CustomEmojiTag(name, R.drawable.enp_emoji_default));
            cell.setOnClickListener(listener);
            page.addView(cell);
        }
        return Collections.singletonList(page);
    }

    /** The emoji's name showing its picture at size x size px. */
    public SpannableString createEmojiSpan(Context context, String name, int drawableId, int size) {
        SpannableString span = new SpannableString(name);
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        // ImageSpan draws at the drawable's bounds, so they are set here; a size of 48 gives a 48
        // by 48 picture.
        drawable.setBounds(0, 0, size, size);
        // The span covers the whole name, so the text still holds "[微笑]" while its four characters
        // show as one picture.
        span.setSpan(new ImageSpan(drawable), 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }
}
