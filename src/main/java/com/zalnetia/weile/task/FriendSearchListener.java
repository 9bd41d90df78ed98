package com.zalnetia.weile.task;

/**
 * 好友/消息搜索任务的监听接口
 */
public interface FriendSearchListener extends TaskListener {
}
