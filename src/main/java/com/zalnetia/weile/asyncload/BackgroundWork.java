package com.zalnetia.weile.asyncload;

/**
 * 后台线程工作任务
 * 
 * @param <T> 后台线程工作任务的返回类型
 */
public interface BackgroundWork<T> {
    /**
     * Runs on a background thread; an exception is logged and the result becomes null.
     */
    public T compute() throws Exception;
}
