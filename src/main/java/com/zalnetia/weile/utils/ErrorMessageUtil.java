/*
 * Reads the "msg" field of a failed server response and packs it into a Handler Message, either
 * with a default text as fallback or as a what = -9999 message that returns null when the server
 * sent no text.
 */
package com.zalnetia.weile.utils;

import android.os.Message;
import android.text.TextUtils;

import org.json.JSONObject;

/** 把服务端的失败应答变成给 Handler 的消息 */
public class ErrorMessageUtil {

	/** 服务端带回提示文字时使用的消息号 */
	public static final int WHAT_SERVER_MESSAGE = -9999;

	/** 应答 JSON 中非空的 "msg"，取不到返回 null */
	public static String readServerMsg(String response) {
		if (TextUtils.isEmpty(response)) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(response);
			// optString with a null fallback gives null when "msg" is missing, so an absent key is
			// not turned into text.
			String msg = json.optString("msg", null);
			// An empty "msg", as well as a body that is not JSON, also returns null, so callers
			// fall back to their default.
			return TextUtils.isEmpty(msg) ? null : msg;
		} catch (Exception e) {
			return null;
		}
	}

	/** what 为给定值，obj 为服务端提示；没有提示时用 defaultMsg */
	public static Message getErrorMessage(String response, String defaultMsg, int what) {
		Message message = new Message();
		message.what = what;
		String msg = readServerMsg(response);
		message.obj = msg != null ? msg : defaultMsg;
		return message;
	}

	/**
	 * 服务端带回提示文字时返回 what = -9999、obj 为提示文字、arg1 为返回码的消息；否则返回 null
	 */
	public static Message getServeError(int resultCode, String response) {
		String msg = readServerMsg(response);
		// When the server sent no message, null is returned instead of a Message, and the caller
		// must handle that case itself.
		if (msg == null) {
			return null;
		}
		Message message = new Message();
		message.what = WHAT_SERVER_MESSAGE;
		message.arg1 = resultCode;
		message.obj = msg;
		return message;
	}
}
