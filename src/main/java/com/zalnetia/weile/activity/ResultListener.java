/*
 * When the filter task reports OK, the list is redrawn from the activity's allMsgs with the flag
 * true; start, progress and cancel events do nothing.
 */
package com.zalnetia.weile.activity;

import com.zalnetia.weile.task.BaseAsyncTask;
import com.zalnetia.weile.task.FriendSearchListener;
import com.zalnetia.weile.task.TaskResult;

/** The message list's filter finished: the list shows the conversations it kept. */
class ResultListener implements FriendSearchListener {

	private final ChatMessageListActivity activity;

	ResultListener(ChatMessageListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTaskStart(BaseAsyncTask task) {
	}

	@Override
	public void onTaskResult(BaseAsyncTask task, TaskResult result) {
		// Any result other than OK leaves the list as it was.
		if (result == TaskResult.OK) {
			activity.refreshList(activity.allMsgs, true);
		}
	}

	@Override
	public void onTaskProgress(BaseAsyncTask task, Object obj) {
	}

	@Override
	public void onTaskCancelled(BaseAsyncTask task) {
	}
}
