/*
 * An immutable pair of an emoji name and an int resource id. Both values are fixed by the
 * constructor and read back through getters.
 */
package com.app.huibo.callback;

/** The tag of an emoji cell: the emoji's name and its image resource. */
public class CustomEmojiTag {
    private final String emojiName;
    private final int emojiId;

    public CustomEmojiTag(String emojiName, int emojiId) {
        this.emojiName = emojiName;
        this.emojiId = emojiId;
    }

    public String getEmojiName() {
        return emojiName;
    }

    public int getEmojiId() {
        return emojiId;
    }
}
