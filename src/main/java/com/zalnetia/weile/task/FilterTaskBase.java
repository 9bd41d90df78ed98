package com.zalnetia.weile.task;

/**
 * 过滤/搜索用的异步任务; its listener is a FriendSearchListener and its parameters SearchParams.
 */
public abstract class FilterTaskBase extends BaseAsyncTask {
}
