/*
 * Formats dates with a SimpleDateFormat built for each call under Locale.CHINA. getIndexName
 * applies the fixed year/month/day folder pattern to the current date.
 */
package com.selmelia.weike.android.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 应用的日期工具，在框架 DateUtils 之上增加按格式输出和上传目录名
 */
public class DateUtils extends com.selmelia.andframe.bigapple.utils.DateUtils {

    /** 上传文件按日期分目录的格式，如 2024/05/12/ */
    private static final String INDEX_NAME_PATTERN = "yyyy/MM/dd/";

    /**
     * 按 pattern（SimpleDateFormat 格式）格式化日期；date 为 null 时返回 ""
     */
    public static String date2String(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        // A new formatter per call is used because SimpleDateFormat instances are not thread-safe.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * 以当天日期命名的上传目录段（以 / 结尾），直接拼在文件名之前，如 "2024/05/12/"
     */
    public static String getIndexName() {
        return date2String(new Date(), INDEX_NAME_PATTERN);
    }
}
