/*
 * Parses strings of plain digits to int or long, and returns a default for null, empty or
 * non-digit input.
 */
package com.lorrera.basic.util;

import android.text.TextUtils;

public class NumberParser {

    /**
     * 解析Int
     */
    public static int parseInt(String str) {
        return parseIntOrDefault(str, 0);
    }

    /**
     * 解析Int
     */
    public static int parseIntOrDefault(String str, int defaultValue) {
        // isDigitsOnly rejects a sign, so "-5" returns the default. A digit string too large for
        // int, e.g. "3000000000", passes this check, and Integer.parseInt then throws
        // NumberFormatException.
        if(TextUtils.isEmpty(str) || !TextUtils.isDigitsOnly(str)) {
            return defaultValue;
        }
        return Integer.parseInt(str);
    }

    /**
     * 解析Long
     */
    public static long parseLong(String str) {
        return parseLongOrDefault(str, 0L);
    }

    /**
     * 解析Long
     */
    public static long parseLongOrDefault(String str, long defaultValue) {
        if (TextUtils.isEmpty(str) || !TextUtils.isDigitsOnly(str)) {
            return defaultValue;
        }
        return Long.parseLong(str);
    }
}
