/*
 * Draws a filled bar whose width is the stored percentage of the view width. updateProgress clamps
 * the value, and invalidate makes onDraw repaint with it.
 */
package com.selmelia.weike.android.view.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 网页加载进度条：按 0-100 的进度从左到右画一条细色条。
 */
public class WebViewProgressBar extends View {

    private static final int BAR_COLOR = 0xFF2FB3FF;

    private final Paint paint = new Paint();
    private int progress;

    public WebViewProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(BAR_COLOR);
    }

    /**
     * 更新进度，超出 0-100 的值按边界处理
     */
    public void updateProgress(int newProgress) {
        progress = Math.max(0, Math.min(100, newProgress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The 100f makes the division float, so width 300 at progress 45 draws to x = 135.
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
    }
}
