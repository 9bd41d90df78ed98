/*
 * Small menu near the top right of the screen with two entries: one switches the main tab screen
 * and closes the current activity, the other opens the friend list. setTab records which card pack
 * tab the host is on before the menu is used, and every click closes the popup.
 */
package com.zalnetia.weile.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.FriendCircle_MyFriend;
import com.zalnetia.weile.activity.MainTabActivity;
import com.zalnetia.weile.utils.system.ScreenUtil;

/**
 * 卡包理券和借券菜单
 */
public class CardPackAddMenuPopupWindow extends PopupWindow implements View.OnClickListener {
	private Context context;
	private LinearLayout addLayout, borrowLayout;
	private View contentView;
	public enum CardPackTab {
		CardTab,TicketTab
	}
	private CardPackTab currentTab = CardPackTab.CardTab;
	
	public CardPackAddMenuPopupWindow(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.cardpack_addandborrow_pop, null),
				ScreenUtil.dip2px(120), ScreenUtil.dip2px(130), true);
        this.context = context;
        contentView = getContentView();
        setFocusable(true);
        // A non-null background together with outside-touchable lets taps outside the 120 by 130
        // dip window close it.
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        addLayout = (LinearLayout) contentView.findViewById(R.id.ll_add);
        borrowLayout = (LinearLayout) contentView.findViewById(R.id.ll_borrow);
        addLayout.setOnClickListener(this);
        borrowLayout.setOnClickListener(this);
    }

    public void showAt(View anchor) {
        showAtLocation(anchor, Gravity.RIGHT | Gravity.TOP, ScreenUtil.dip2px(10), ScreenUtil.dip2px(50));
    }
    
    public void setTab(CardPackTab tab) {
    	currentTab = tab;
    }
    @Override
    public void onClick(View v) {
    	Intent intent = new Intent();
    	switch (v.getId()) {
		case R.id.ll_add:
			if (currentTab == CardPackTab.CardTab) {
				// Either tab leads to tab index 3 of the main tab screen; the static
				// MainTabActivity.instance must already exist.
				MainTabActivity.instance.selectTab(3);
			} else if (currentTab == CardPackTab.TicketTab) {
				MainTabActivity.instance.selectTab(3);
			}
			((Activity) context).finish();
			break;
		case R.id.ll_borrow:
			intent.setClass(context, FriendCircle_MyFriend.class);
			context.startActivity(intent);
			break;
			
		default:
			break;
		}
    	// Reached for every view id, unknown ones included.
    	dismiss();
    }
}
