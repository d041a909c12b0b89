/*
 * Runs work in one of two ways. The one-argument schedule hands the task to a shared cached pool
 * of daemon worker threads, where it may block. The delayed schedule posts the task to a Handler
 * on the main looper, which is created lazily and shared by all callers, so that task runs on the
 * UI thread.
 */
package com.selmelia.weike.android.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 任务调度：立即执行的任务放到后台线程池，延时任务在延时后到主线程执行（多用于界面跳转）
 */
public class ThreadUtils {

    /**
     * Numbers the worker thread names; the first thread created is weike-worker-1.
     */
    private static final AtomicInteger THREAD_COUNT = new AtomicInteger();

    /**
     * A cached pool reuses an idle thread when one is free and otherwise starts a new one, so the
     * number of threads has no upper bound.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "weike-worker-" + THREAD_COUNT.incrementAndGet());
            // Daemon threads do not keep the JVM alive.
            thread.setDaemon(true);
            return thread;
        }
    });

    private static Handler mainHandler;

    /**
     * synchronized so that concurrent first calls create only one Handler.
     */
    private static synchronized Handler getMainHandler() {
        if (mainHandler == null || mainHandler.getLooper() != Looper.getMainLooper()) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /**
     * 在后台线程中执行任务（可以做阻塞的网络操作）
     */
    public static void schedule(Runnable task) {
        EXECUTOR.execute(task);
    }

    /**
     * 延时 delayMillis 毫秒后在主线程执行任务（任务里会启动 Activity）；delay 不大于 0 时尽快执行
     */
    public static void schedule(Runnable task, long delayMillis) {
        // A negative delay is clamped to 0; for example, -500 posts the task with a 0 ms delay.
        getMainHandler().postDelayed(task, Math.max(0L, delayMillis));
    }
}
