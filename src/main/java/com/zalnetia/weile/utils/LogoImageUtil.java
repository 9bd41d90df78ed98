/*
 * Keeps the splash image in step with the server. requestLogoUpdate sends the query, and its
 * success callback unwraps the payload and takes the first list entry. apply then either clears
 * the three stored preferences, or downloads the image on a worker thread and stores its path with
 * the link and title. The file name is the MD5 of the image URL, so an unchanged URL reuses the
 * cached file and skips the download. Preferences are written only after the file is found on
 * disk, so a failed download leaves the previous splash values in place.
 */
package com.zalnetia.weile.utils;

import android.text.TextUtils;

import com.zalnetia.weile.application.WeiLeApplication;
import com.zalnetia.weile.im.CachePaths;
import com.zalnetia.weile.net.CaptureSplashScreenImage;
import com.zalnetia.weile.net.HttpCallbacks;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.HttpRequestBody;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.utils.secret.MD5Util;
import com.zalnetia.weile.utils.system.SharePrefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * 启动页图片：向服务端查询（act=inquireBootImages，imageType 1），
 * 应答 data.imageList 第一项的 imageUrl、relationUrl、advTitle；图片有变化时下载到 logoImageDir，
 * 路径、链接、标题写入 SharePrefs 的 logoImage、logoImageRelationUrl、logoImageAdvTitle，
 * LogoActivity 下次启动时显示。没有图片时清除这三项。
 */
public class LogoImageUtil {

	public static final int IMAGE_TYPE_LOGO = 1;

	public static String getBootImagesUrl() {
		return ServiceUrl.serviceUrl + "act=inquireBootImages";
	}

	public void requestLogoUpdate() {
		try {
			HttpClient.request(getBootImagesUrl(), HttpRequestBody.inquireBootImages(IMAGE_TYPE_LOGO),
					new HttpCallbacks.ResponseCallback() {
						@Override
						public void onSuccess(String response) throws JSONException {
							String content = JSONReadUtils.JsonEnncryptToString(new JSONObject(response));
							// A null unwrapped payload leaves the stored splash untouched; only a
							// payload whose list is empty clears it.
							if (content == null) {
								return;
							}
							// data {imageList: [{imageUrl, relationUrl, advTitle}]}: the first image is
							// the splash; an empty list clears it.
							JSONArray list = new JSONObject(content).optJSONArray("imageList");
							// A missing or empty list falls back to an empty object, so all three
							// fields read as "" and apply takes its clearing branch.
							JSONObject data = list != null && list.length() > 0 ? list.getJSONObject(0)
									: new JSONObject();
							apply(data.optString("imageUrl", ""), data.optString("relationUrl", ""),
									data.optString("advTitle", ""));
						}

						@Override
						public void onFailure(int code, String response) {
							// A failed query only logs; the stored splash stays as it was.
							LogUitl.SystemOut("启动图查询失败 " + code);
						}
					});
		} catch (JSONException e) {
			// Reached when building or sending the request throws; nothing is stored or cleared in
			// that case.
			e.printStackTrace();
		}
	}

	private void apply(final String imageUrl, final String relationUrl, final String advTitle) {
		// An empty imageUrl clears all three keys on the calling thread, so nothing is left for
		// the next launch to show.
		if (TextUtils.isEmpty(imageUrl)) {
			SharePrefs.set(WeiLeApplication.instance, "logoImage", "");
			SharePrefs.set(WeiLeApplication.instance, "logoImageRelationUrl", "");
			SharePrefs.set(WeiLeApplication.instance, "logoImageAdvTitle", "");
			return;
		}
		// MD5 is deterministic, so the same imageUrl always maps to the same
		// <logoImageDir>/<md5>.jpg, and a repeat query finds that file and skips the download.
		final String path = CachePaths.logoImageDir() + "/" + MD5Util.getMD5(imageUrl) + ".jpg";
		// File checks and the download run off the callback thread, and the preferences are
		// written from this worker.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (!new File(path).exists()) {
					CaptureSplashScreenImage.downloadAndStoreBitmap(imageUrl, path);
				}
				// Checked again after the download so that a failed download writes none of the
				// three keys; when the file exists, all three are written together.
				if (new File(path).exists()) {
					SharePrefs.set(WeiLeApplication.instance, "logoImage", path);
					SharePrefs.set(WeiLeApplication.instance, "logoImageRelationUrl", relationUrl);
					SharePrefs.set(WeiLeApplication.instance, "logoImageAdvTitle", advTitle);
				}
			}
		}).start();
	}
}
