package com.zalnetia.weile.activity;

import android.content.Intent;

import com.zalnetia.weile.utils.UIDailogTipUitl;
import com.zalnetia.weile.view.ActionListSheet;

/**
 * FriendDetail's "more" sheet, in the order of its items: 0 edit the remark name, 1 black list,
 * 2 delete the friend (both after a confirmation).
 */
class MoreSheetListener extends ActionListSheet {

	private final FriendDetail activity;

	MoreSheetListener(FriendDetail activity) {
		this.activity = activity;
	}

	@Override
	public void listOnItemClick(int which) {
		if (activity.userInfo == null) {
			return;
		}
		switch (which) {
		case 0:
			Intent intent = new Intent(activity, EditUserNickName.class);
			intent.putExtra("windowType", 1);
			intent.putExtra("initName", activity.remarkName);
			activity.startActivityForResult(intent, 1);
			break;
		case 1:
			if (activity.isBlackFriend) {
				new UIDailogTipUitl(activity, "您要把该好友移出黑名单吗?", 7, null, activity.userInfo.getMemberId());
			} else {
				new UIDailogTipUitl(activity, "您确认要将好友加入黑名单吗?", 6, null, activity.userInfo.getMemberId());
			}
			break;
		case 2:
			new UIDailogTipUitl(activity, "您确认要删除该好友吗?", 5, null, activity.userInfo.getMemberId());
			break;
		}
	}
}
