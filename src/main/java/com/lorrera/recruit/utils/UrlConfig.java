package com.lorrera.recruit.utils;

import android.net.Uri;

/**
 * The backend base URL, read from the system property "lorrera.base.url" (it ends in the query
 * key the API name follows, e.g. ".../?act="), and flags shared across the company side.
 */
public class UrlConfig {
    public static boolean networkAvailable;
    public static boolean hasCheckedVersion;
    public static boolean isUnbindCompany;
    public static boolean hasNewInterviewMsg;
    public static boolean refreshTypeEnabled;
    public static int unreadResumeCount;
    public static int selectedIndex = -1;

    public static String getBaseUrl() {
        return System.getProperty("lorrera.base.url", "");
    }

    /** True when url is on the backend's own host, the only one given the token and the native bridge. */
    public static boolean isBaseHost(String url) {
        String host = url == null ? null : Uri.parse(url).getHost();
        return host != null && host.equals(Uri.parse(getBaseUrl()).getHost());
    }
}
