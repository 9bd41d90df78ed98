/*
 * AsyncTask base that runs a subclass's compute on the background thread and relays start,
 * progress, result and cancel events to one optional TaskListener. As an Observer, it cancels
 * itself when a notification carrying CancelNotifier.CANCEL_CODE arrives while it is running.
 */
package com.zalnetia.weile.task;

import android.os.AsyncTask;

import java.util.Observable;
import java.util.Observer;

/**
 * 异步处理基础类
 * 
 */
public abstract class BaseAsyncTask extends
		AsyncTask<TaskParams, Object, TaskResult> implements Observer {

	private TaskListener listener = null;
	// 收到取消通知时是否取消任务
	private boolean cancelOnUpdate = true;

	public void setListener(TaskListener listener) {
		this.listener = listener;
	}

	protected void notifyResult(TaskResult result) {
		super.onPostExecute(result);
		if (this.listener != null) {
			this.listener.onTaskResult(this, result);
		}
	}

	protected abstract TaskResult compute(TaskParams... params);

	protected TaskResult runCompute(TaskParams... params) {
		return compute(params);
	}

	@Override
	protected TaskResult doInBackground(TaskParams... params) {
		return runCompute(params);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (this.listener != null) {
			this.listener.onTaskCancelled(this);
		}
	}

	@Override
	protected void onPostExecute(TaskResult result) {
		notifyResult(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (this.listener != null) {
			this.listener.onTaskStart(this);
		}
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		super.onProgressUpdate(values);
		if (this.listener != null) {
			if (values != null && values.length > 0) {
				this.listener.onTaskProgress(this, values[0]);
			}
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		// Compares Integer references, which matches an autoboxed 1 or Integer.valueOf(1) through
		// the Integer cache. Data that is not an Integer throws ClassCastException.
		if (CancelNotifier.CANCEL_CODE == (Integer) data
				&& cancelOnUpdate && this.getStatus() == Status.RUNNING) {
			this.cancel(true);
		}
	}
}
