/*
 * Shows or hides the unread chat badge on a FriendCircleFind screen whenever its broadcast
 * arrives, using the count kept in UserInfoManager.
 */
package com.zalnetia.weile.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.zalnetia.weile.utils.UserInfoManager;

/**
 * 动态通知，聊天数字的接收者
 */
public class FriendCircleFind$MsgReceiver extends BroadcastReceiver {
    final FriendCircleFind activity;

    public FriendCircleFind$MsgReceiver(FriendCircleFind find) {
        activity = find;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent is ignored and the count is read again from the shared user info, so the
        // broadcast only serves as a trigger.
        if (UserInfoManager.getUserInfo().noReadMsg_num == 0) {
            activity.noReadMsgText.setVisibility(View.GONE);
        } else {
            activity.noReadMsgText.setVisibility(View.VISIBLE);
            activity.noReadMsgText.setText("" + UserInfoManager.getUserInfo().noReadMsg_num);
        }
    }
}
