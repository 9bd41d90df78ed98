/*
 * Implements each TaskListener callback as an empty method, so subclasses override only the events
 * they need.
 */
package com.zalnetia.weile.task;

/**
 * 异步任务事件适配器.
 *
 */
public abstract class TaskListenerAdapter implements TaskListener {

    @Override
    public void onTaskCancelled(BaseAsyncTask task) {
    }

    @Override
    public void onTaskProgress(BaseAsyncTask task, Object para) {
    }

    @Override
    public void onTaskResult(BaseAsyncTask task, TaskResult result) {
    }

    @Override
    public void onTaskStart(BaseAsyncTask task) {
    }
}
