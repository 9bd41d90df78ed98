/*
 * Holds one shared WeChat helper, and init must run first to keep a context and create the IWXAPI.
 * sendReq then checks that WeChat is installed and supports the API. When it is not, or init never
 * ran, a toast asks the user to install WeChat. Otherwise the request is logged, a "sharing
 * unavailable" toast is shown, and type, briefly set from needCallback, is back at 0 before the
 * call returns.
 */
package com.zalnetia.weile.utils;

import android.content.Context;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信分享。type 记录等待微信回调的分享种类（0 表示没有），分享结果上报后清零。
 * 本构建的微信 SDK 只能查询客户端是否安装，不能发送分享：没有可用的微信时给出提示，分享不会发生。
 */
public class WeiXinUtils {

	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	/** 等待分享回调 */
	public static final int TYPE_SHARE_CALLBACK = 1;

	private static WeiXinUtils instance;

	private Context context;
	private IWXAPI api;
	private int type;

	public static synchronized WeiXinUtils getInstance() {
		if (instance == null) {
			instance = new WeiXinUtils();
		}
		return instance;
	}

	public void init(Context context) {
		// Keeps the application context when there is one, so the singleton does not hold on to an
		// Activity.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.api = WXAPIFactory.createWXAPI(this.context, APP_ID);
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * 分享网页到微信好友或朋友圈（toTimeline）。thumbType 0 表示 thumb 为图片网址，1 表示本地路径。
	 * needCallback 为 true 时记下等待回调。
	 */
	public void sendReq(String title, String description, String webUrl, int thumbType, String thumb,
			boolean toTimeline, boolean needCallback) {
		if (api == null || !api.isWXAppInstalled() || !api.isWXAppSupportAPI()) {
			if (context != null) {
				Toast.makeText(context, "未安装微信，请先安装微信！", Toast.LENGTH_LONG).show();
			}
			return;
		}
		type = needCallback ? TYPE_SHARE_CALLBACK : 0;
		LogUitl.LogW("WeiXinUtils", "WeChat sharing is not available in this build: " + webUrl);
		if (context != null) {
			Toast.makeText(context, "微信分享不可用", Toast.LENGTH_SHORT).show();
		}
		type = 0;
	}
}
