/*
 * Hook that TaskRunner calls on the UI thread before background work.
 */
package com.zalnetia.weile.asyncload;

/**
 * 异步任务执行前的回调
 */
public interface PreCallback<P> {
    public void onStart() throws Exception;
}
