/*
 * Receives the Results of a failed asynchronous task on the main thread.
 */
package com.selmelia.weike.android.interfaces;

import com.selmelia.weike.android.entity.Results;

/**
 * 异步任务失败回调（在主线程执行）
 */
public interface AsyncTaskFailCallback {

    void failCallback(Results rs);
}
