// Stands in for the NetEase IM SDK: a session in the owner's recent list, with its last message and unread count.
package com.netease.nimlib.sdk.msg.model;

public interface RecentContact {
    String getContactId();

    String getFromAccount();

    String getFromNick();

    String getContent();

    int getUnreadCount();

    long getTime();
}
