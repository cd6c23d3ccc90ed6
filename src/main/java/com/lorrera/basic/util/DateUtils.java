/*
 * Tells whether two millisecond timestamps are more than a given number of days apart, measured in
 * either direction.
 */
package com.lorrera.basic.util;

public class DateUtils {

    public static boolean isExpired(long beginTime, int days) {
        long now = System.currentTimeMillis();
        return isExpiredBetween(beginTime, now, days);
    }

    /**
     * 判断date1与date2相差是否超过days天
     */
    public static boolean isExpiredBetween(long date1, long date2, int days) {
        // A zero day count, either timestamp being zero, or equal timestamps all count as not
        // expired.
        if (days == 0 || date1 == 0 || date2 == 0 || date1 == date2) {
            return false;
        }

        long diff = Math.abs(date2 - date1);

        // Strictly greater: days = 2 gives 172,800,000 ms, so exactly two days apart is not
        // expired.
        return diff > days * 24 * 60 * 60 * 1000L;
    }

}
