package com.zalnetia.weile.asyncload;

/**
 * 异步任务的结果回调<br />
 * 
 * @param <R> 异步任务的返回类型
 */
public interface ResultCallback<R> {
    /**
     * Runs on the main thread; the result is null when the work threw or was absent.
     */
    public void onResult(R result);
}
