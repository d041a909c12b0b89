/*
 * Formats a byte count in 1024 steps up to TB, with at most two decimals, e.g. 1536 gives 1.5KB.
 * Negative sizes become 0B.
 */
package com.selmelia.weike.android.util;

import java.text.DecimalFormat;

/**
 * 文件大小格式化，如 512B、1.5KB、2.03MB
 */
public class FileSize {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    public static String format(long size) {
        if (size < 0) {
            size = 0;
        }
        double value = size;
        int unit = 0;
        // Stops at TB, so even larger sizes are shown as a large TB number.
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        if (unit == 0) {
            return size + UNITS[0];
        }
        return new DecimalFormat("0.##").format(value) + UNITS[unit];
    }
}
