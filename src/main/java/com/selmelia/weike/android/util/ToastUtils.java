/*
 * Adds wrappers around the inherited displayTextLong and displayTextShort. Each wraps the toast
 * call in a Runnable and hands it to a Handler or to the Activity's UI thread, so callers on
 * background threads can show toasts.
 */
package com.selmelia.weike.android.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 应用的 Toast 工具：在框架 ToastUtils（displayTextShort / displayTextLong）之上，
 * 增加可在后台线程调用的方法
 */
public class ToastUtils extends com.selmelia.andframe.bigapple.utils.ToastUtils {

    /**
     * 通过 handler 在其线程（通常是主线程）显示长 Toast；handler 为 null 时用主线程
     */
    public static void displayTextLong2Handler(final Context context, final String message, Handler handler) {
        // A handler supplied by the caller decides which thread shows the toast; without one, the
        // main looper is used.
        Handler h = handler != null ? handler : new Handler(Looper.getMainLooper());
        h.post(new Runnable() {
            @Override
            public void run() {
                displayTextLong(context, message);
            }
        });
    }

    /**
     * 在主线程显示短 Toast，可在任何线程调用
     */
    public static void displayTextShort2Ui(final Context context, final String message) {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                displayTextShort(context, message);
            }
        };
        // runOnUiThread shows the toast at once when called on the UI thread and posts it
        // otherwise; a non-Activity context always goes through a Handler on the main looper.
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(show);
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }
}
