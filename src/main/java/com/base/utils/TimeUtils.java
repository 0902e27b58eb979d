package com.base.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as text and day comparisons (local time).
 */
public class TimeUtils {

    /** The day of the time as "yyyy-MM-dd". */
    public static String getDateText(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(time));
    }

    /** Whether both times fall on the same calendar day. */
    public static boolean isSameDate(long time1, long time2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(time1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(time2);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * The day of the time seen from now, as a group name: "今天" (today), "昨天" (yesterday),
     * otherwise the date "yyyy-MM-dd".
     */
    public static String diffCurrTime(long time) {
        long now = System.currentTimeMillis();
        if (isSameDate(time, now)) {
            return "今天";
        }
        Calendar yesterday = Calendar.getInstance();
        yesterday.setTimeInMillis(now);
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        if (isSameDate(time, yesterday.getTimeInMillis())) {
            return "昨天";
        }
        return getDateText(time);
    }
}
