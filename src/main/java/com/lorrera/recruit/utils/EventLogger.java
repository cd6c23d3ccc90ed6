/*
 * Keeps a few string values in the private preferences file "enp_event_logger", read and written
 * by key. saveLocation stores one location fix under several keys in a single edit.
 */
package com.lorrera.recruit.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorrera.basic.context.ContextHolder;

/**
 * Small key/value store of the company side. Keys in use: "1" longitude (map_x), "2" latitude
 * (map_y), "3" address, "4" time of the last fix (ms), "5" city, "6" IM account of a tapped
 * notification.
 */
public class EventLogger {

    private static SharedPreferences prefs() {
        return ContextHolder.getContext().getSharedPreferences("enp_event_logger", Context.MODE_PRIVATE);
    }

    /** The stored value, "" when absent. */
    public static String getValue(String key) {
        // Never returns null, because absent keys fall back to "".
        return prefs().getString(key, "");
    }

    public static void putValue(String key, String value) {
        // apply writes to disk in the background, while later getValue calls see the new value at
        // once.
        prefs().edit().putString(key, value).apply();
    }

    public static void saveLocation(double latitude, double longitude, String address) {
        // Longitude goes under "1" even though latitude is the first parameter; key "5" (city) is
        // not written here.
        prefs().edit()
                .putString("1", String.valueOf(longitude))
                .putString("2", String.valueOf(latitude))
                .putString("3", address)
                .putString("4", String.valueOf(System.currentTimeMillis()))
                .apply();
    }
}
