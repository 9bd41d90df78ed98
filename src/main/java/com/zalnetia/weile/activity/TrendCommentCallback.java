/*
 * Reuses the comment reply handling but posts to the trends list's handler.
 */
package com.zalnetia.weile.activity;

/**
 * 好友动态列表界面里评论请求的应答, 交给界面的 handler (TrendsListHandler)。
 */
public class TrendCommentCallback extends SendCommentResponseHandler {

	public TrendCommentCallback(MyTrendsListActivity activity) {
		super(activity.handler);
	}
}
