/*
 * Keeps one progress dialog holder per Context in a static WeakHashMap, so the entry for a
 * destroyed Activity can be dropped. instance() creates or returns the holder while holding a lock
 * on the map. show and dismiss hand their work to runOnMain, which runs it at once on the main
 * thread or posts it there, so the dialog is only touched on the main thread. dismiss can be
 * called on any holder and acts on the one registered for the given context.
 */
package com.selmelia.weike.android.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 等待框工具：每个 Context（Activity）一个实例，instance() 多次调用得到同一个。
 * show/dismiss 可在任意线程调用，实际操作都在主线程执行。
 */
public class ProgressDialogUtils {

    /**
     * WeakHashMap is not thread-safe, which is why every access goes through the synchronized
     * block in instance().
     */
    private static final Map<Context, ProgressDialogUtils> INSTANCES = new WeakHashMap<Context, ProgressDialogUtils>();

    /** 弱引用，避免 INSTANCES 的值反过来拉住作为键的 Activity */
    private final WeakReference<Context> contextRef;
    private ProgressDialog dialog;

    private ProgressDialogUtils(Context context) {
        this.contextRef = new WeakReference<Context>(context);
    }

    public static ProgressDialogUtils instance(Context context) {
        synchronized (INSTANCES) {
            // Lookup and insert share one lock, so two threads asking for the same context get the
            // same holder.
            ProgressDialogUtils utils = INSTANCES.get(context);
            if (utils == null) {
                utils = new ProgressDialogUtils(context);
                INSTANCES.put(context, utils);
            }
            return utils;
        }
    }

    /**
     * 显示不可取消的等待框
     */
    public void show(String message) {
        show(message, false);
    }

    /**
     * 显示等待框；已显示时只更新文字
     */
    public void show(final String message, final boolean cancelable) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Context context = contextRef.get();
                // A show that runs after the context is collected, or while its Activity is
                // finishing, is dropped without creating or showing a dialog.
                if (context == null || context instanceof Activity && ((Activity) context).isFinishing()) {
                    return;
                }
                // The dialog is created on the first show and reused after that; later calls only
                // change its text and cancelable flag.
                if (dialog == null) {
                    dialog = new ProgressDialog(context);
                }
                dialog.setMessage(message);
                dialog.setCancelable(cancelable);
                // Outside touches never close the dialog; when cancelable is true, only the back
                // key does.
                dialog.setCanceledOnTouchOutside(false);
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
        });
    }

    /**
     * 关闭为该 context 显示的等待框
     */
    public void dismiss(final Context context) {
        // For a different context, the holder registered for it is used, or a fresh empty one is
        // created, in which case nothing is dismissed.
        final ProgressDialogUtils utils = context == contextRef.get() ? this : instance(context);
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (utils.dialog != null && utils.dialog.isShowing()) {
                    try {
                        utils.dialog.dismiss();
                    } catch (IllegalArgumentException e) {
                        // 窗口已随 Activity 销毁
                    }
                }
            }
        });
    }

    private static void runOnMain(Runnable runnable) {
        // Comparing loopers tells whether the current thread is the main thread, so main-thread
        // callers take effect immediately rather than after a post.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
