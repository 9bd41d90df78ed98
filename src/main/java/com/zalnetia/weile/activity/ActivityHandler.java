package com.zalnetia.weile.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.zalnetia.weile.entity.FriendRequestEntity;
import com.zalnetia.weile.utils.CollectionManager;
import com.zalnetia.weile.utils.DateUtil;
import com.zalnetia.weile.utils.UserInfoManager;

/**
 * AddFriend's handler: a sent request is recorded as "等待验证" (status 3) for the account in
 * pendingInput and the request list is shown again; a refusal shows the server's message.
 */
class ActivityHandler extends Handler {

	static final int REQUEST_SENT = 1;
	static final int REQUEST_FAILED = 2;

	private final AddFriend activity;

	ActivityHandler(AddFriend activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case REQUEST_SENT:
			UserInfoManager.addFriendRequest(new FriendRequestEntity(activity.pendingInput,
					DateUtil.getCurrentTimeForLong(), 3));
			activity.friendRequests = UserInfoManager.getUserInfo().getFriendRequestList();
			CollectionManager.sortFriendRequestsByTime(activity.friendRequests);
			activity.adapter.updateRequestList(activity.friendRequests);
			activity.adapter.notifyDataSetChanged();
			activity.searchInput.setText("");
			Toast.makeText(activity, "已发送添加请求", Toast.LENGTH_SHORT).show();
			break;
		case REQUEST_FAILED:
			Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_SHORT).show();
			break;
		}
	}
}
