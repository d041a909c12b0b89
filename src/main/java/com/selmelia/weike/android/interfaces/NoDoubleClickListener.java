/*
 * A click listener that forwards a click to onNoDoubleClick only when at least one second has
 * passed since the last forwarded click.
 */
package com.selmelia.weike.android.interfaces;

import android.view.View;

/**
 * 防止重复点击的点击监听：距上次有效点击不足 {@link #MIN_CLICK_DELAY_TIME} 毫秒的点击被忽略。
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {

    /** 两次有效点击的最小间隔（毫秒） */
    public static final long MIN_CLICK_DELAY_TIME = 1000L;

    private long lastClickTime = 0;

    @Override
    public final void onClick(View v) {
        long now = System.currentTimeMillis();
        // The first click always passes because lastClickTime is still 0. Of two clicks 500 ms
        // apart, the second is dropped; a third click 1000 ms after the first passes, because
        // dropped clicks never move lastClickTime.
        if (lastClickTime == 0 || now - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = now;
            onNoDoubleClick(v);
        }
    }

    /**
     * 有效点击时调用
     */
    public abstract void onNoDoubleClick(View v);
}
