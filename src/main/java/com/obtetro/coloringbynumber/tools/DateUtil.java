/*
 * Date helpers that work in the device's default time zone and serve the install-day checks.
 */
package com.obtetro.coloringbynumber.tools;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateUtil {

    /**
     * The local date as yyyy-MM-dd, e.g. "2024-05-01".
     */
    public static String getCurrentDate(long millis) {
        // A new formatter is made per call, so concurrent callers never share one; Locale.CHINA
        // fixes the digits and pattern symbols.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(millis);
    }

    /**
     * True on Saturday and Sunday, local time.
     */
    public static boolean isWeekEnd() {
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        return day == Calendar.SATURDAY || day == Calendar.SUNDAY;
    }

    /**
     * Calendar days from the local date of millis to today: 0 on the same day, 1 the next day.
     */
    public static int getDaysSince(long millis) {
        // Both ends are cut to midnight and the gap is rounded, so a 23- or 25-hour day around a
        // clock change still counts as one. For example, an install at 23:50 yesterday and an open
        // at 00:10 today gives 1. A millis value in the future gives a negative result.
        return (int) Math.round((startOfDay(System.currentTimeMillis()) - startOfDay(millis)) / 86400000d);
    }

    private static long startOfDay(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
