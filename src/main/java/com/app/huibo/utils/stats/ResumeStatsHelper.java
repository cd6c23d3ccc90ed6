/*
 * Counts each event id locally: report reads the stored count, 0 for a new id, and writes it back
 * plus one.
 */
package com.app.huibo.utils.stats;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.huibo.callback.AppContextHolder;

/** Counts resume events by event id (kept in the preferences file "resume_stats"). */
public class ResumeStatsHelper {

    public static void report(String eventId) {
        SharedPreferences prefs = AppContextHolder.getContext().getSharedPreferences("resume_stats", Context.MODE_PRIVATE);
        prefs.edit().putInt(eventId, prefs.getInt(eventId, 0) + 1).apply();
    }
}
