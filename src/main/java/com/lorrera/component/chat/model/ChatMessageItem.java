/*
 * Row object for a multi-type chat list: view type, message and invite id are fixed at
 * construction, and a mutable map holds any extra values. The multi-item adapter reads getItemType
 * to choose each row's layout.
 */
package com.lorrera.component.chat.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * One row of a chat list (both sides): the view type, the IM message, the interview invite it
 * belongs to and the extras taken from the message's chatTypeData.
 */
public class ChatMessageItem<T> implements MultiItemEntity {
    private final int itemType;
    private final T message;
    private final String inviteId;
    /**
     * The only mutable state: addExtra overwrites an existing key, and getExtras hands out this
     * live map, so a caller's changes show here.
     */
    private final Map<String, Object> extras = new HashMap<>();

    public ChatMessageItem(int itemType, T message) {
        // With no invite id the field holds the empty string, never null.
        this(itemType, message, "");
    }

    public ChatMessageItem(int itemType, T message, String inviteId) {
        this.itemType = itemType;
        this.message = message;
        this.inviteId = inviteId;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public T getMessage() {
        return message;
    }

    public String getInviteId() {
        return inviteId;
    }

    public void addExtra(String key, Object value) {
        extras.put(key, value);
    }

    public Object getExtra(String key) {
        return extras.get(key);
    }

    public Map<String, Object> getExtras() {
        return extras;
    }
}
