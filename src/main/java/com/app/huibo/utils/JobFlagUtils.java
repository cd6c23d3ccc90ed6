/*
 * Keeps small app-wide values in the private preferences file "job_flag_utils", reached through
 * the application context so no caller needs a Context. Plain strings go through getValue and
 * putValue under caller-chosen keys. saveLocation writes keys "1" to "4" in one edit. The
 * opened-job set is a string set under "read_jobs" that markRead rewrites as a whole.
 */
package com.app.huibo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.huibo.callback.AppContextHolder;

import java.util.HashSet;
import java.util.Set;

/**
 * Stored flags: the last position under numbered keys ("1" latitude, "2" longitude, "3" place,
 * "4" fix time in ms, "15" city, "17" nearest POI name, "13"/"14" detail page area/job sort),
 * and the jobs already opened (shown grey in the lists).
 */
public class JobFlagUtils {

    private static final String READ_JOBS = "read_jobs";

    /**
     * The file is looked up on every call. Writes use apply(), so a read right after a write in
     * the same process already sees the new value.
     */
    private static SharedPreferences prefs() {
        return AppContextHolder.getContext().getSharedPreferences("job_flag_utils", Context.MODE_PRIVATE);
    }

    /** The stored value, "" when none. */
    public static String getValue(String key) {
        return prefs().getString(key, "");
    }

    public static void putValue(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /** A new position fix: latitude, longitude, place and the time of the fix. */
    public static void saveLocation(double latitude, double longitude, String place) {
        prefs().edit().putString("1", String.valueOf(latitude)).putString("2", String.valueOf(longitude))
                .putString("3", place).putString("4", String.valueOf(System.currentTimeMillis())).apply();
    }

    public static boolean isRead(String jobFlag) {
        return prefs().getStringSet(READ_JOBS, new HashSet<String>()).contains(jobFlag);
    }

    public static void markRead(String jobFlag) {
        // The set returned by getStringSet must not be modified, so it is copied before the job is
        // added and the copy is saved.
        Set<String> read = new HashSet<>(prefs().getStringSet(READ_JOBS, new HashSet<String>()));
        read.add(jobFlag);
        prefs().edit().putStringSet(READ_JOBS, read).apply();
    }
}
