/*
 * Registers and unregisters BroadcastReceivers on a Context, using a filter with a single action.
 * Null arguments make either call do nothing. An IllegalArgumentException from unregistering a
 * receiver that is not registered is logged as a warning instead of being thrown.
 */
package com.selmelia.weike.android.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

/**
 * 广播接收器的注册与注销（全局广播，与 Context.sendBroadcast 配合）
 */
public class ReceiverUtils {

    private static final String TAG = "ReceiverUtils";

    public static void registerReceiver(Context context, BroadcastReceiver receiver, String action) {
        // A registration skipped here for a null argument means a later unregister only logs the
        // not-registered warning.
        if (context == null || receiver == null || action == null) {
            return;
        }
        context.registerReceiver(receiver, new IntentFilter(action));
    }

    /**
     * 注销接收器；未注册过的接收器只记录日志，不抛异常
     */
    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        if (context == null || receiver == null) {
            return;
        }
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            LogUtils.warn(TAG, "receiver not registered: " + e.getMessage());
        }
    }
}
