/*
 * Static helpers: an empty-string test, debug logging, and two comparisons of timestamps parsed to
 * epoch milliseconds.
 */
package com.lansanex.yiboapp.utils;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class Utils {
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * 2,678,400,000 ms; the long literal 31L keeps the product from overflowing int.
     */
    private static final long DAYS_31 = 31L * 24 * 60 * 60 * 1000;

    public static boolean isEmptyString(String text) {
        return text == null || text.isEmpty();
    }

    public static void LOG(String tag, String msg) {
        Log.d(tag, msg);
    }

    /** True when start is not after end, both as "yyyy-MM-dd HH:mm:ss". */
    public static boolean judgeTime(String start, String end) {
        return millis(start) <= millis(end);
    }

    /** True when start and end, as "yyyy-MM-dd HH:mm:ss", lie more than 31 days apart. */
    public static boolean timeoffset(String start, String end) {
        // Times exactly 31 days apart give false, and the order of the arguments does not matter.
        return Math.abs(millis(end) - millis(start)) > DAYS_31;
    }

    private static long millis(String time) {
        try {
            // A new formatter is made on each call because SimpleDateFormat is not thread-safe.
            // parse reads from the start and ignores trailing text, and a null time throws.
            return new SimpleDateFormat(TIME_FORMAT, Locale.CHINA).parse(time).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException(time, e);
        }
    }
}
