/*
 * Uploads a map of files to the head-portrait endpoint on a new background thread. The subclass's
 * requestUpdate receives the outcome, and it runs on the thread of the Handler passed in. The file
 * checks and request building run first on the caller's thread, so their errors are thrown before
 * any thread starts.
 */
package com.zalnetia.weile.utils;

import android.content.Context;
import android.os.Handler;

import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.ServiceUrl;

import org.json.JSONException;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * 上传头像（act=uploadMemberHeadPortrait）。结果经给定的 Handler 回到 requestUpdate：0 成功，1 失败。
 */
public abstract class RequestImageUtil2 {

	public static final int RESULT_SUCCESS = 0;
	public static final int RESULT_FAIL = 1;

	public abstract void requestUpdate(int flag);

	/** 文件缺失或请求无法生成时抛 IOException，此时不会回调 */
	public void UploadMemberHeadPortrait(Context context, final Handler handler, final Map<String, File> files)
			throws IOException {
		// Each file must exist as a regular file. An empty map passes this check.
		for (File f : files.values()) {
			if (f == null || !f.isFile()) {
				throw new IOException("no such file: " + f);
			}
		}
		final String url;
		final String request;
		try {
			url = ServiceUrl.getUploadMemberHeadPortraitUrl();
			request = ApiRequestBuilder.buildSessionOnlyRequest();
		} catch (JSONException e) {
			throw new IOException(e.getMessage());
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok;
				// A network IOException and a response that isSuccess rejects both end as
				// RESULT_FAIL.
				try {
					ok = ImageUploadUtil.isSuccess(ImageUploadUtil.post(url, request, files, null));
				} catch (IOException e) {
					ok = false;
				}
				final int flag = ok ? RESULT_SUCCESS : RESULT_FAIL;
				// Posting to the handler moves the requestUpdate call off the worker thread and
				// onto that handler's looper.
				handler.post(new Runnable() {
					@Override
					public void run() {
						requestUpdate(flag);
					}
				});
			}
		}).start();
	}
}
