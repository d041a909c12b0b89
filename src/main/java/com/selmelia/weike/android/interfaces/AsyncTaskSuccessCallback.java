/*
 * Receives the Results of a successful asynchronous task on the main thread.
 */
package com.selmelia.weike.android.interfaces;

import com.selmelia.weike.android.entity.Results;

/**
 * 异步任务成功回调（在主线程执行）
 */
public interface AsyncTaskSuccessCallback {

    void successCallback(Results rs);
}
