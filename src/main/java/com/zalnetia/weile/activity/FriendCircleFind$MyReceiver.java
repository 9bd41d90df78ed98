/*
 * Updates the friend request badge on a FriendCircleFind screen when its broadcast arrives, using
 * friendPromptNum from UserInfoManager rather than data from the intent.
 */
package com.zalnetia.weile.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.zalnetia.weile.utils.UserInfoManager;

/**
 * 动态通知，好友请求的接收者
 */
public class FriendCircleFind$MyReceiver extends BroadcastReceiver {
    final FriendCircleFind activity;

    public FriendCircleFind$MyReceiver(FriendCircleFind find) {
        activity = find;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            // Only a positive count shows the badge, and zero or a negative value hides it. A null
            // intent leaves the badge as it was.
            if (UserInfoManager.getUserInfo().friendPromptNum > 0) {
                activity.friendPromptText.setVisibility(View.VISIBLE);
                activity.friendPromptText.setText(UserInfoManager.getUserInfo().friendPromptNum + "");
            } else {
                activity.friendPromptText.setVisibility(View.GONE);
            }
        }
    }
}
