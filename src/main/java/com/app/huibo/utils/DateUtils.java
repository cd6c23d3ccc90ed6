/*
 * Classifies yyyy-MM-dd strings as today or yesterday against the device clock, and formats a
 * count of seconds as seconds, minutes or hours. Parsing goes through a per-thread
 * SimpleDateFormat, because that class holds mutable state and must not be shared across threads.
 */
package com.app.huibo.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    /**
     * Filled lazily, one formatter per thread, by getDateFormat.
     */
    private static ThreadLocal<SimpleDateFormat> DATE_FORMAT_DATE_HOLDER = new ThreadLocal<>();

    public static boolean isToday(String dateStr) {
        try {
            Calendar mCalendarToday = Calendar.getInstance();
            mCalendarToday.setTime(new Date(System.currentTimeMillis()));
            Calendar mCalendarTime = Calendar.getInstance();
            // An unparseable string makes parse throw, and the method returns false.
            mCalendarTime.setTime(getDateFormat().parse(dateStr));
            int currentYear = mCalendarToday.get(Calendar.YEAR);
            int timeYear = mCalendarTime.get(Calendar.YEAR);
            // Year and day-of-year must both match; for example, parsed day 45 against today's day
            // 45 in the same year gives offset 0 and returns true.
            int offsetDays = mCalendarTime.get(Calendar.DAY_OF_YEAR) - mCalendarToday.get(Calendar.DAY_OF_YEAR);
            if (timeYear == currentYear && offsetDays - 0 == 0) {
                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isYesterday(String dateStr) {
        try {
            Calendar mCalendarToday = Calendar.getInstance();
            mCalendarToday.setTime(new Date(System.currentTimeMillis()));
            // 退回到前一天, 跨年时年份随之变化
            mCalendarToday.add(Calendar.DAY_OF_YEAR, -1);
            Calendar mCalendarTime = Calendar.getInstance();
            mCalendarTime.setTime(getDateFormat().parse(dateStr));
            int currentYear = mCalendarToday.get(Calendar.YEAR);
            int timeYear = mCalendarTime.get(Calendar.YEAR);
            // For example, if today is day 100, the shifted calendar is day 99, so a parsed date
            // on day 99 of that year returns true.
            int offsetDays = mCalendarTime.get(Calendar.DAY_OF_YEAR) - mCalendarToday.get(Calendar.DAY_OF_YEAR);
            if (timeYear == currentYear && offsetDays == 0)
                return true;
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        return false;
    }

    /**
     * 时间间隔格式化
     *
     * @param seconds
     * @return
     */
    public static String formatDuration(int seconds) { // 秒
        if (seconds < 60) {
            return seconds + "秒";
        } else if (seconds < 3600) {
            // seconds / 60 is integer division, so the value is already whole before rounding: 125
            // seconds gives 2, returned as "2分钟".
            int minute = Math.round(seconds / 60);
            return minute + "分钟";
        } else {
            // From 3600 seconds up, one decimal place is used in the default locale: 5400 seconds
            // gives 1.5.
            double hour = seconds / 3600d;
            return String.format(Locale.getDefault(), "%.1f小时", hour);
        }
    }

    /**
     * 获取dataFormat对象
     *
     * @return
     */
    private static SimpleDateFormat getDateFormat() {
        // The first call on a thread creates the formatter with the CHINA locale; later calls on
        // that thread reuse it.
        if (null == DATE_FORMAT_DATE_HOLDER.get()) {
            DATE_FORMAT_DATE_HOLDER.set(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA));
        }
        return DATE_FORMAT_DATE_HOLDER.get();
    }

}
