/*
 * Filters ChatMessageListActivity.userMsgs as a FilterTaskBase computation. It assigns allMsgs a
 * new list instead of editing the old one.
 */
package com.zalnetia.weile.activity;

import android.text.TextUtils;

import com.zalnetia.weile.entity.UserMsgListEntity;
import com.zalnetia.weile.task.FilterTaskBase;
import com.zalnetia.weile.task.TaskParams;
import com.zalnetia.weile.task.TaskResult;

import java.util.ArrayList;

/**
 * 过滤消息列表: keeps in ChatMessageListActivity.allMsgs the conversations whose name, id or last
 * message contains the "filter" text (all of them for an empty filter).
 */
class FilterTask extends FilterTaskBase {

	private final ChatMessageListActivity activity;

	FilterTask(ChatMessageListActivity activity) {
		this.activity = activity;
	}

	@Override
	protected TaskResult compute(TaskParams... params) {
		// With no params, or a null or empty filter, every entry passes. Matching is a
		// case-sensitive substring test; for example, filter "12" matches user id "1234".
		String filter = params.length == 0 ? null : (String) params[0].getParam("filter");
		ArrayList<UserMsgListEntity> found = new ArrayList<UserMsgListEntity>();
		if (activity.userMsgs != null) {
			for (UserMsgListEntity entity : activity.userMsgs) {
				if (TextUtils.isEmpty(filter) || contains(entity.getUser_name(), filter)
						|| contains(entity.getUser_id(), filter) || contains(entity.getUser_msg(), filter)) {
					found.add(entity);
				}
			}
		}
		// When userMsgs is null, allMsgs still becomes an empty list, and the result is always
		// TaskResult.OK.
		activity.allMsgs = found;
		return TaskResult.OK;
	}

	private static boolean contains(String text, String filter) {
		return text != null && text.contains(filter);
	}
}
