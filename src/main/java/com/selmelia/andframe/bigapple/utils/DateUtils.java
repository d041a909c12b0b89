package com.selmelia.andframe.bigapple.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Framework date helper. The app's util.DateUtils extends it.
 */
public class DateUtils {

    /** Pattern used by {@link #date2StringBySecond(Date)}. */
    public static final String PATTERN_SECOND = "yyyy-MM-dd HH:mm:ss";

    protected DateUtils() {
    }

    /**
     * Formats the date to whole seconds, e.g. 2016-03-01 08:05:09. A null date gives null.
     */
    public static String date2StringBySecond(Date date) {
        if (date == null) {
            return null;
        }
        // SimpleDateFormat is not thread-safe, so a new one is made per call.
        return new SimpleDateFormat(PATTERN_SECOND, Locale.CHINA).format(date);
    }
}
