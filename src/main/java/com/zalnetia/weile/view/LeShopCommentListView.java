/*
 * Provides a pull-to-refresh list from the handmark library with both constructors delegating to
 * it. initView adds nothing, so it behaves exactly like its parent.
 */
package com.zalnetia.weile.view;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 乐商使用的自带下拉刷新头部的ListView
 */
public class LeShopCommentListView extends PullToRefreshListView{
	public LeShopCommentListView(Context context, AttributeSet attrs) {
		super(context,attrs);
		initView(context);
	}

	public LeShopCommentListView(Context context) {
		super(context);
		initView(context);
	}
	private void initView(Context context){
	}
}
