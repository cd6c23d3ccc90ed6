/*
 * Static holder: getBaseUrl reads the system property on every call and gives an empty string when
 * it is unset, while the public static fields are mutable flags and counters shared across
 * screens.
 */
package com.lorrera.recruit.utils;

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
    /**
     * Starts at -1, while the other counters start at 0.
     */
    public static int selectedIndex = -1;

    public static String getBaseUrl() {
        return System.getProperty("lorrera.base.url", "");
    }
}
