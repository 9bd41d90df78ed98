/*
 * Clears the typed comment, drops the comment bar's tag and hides the bar after a comment is sent,
 * then resets the trends controller and requests the list again.
 */
package com.zalnetia.weile.activity;

import android.view.View;

/** 好友动态列表界面里发表评论的结果 (由 TrendCommentCallback 送来)。 */
public class TrendsListHandler extends TrendCommentHandler<MyTrendsListActivity> {

	public TrendsListHandler(MyTrendsListActivity activity) {
		super(activity);
	}

	@Override
	void sent() {
		activity.commentEdit.setText("");
		activity.commentBar.setTag(null);
		activity.commentBar.setVisibility(View.GONE);
		activity.trendsController.reset();
		activity.trendsController.request();
	}
}
