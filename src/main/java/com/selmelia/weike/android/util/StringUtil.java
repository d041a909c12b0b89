/*
 * String helpers that cut text to a character count and measure its length with characters above
 * 0xFF counted double.
 */
package com.selmelia.weike.android.util;

/**
 * 字符串工具
 */
public class StringUtil {

    /**
     * 截取字符串：超过 length 个字符时只保留前 length 个并加上后缀，否则原样返回（null 返回 ""）
     */
    public static String cutOut(String str, int length, String suffix) {
        if (str == null) {
            return "";
        }
        // A negative length means no limit; cutOut("abcdef", 4, "...") gives "abcd...", so the
        // result can exceed length by the size of the suffix.
        if (length < 0 || str.length() <= length) {
            return str;
        }
        return str.substring(0, length) + (suffix == null ? "" : suffix);
    }

    /**
     * 字符串的实际长度：一个汉字（及其他双字节字符）算 2，单字节字符算 1；null 为 0
     */
    public static int getRealLength(String str) {
        if (str == null) {
            return 0;
        }
        int length = 0;
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // "ab中" gives 1 + 1 + 2 = 4; the count runs over UTF-16 units, so a character outside
            // the BMP is made of two units and counts 4.
            length += c > 0xff ? 2 : 1;
        }
        return length;
    }
}
