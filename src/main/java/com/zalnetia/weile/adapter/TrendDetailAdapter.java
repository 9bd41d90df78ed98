/*
 * Extends the trend comment adapter for the detail screen, adding a flag that, when set, makes
 * each refresh push the trend's comment count to the header list view.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.widget.RelativeLayout;

import com.zalnetia.weile.entity.FriendsTrendEntity;
import com.zalnetia.weile.view.DetailSingleTrendListView;

/**
 * 动态详情的评论列表: 行取自动态自己的评论列表 (见 FriendsTrendCommentAdapter)。
 * 评论有变化时, 重新显示列表的同时更新头部的评论数。
 */
public class TrendDetailAdapter extends FriendsTrendCommentAdapter {

	private final DetailSingleTrendListView trendListView;
	private final FriendsTrendEntity trend;
	/** 动态的评论是否已在本界面改变 (评论或回复成功后) */
	private boolean dataChanged;

	public TrendDetailAdapter(Context context, DetailSingleTrendListView trendListView, FriendsTrendEntity trend,
			RelativeLayout commentBar) {
		super(context, trendListView, trend, commentBar);
		this.trendListView = trendListView;
		this.trend = trend;
	}

	public void setDataChanged(boolean dataChanged) {
		this.dataChanged = dataChanged;
	}

	/** 清掉已显示的评论行, 下次 refresh 按动态的评论列表重新显示 */
	public void reloadComments() {
		reset();
	}

	/** 显示动态的评论; 评论有变化时头部的评论数随之更新 */
	public void refresh() {
		request();
		if (dataChanged) {
			// dataChanged is not cleared here, so every later refresh updates the count until
			// setDataChanged(false) is called.
			trendListView.updateCommentNums(trend.getCommentsList().size());
		}
	}
}
