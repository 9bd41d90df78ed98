/*
 * Subclasses bind to one screen, fill in sent and may override done; handleMessage calls done
 * before sent or the toast, so done can reset the input state first.
 */
package com.zalnetia.weile.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * 动态列表界面里发表评论的结果 (由界面的评论应答 SendCommentResponseHandler 送来): 成功时 sent 清空并收起评论栏,
 * 重新加载动态列表; 失败时提示。两种情况都先 done。界面已关闭时不处理。
 */
abstract class TrendCommentHandler<A extends Activity> extends Handler {

	static final int SENT = 1;
	static final int FAILED = 2;

	final A activity;

	TrendCommentHandler(A activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (activity.isFinishing()) {
			return;
		}
		switch (msg.what) {
		case SENT:
			done();
			sent();
			break;
		case FAILED:
			done();
			// A null obj, which serverMessage gives when there is no msg, falls back to the
			// generic text.
			Toast.makeText(activity, msg.obj != null ? msg.obj.toString() : "评论失败", Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/** 评论已发出 */
	abstract void sent();

	/** 收到结果 (发出或失败) */
	void done() {
	}
}
