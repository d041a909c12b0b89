/*
 * Thin wrapper over android.util.Log. Every method passes its tag through tag(), which falls back
 * to "weike" for a null or empty tag. Every message goes through msg() or an equivalent
 * conversion, so a null value is logged as the text "null".
 */
package com.selmelia.weike.android.util;

import android.util.Log;

/**
 * 日志工具：对 android.util.Log 的简单封装，允许 null 的标签和消息
 */
public class LogUtils {

    private static final String DEFAULT_TAG = "weike";

    private static String tag(String tag) {
        return tag == null || tag.length() == 0 ? DEFAULT_TAG : tag;
    }

    private static String msg(String msg) {
        // String.valueOf turns a null message into "null".
        return String.valueOf(msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag(tag), msg(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag(tag), msg(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag(tag), msg(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag(tag), msg(msg));
    }

    public static void error(String tag, String msg, Throwable e) {
        Log.e(tag(tag), msg(msg), e);
    }

    /**
     * 只记录异常，消息取异常自身的描述
     */
    public static void error(String tag, Throwable e) {
        // With a null throwable the message is "null" and Log.e gets null as the throwable; an
        // exception without a message is also logged as "null".
        Log.e(tag(tag), e == null ? "null" : String.valueOf(e.getMessage()), e);
    }
}
