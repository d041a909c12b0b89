/*
 * Scales design-pixel values by the ratio of the shorter screen side to 720.
 */
package com.selmelia.weike.android.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸换算：界面按 720 像素宽的设计稿标注，按实际屏幕宽度等比换算
 */
public class DisplayUtils {

    /** 设计稿的屏幕宽度（像素） */
    public static final int DESIGN_WIDTH = 720;

    /**
     * 设计稿上的尺寸换算成本机像素，按竖屏宽度（宽高中较小的一边）计算，至少为 1
     */
    public static int getRealPx(Context context, int designPx) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenWidth = Math.min(dm.widthPixels, dm.heightPixels);
        if (screenWidth <= 0) {
            screenWidth = DESIGN_WIDTH;
        }
        // e.g. 100 design px on a screen 1080 wide gives round(100*1.5)=150.
        int px = Math.round(designPx * (float) screenWidth / DESIGN_WIDTH);
        // Positive values never drop to 0, e.g. 1 on a screen 240 wide rounds 0.33 to 0 and
        // becomes 1. Zero and negative values are not clamped.
        if (designPx > 0 && px < 1) {
            px = 1;
        }
        return px;
    }
}
