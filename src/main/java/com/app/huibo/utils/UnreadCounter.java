/*
 * Holds process-wide unread counts in static fields that any screen may read or change. getBaseUrl
 * returns the web base URL from UrlConfig.
 */
package com.app.huibo.utils;

import com.lorrera.recruit.utils.UrlConfig;

public class UnreadCounter {

    /** Unread totals shown as badges: chats, system messages, gossip posts. */
    public static int chatUnreadCount;
    public static int systemUnreadCount;
    public static int gossipUnwatchCount;
    public static int newGossipCount;

    /** Web pages take the same base as the API (UrlConfig). */
    public static String getBaseUrl() {
        return UrlConfig.getBaseUrl();
    }
}
