/*
 * Builds request bodies for trend and fan calls from HttpRequestBody's strings. Every method
 * except commentTrend parses its string into a JSONObject, which throws JSONException when the
 * body is not valid JSON.
 */
package com.zalnetia.weile.net;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: ApiParams
 * @Description: 动态、粉丝相关的请求体, 取自 HttpRequestBody
 */
public class ApiParams {

	/** 动态评论 (字符串) */
	public static String commentTrend(long trendId, String content) throws JSONException {
		return HttpRequestBody.addFriendTrendComment(trendId, content);
	}

	/** 评论动态或回复评论, traceId 为动态或评论的 id */
	public static JSONObject comment(long traceId, String content) throws JSONException {
		return new JSONObject(HttpRequestBody.addFriendTrendComment(traceId, content));
	}

	/** 删除动态 */
	public static JSONObject deleteTrend(String trendId) throws JSONException {
		return new JSONObject(HttpRequestBody.requestDeleteFriendTrend(trendId));
	}

	/** 举报动态 */
	public static JSONObject trendText(String targetId, String text) throws JSONException {
		// The text goes in as the first argument and the target id as the second.
		return new JSONObject(HttpRequestBody.requestReportFriendsTrend(text, targetId));
	}

	/** 粉丝统计 */
	public static JSONObject fansCount() throws JSONException {
		return new JSONObject(HttpRequestBody.requestRecommendRelationshipStatistics());
	}
}
