/*
 * Reads and writes app-wide string values in one private preferences file: channel name, push
 * token, job-seeker token and phone, and IM user ID and signature. Each call reopens the file
 * through getPrefs. Getters return an empty string when a key is absent. Setters commit with
 * apply(), which updates memory at once and writes to disk in the background.
 */
package com.lorrera.basic.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorrera.basic.context.ContextHolder;

public class BasicPrefs {

    /**
     * Depends on ContextHolder.setContext having run. The file name embeds the package name; e.g.
     * package a.b gives basic_a.b_preferences.
     */
    private static SharedPreferences getPrefs() {
        Context context = ContextHolder.getContext();
        return context.getSharedPreferences("basic_" + context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static String getChannelName() {
        // The empty default means an unset key and a stored empty value read the same.
        return getPrefs().getString("basicAppChannelName", "");
    }

    public static void setChannelName(String value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString("basicAppChannelName", value);
        editor.apply();
    }

    // 推送token值

    public static void setPushToken(String pushToken) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString("basic_push_token", pushToken);
        editor.apply();
    }

    public static String getJobSeekerToken() {
        return getPrefs().getString("JobSeekerToken", "");
    }

    public static void setJobSeekerToken(String JobSeekerToken) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString("JobSeekerToken", JobSeekerToken);
        editor.apply();
    }

    public static String getJobSeekerPhone() {
        return getPrefs().getString("JobSeekerPhone", "");
    }

    /**
     * Writes the argument under the JobSeekerPhone key, which getJobSeekerPhone reads back.
     */
    public static void setJobSeekerPhone(String JobSeekerToken) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString("JobSeekerPhone", JobSeekerToken);
        editor.apply();
    }

    public static String getNeteaseImUserId() {
        return getPrefs().getString("neteaseIMUserId", "");
    }

    public static void setNeteaseImUserId(String userId) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString("neteaseIMUserId", userId);
        editor.apply();
    }

    public static String getNeteaseImUserSig() {
        return getPrefs().getString("neteaseIMUserSig", "");
    }

    public static void setNeteaseImUserSig(String userSig) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString("neteaseIMUserSig", userSig);
        editor.apply();
    }
}
