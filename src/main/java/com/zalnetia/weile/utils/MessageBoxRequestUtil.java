/*
 * Wraps the message-box endpoints in calls that report back only through the caller's Handler.
 * Each method posts a request through HttpClient, and its callback turns the outcome into one of
 * the message codes. Both list queries share loadList, which unwraps the payload, locates the
 * array with findArray and converts each item to a MessageEntity with Gson. On every server
 * failure, sendServerError may first post a message built by ErrorMessageUtil, and then the
 * method's own failure code follows, so one failure can reach the handler as two messages.
 */
package com.zalnetia.weile.utils;

import android.os.Handler;
import android.os.Message;

import com.zalnetia.weile.entity.MessageBoxComment;
import com.zalnetia.weile.entity.MessageEntity;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpCallbacks;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.ServiceUrl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 消息盒子的请求。列表：901 成功（obj 为 ArrayList&lt;MessageEntity&gt;），902 失败，903 无数据；
 * 评价判断：904 成功（obj 为 MessageBoxComment），905 失败；删除：601 成功（obj 为删除的 id 列表），602 失败。
 * 服务端带回提示文字的失败另发 -9999（obj 为提示）。
 */
public class MessageBoxRequestUtil {

	/**
	 * These are the what values seen by the caller's Handler. A handler tells outcomes apart only
	 * by these numbers, so they must not collide with each other or with the server-text message
	 * code.
	 */
	public static final int LOAD_SUCCESS = 901;
	public static final int LOAD_FAIL = 902;
	public static final int LOAD_NO_DATA = 903;
	public static final int COMMENT_SUCCESS = 904;
	public static final int COMMENT_FAIL = 905;
	public static final int DELETE_SUCCESS = 601;
	public static final int DELETE_FAIL = 602;

	/** 会员消息；keyword 暂不参与查询，可为 null */
	public static void getUserMessageList(String keyword, int pageIndex, int pageSize, Handler handler) {
		// The member and system lists differ only in URL; paging and result codes all come from
		// loadList.
		loadList(ServiceUrl.getUserMessageListUrl(), pageIndex, pageSize, handler);
	}

	/** 系统消息；keyword 暂不参与查询，可为 null */
	public static void getSystemMessageList(String keyword, int pageIndex, int pageSize, Handler handler) {
		loadList(ServiceUrl.getSystemMessageListUrl(), pageIndex, pageSize, handler);
	}

	/**
	 * ErrorMessageUtil may return null, and only a non-null message is posted; callers send their
	 * own failure code afterwards either way.
	 */
	private static void sendServerError(Handler handler, int code, String response) {
		Message error = ErrorMessageUtil.getServeError(code, response);
		if (error != null) {
			handler.sendMessage(error);
		}
	}

	/** 应答 data 中的列表：data 本身是数组，或对象里的第一个数组 */
	private static JSONArray findArray(String content) throws JSONException {
		// A null payload yields null, which loadList reports as LOAD_FAIL rather than
		// LOAD_NO_DATA.
		if (content == null) {
			return null;
		}
		String text = content.trim();
		// Example: "[{...},{...}]" is parsed directly as a two-item array.
		if (text.startsWith("[")) {
			return new JSONArray(text);
		}
		JSONObject obj = new JSONObject(text);
		Iterator<String> keys = obj.keys();
		// Example: for {"total":3,"list":[...]} the non-array total is skipped and list is
		// returned.
		while (keys.hasNext()) {
			JSONArray array = obj.optJSONArray(keys.next());
			if (array != null) {
				return array;
			}
		}
		// An object holding no array gives an empty array, which loadList reports as LOAD_NO_DATA.
		return new JSONArray();
	}

	private static void loadList(String url, int pageIndex, int pageSize, final Handler handler) {
		try {
			HttpClient.request(url, ApiRequestBuilder.buildPagedRequest(String.valueOf(pageIndex), String.valueOf(pageSize)),
					new HttpCallbacks.ResponseCallback() {
						@Override
						public void onSuccess(String response) throws JSONException {
							// A JSONException thrown while parsing here leaves onSuccess through
							// its throws clause instead of posting a code from this method.
							JSONArray array = findArray(JSONReadUtils.JsonEnncryptToString(new JSONObject(response)));
							if (array == null) {
								handler.sendEmptyMessage(LOAD_FAIL);
								return;
							}
							ArrayList<MessageEntity> list = new ArrayList<MessageEntity>();
							for (int i = 0; i < array.length(); i++) {
								// Each element is turned back into JSON text with toString, and
								// Gson then maps that text onto a MessageEntity.
								list.add(MyGsonUitl.fromJson(array.get(i).toString(), MessageEntity.class));
							}
							// An empty result is reported as LOAD_NO_DATA, which the caller can
							// tell apart from a failure; otherwise the list travels as the message
							// obj.
							if (list.isEmpty()) {
								handler.sendEmptyMessage(LOAD_NO_DATA);
							} else {
								handler.sendMessage(handler.obtainMessage(LOAD_SUCCESS, list));
							}
						}

						@Override
						public void onFailure(int code, String response) {
							// The server-text message, if any, is sent before LOAD_FAIL.
							sendServerError(handler, code, response);
							handler.sendEmptyMessage(LOAD_FAIL);
						}
					});
		} catch (JSONException e) {
			// Reached when building or sending the paging request throws; LOAD_FAIL is still sent,
			// so the caller always hears back.
			e.printStackTrace();
			handler.sendEmptyMessage(LOAD_FAIL);
		}
	}

	/** 卡券消息：查询是否可以评价 */
	public static void judgeMerchantCardReview(String messageId, final Handler handler) {
		try {
			HttpClient.request(ServiceUrl.getJudgeMerchantCardReviewUrl(), ApiRequestBuilder.buildMessageRequest(messageId),
					new HttpCallbacks.ResponseCallback() {
						@Override
						public void onSuccess(String response) throws JSONException {
							String content = JSONReadUtils.JsonEnncryptToString(new JSONObject(response));
							// A null payload counts as a failure, not as an empty comment result.
							if (content == null) {
								handler.sendEmptyMessage(COMMENT_FAIL);
								return;
							}
							// Gson maps the whole payload onto MessageBoxComment, and fields
							// missing from the JSON keep their defaults.
							MessageBoxComment comment = MyGsonUitl.fromJson(content, MessageBoxComment.class);
							handler.sendMessage(handler.obtainMessage(COMMENT_SUCCESS, comment));
						}

						@Override
						public void onFailure(int code, String response) {
							sendServerError(handler, code, response);
							handler.sendEmptyMessage(COMMENT_FAIL);
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(COMMENT_FAIL);
		}
	}

	public static void delUserMessageList(List<String> ids, Handler handler) {
		// new ArrayList copies the caller's list, so later changes to that list do not affect the
		// request or the ids echoed on success. Type 0 selects member messages.
		delUserMessageList(new ArrayList<String>(ids), 0, handler);
	}

	/** 删除消息，type 为消息类别（0 会员消息） */
	public static void delUserMessageList(final ArrayList<String> ids, int type, final Handler handler) {
		try {
			HttpClient.request(ServiceUrl.getDelUserMessageListUrl(), ApiRequestBuilder.buildIdsTypeRequest(ids, type),
					new HttpCallbacks.ResponseCallback() {
						@Override
						public void onSuccess(String response) {
							// Success echoes back the same ids that were sent; the response body
							// is not read.
							handler.sendMessage(handler.obtainMessage(DELETE_SUCCESS, ids));
						}

						@Override
						public void onFailure(int code, String response) {
							sendServerError(handler, code, response);
							handler.sendEmptyMessage(DELETE_FAIL);
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(DELETE_FAIL);
		}
	}
}
