package com.zalnetia.weile.task;

/**
 * 异步处理事件监听接口
 * 
 */
public interface TaskListener {

	/**
	 * 处理开始事件
	 * 
	 * @param task
	 *            AsyncTask实例
	 */
	void onTaskStart(BaseAsyncTask task);

	/**
	 * 处理结束事件
	 * 
	 * @param task
	 *            AsyncTask实例
	 * @param result
	 *            TaskResult实例
	 */
	void onTaskResult(BaseAsyncTask task, TaskResult result);

	/**
	 * 处理进度更新事件
	 * 
	 * @param task
	 *            AsyncTask实例
	 * @param obj
	 */
	void onTaskProgress(BaseAsyncTask task, Object obj);

	void onTaskCancelled(BaseAsyncTask task);

}
