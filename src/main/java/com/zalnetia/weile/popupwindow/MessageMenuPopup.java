/*
 * Small menu popup, pinned near the top-right of the window, with shortcuts from the message
 * screen. Each item logs a stats event and opens its activity through the stored context. Every
 * click, matched or not, closes the menu.
 */
package com.zalnetia.weile.popupwindow;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.FriendCircle_MyFriend_AddFriend;
import com.zalnetia.weile.activity.FriendCircle_SelectMember;
import com.zalnetia.weile.activity.MakeDimensionsHeaderCode;
import com.zalnetia.weile.stats.EventName;
import com.zalnetia.weile.stats.StatsManager;
import com.zalnetia.weile.utils.system.ScreenUtil;

/**
 * 消息界面菜单Popup
 */
public class MessageMenuPopup extends PopupWindow implements View.OnClickListener {

    /**
     * All four rows are wired to onClick, but only the first three have a case there.
     */
    private LinearLayout chatItem, addFriendItem, inviteItem, clearItem;

    private Context context;

    private View contentView;

    public MessageMenuPopup(Context context) {
        // Fixed size of 125 by 160 dp, converted to pixels.
        super(ScreenUtil.dip2px(125), ScreenUtil.dip2px(160));
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.leyou_xiaoxi_menupop, null);
        setContentView(contentView);
        // Being focusable, having a background and accepting outside touches lets a touch outside
        // or the back key close the menu.
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        chatItem = (LinearLayout) contentView.findViewById(R.id.ll_liaotian);
        addFriendItem = (LinearLayout) contentView.findViewById(R.id.ll_addfriend);
        inviteItem = (LinearLayout) contentView.findViewById(R.id.ll_invitefans);
        clearItem = (LinearLayout) contentView.findViewById(R.id.ll_clear);
        chatItem.setOnClickListener(this);
        addFriendItem.setOnClickListener(this);
        inviteItem.setOnClickListener(this);
        clearItem.setOnClickListener(this);
    }

    public void showAtAnchor(View anchor) {
        // Pinned to the window's top-right corner, 8 dp in from the right and 65 dp down. The
        // anchor only supplies the window, not the position.
        showAtLocation(anchor, Gravity.RIGHT | Gravity.TOP, ScreenUtil.dip2px(8), ScreenUtil.dip2px(65));
    }

    @Override
    public void onClick(View v) {
        // One Intent serves whichever case runs; setClass picks the target.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.ll_liaotian:
                StatsManager.setEvent(EventName.FriendCircle_MessageList_CreateDiscussion);
                intent.setClass(context, FriendCircle_SelectMember.class);
                // Extra for the member picker, set only on the chat path.
                intent.putExtra("isShowHead", true);
                context.startActivity(intent);
                break;
            case R.id.ll_addfriend:
                StatsManager.setEvent(EventName.FriendCircle_MessageList_AddFriend);
                intent.setClass(context, FriendCircle_MyFriend_AddFriend.class);
                context.startActivity(intent);
                break;
            case R.id.ll_invitefans:
                StatsManager.setEvent(EventName.FriendCircle_MessageList_Invitefans);
                intent.setClass(context, MakeDimensionsHeaderCode.class);
                context.startActivity(intent);
                break;

        }
        // Runs after every case and for any unmatched id, so a tap on the clear row just closes
        // the menu.
        dismiss();
    }
}
