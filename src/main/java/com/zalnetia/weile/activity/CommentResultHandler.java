/*
 * Fills in TrendCommentHandler's two hooks for SingleUserTrendsActivity.
 */
package com.zalnetia.weile.activity;

import android.view.View;

/** 一个用户的动态界面里发表评论的结果: 发送按钮恢复可点; 成功时还收起软键盘。 */
public class CommentResultHandler extends TrendCommentHandler<SingleUserTrendsActivity> {

	public CommentResultHandler(SingleUserTrendsActivity activity) {
		super(activity);
	}

	@Override
	void done() {
		activity.sendButton.setClickable(true);
	}

	@Override
	void sent() {
		// Clears the draft and the panel's tag and closes the panel. It then resets and
		// re-requests the trends, so the list is loaded afresh.
		activity.commentEditText.setText("");
		activity.commentPanel.setTag(null);
		activity.commentPanel.setVisibility(View.GONE);
		activity.hideSoftKeyboard();
		activity.trendsController.reset();
		activity.trendsController.request();
	}
}
