/*
 * Turns a comment request's outcome into a Handler message: success posts SENT with no payload,
 * and failure posts FAILED carrying the server's msg text or null, which TrendCommentHandler shows
 * or replaces with its own text.
 */
package com.zalnetia.weile.activity;

import android.os.Handler;

import com.zalnetia.weile.net.ResponseCallback;

import org.json.JSONObject;

/**
 * 一个用户的动态界面里评论请求的应答, 交给界面的 handler (CommentResultHandler)。
 */
public class SendCommentResponseHandler extends ResponseCallback {

	private final Handler handler;

	public SendCommentResponseHandler(SingleUserTrendsActivity activity) {
		this(activity.handler);
	}

	/** 应答交给 handler (一个 TrendCommentHandler) */
	SendCommentResponseHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onSuccess(String response) {
		handler.sendEmptyMessage(TrendCommentHandler.SENT);
	}

	@Override
	public void onFailure(int resultCode, String response) {
		handler.obtainMessage(TrendCommentHandler.FAILED, serverMessage(response)).sendToTarget();
	}

	/** 服务器应答里的 msg; 网络错误时没有 */
	static String serverMessage(String response) {
		try {
			// An absent or empty msg, or a body that is not JSON such as a plain network error
			// text, all come out as null.
			String msg = new JSONObject(response).optString("msg", null);
			return msg == null || msg.length() == 0 ? null : msg;
		} catch (Exception e) {
			return null;
		}
	}
}
