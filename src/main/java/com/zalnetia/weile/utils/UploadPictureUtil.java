/*
 * Uploads files as an AsyncTask. doInBackground posts them with a session-only request and turns
 * the response's data field into a comma-separated URL string. onPostExecute, on the UI thread,
 * hands that string to the subclass or signals failure through the Handler. Every failure path
 * gives null, but an empty string still counts as success.
 */
package com.zalnetia.weile.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.ServiceUrl;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 上传凭证图片（act=requestUploadPhotoApply）。成功后把服务端返回的图片地址（多个以逗号分隔）
 * 交给 requestSuccessBody；失败时给 Handler 发"网络异常"消息（RequestCode NetworkAnomaly）。
 */
public abstract class UploadPictureUtil extends AsyncTask<String, Integer, String> {

	protected final Context context;
	protected final Handler handler;
	/**
	 * The map is read on the background thread, so it should not change while the task runs.
	 */
	protected final Map<String, File> files;

	public UploadPictureUtil(Context context, Handler handler, Map<String, File> files) {
		this.context = context;
		this.handler = handler;
		this.files = files;
	}

	/** 图片上传成功，urls 为图片地址 */
	public abstract void requestSuccessBody(String urls);

	@Override
	protected String doInBackground(String... params) {
		try {
			String response = ImageUploadUtil.post(ServiceUrl.getUploadPhotoApplyUrl(),
					ApiRequestBuilder.buildSessionOnlyRequest(), files, null);
			// A response that isSuccess rejects becomes null, just like an exception.
			if (!ImageUploadUtil.isSuccess(response)) {
				return null;
			}
			// The body is parsed again here. Text that isSuccess accepts but that is not a JSON
			// object throws and also ends as null.
			return readUrls(new JSONObject(response).opt("data"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** data 可为含 filePath 的对象、这样的对象数组，或地址字符串 */
	private static String readUrls(Object data) {
		List<String> urls = new ArrayList<String>();
		if (data instanceof JSONObject) {
			// A single object contributes its filePath; if filePath is missing or empty, the
			// result is an empty string.
			String p = ((JSONObject) data).optString("filePath", "");
			if (p.length() > 0) {
				urls.add(p);
			}
		} else if (data instanceof JSONArray) {
			JSONArray array = (JSONArray) data;
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.optJSONObject(i);
				// Array elements may be objects with filePath or bare strings: [{"filePath":"a"},
				// "b", {}] gives "a,b", with empty paths dropped.
				String p = o != null ? o.optString("filePath", "") : array.optString(i, "");
				if (p.length() > 0) {
					urls.add(p);
				}
			}
		} else if (data != null) {
			// Any other non-null value is used as a single URL through String.valueOf.
			urls.add(String.valueOf(data));
		}
		StringBuilder sb = new StringBuilder();
		for (String u : urls) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(u);
		}
		return sb.toString();
	}

	@Override
	protected void onPostExecute(String urls) {
		// An empty string, such as success with no usable data, still reaches requestSuccessBody.
		if (urls != null) {
			requestSuccessBody(urls);
		} else if (handler != null) {
			handler.sendEmptyMessage(RequestCode.getName("NetworkAnomaly"));
		}
	}
}
