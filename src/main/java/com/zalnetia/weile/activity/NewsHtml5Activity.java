/*
 * Fills in the url and title extras before BaseWebViewActivity reads them in super.onCreate, so
 * this order of steps matters. An existing url extra is left untouched. Without newsId the list
 * page is opened; otherwise the detail page for that id is opened.
 */
package com.zalnetia.weile.activity;

import android.content.Intent;
import android.os.Bundle;

import com.zalnetia.weile.base.BaseWebViewActivity;
import com.zalnetia.weile.net.AppConfig;

/**
 * 资讯（网页）：带 newsId 时打开该条资讯，否则打开资讯列表；页面在服务器的 news/ 目录下。
 * 统计上按网页页面记（见 StatsManager.trackActivity）。
 */
public class NewsHtml5Activity extends BaseWebViewActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		if (intent.getStringExtra("url") == null) {
			String newsId = intent.getStringExtra("newsId");
			intent.putExtra("url", newsId == null ? AppConfig.serviceRoot + "news/list.html"
					: AppConfig.serviceRoot + "news/detail.html?newsId=" + newsId);
			if (intent.getStringExtra("title") == null) {
				intent.putExtra("title", "资讯");
			}
		}
		super.onCreate(savedInstanceState);
	}
}
