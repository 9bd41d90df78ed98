/*
 * Main "my fans" screen: it shows direct and related fan counts and opens the matching fan lists,
 * contacts or invite screens. Counts come first from the cached CacheKey.UserFansNum JSON in
 * initViews, then from the server through loadFansCount. onCreate runs loadFansCount once, and
 * each pull-down on the scroll view runs it again. Network results are stored in fields and posted
 * to the Handler, which alone updates the count texts after a load. Every reply, success or
 * failure, stops the pull-down header.
 */
package com.zalnetia.weile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.zalnetia.weile.R;
import com.zalnetia.weile.cache.CacheEntry;
import com.zalnetia.weile.cache.CacheKey;
import com.zalnetia.weile.cache.CacheManager;
import com.zalnetia.weile.entity.BaseMessageEntity;
import com.zalnetia.weile.net.ApiParams;
import com.zalnetia.weile.net.ApiUrls;
import com.zalnetia.weile.net.HttpHelper;
import com.zalnetia.weile.utils.Constants;
import com.zalnetia.weile.utils.PullToRefresh;
import com.zalnetia.weile.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的粉丝主界面
 * 
 */
public class FriendCircleFan extends BaseActivity implements View.OnClickListener {

	/**
	 * Handler codes: msgEmpty for a zero total, msgLoaded when fresh counts are in the fields, and
	 * msgStart, which does nothing.
	 */
	private final int msgStart = 1;
	private final int msgEmpty = 0;
	private final int msgLoaded = 2;
	/** ui */
	private ImageButton backButton;// 返回按钮
	private RelativeLayout directLayout;// 直接粉丝
	TextView directText;
	private RelativeLayout relevanceLayout;// 关联粉丝
	TextView relevanceText;
	private RelativeLayout addressBookLayout;// 手机联系人粉丝
	private RelativeLayout inviterLayout;// 推荐粉丝
	private ScrollView scrollView;
	private LinearLayout contentLayout;
	PullToRefresh pullToRefresh;
	/** data */
	String totalCount;
	String oneCount;
	long relevanceCount;// 关联粉丝数目

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Zeros are written only when hasCache is set; otherwise the texts keep their layout
			// defaults.
			case msgEmpty:// 没有粉丝
				if (hasCache) {
					directText.setText("0人");
					relevanceText.setText("0人");
					return;
				}
				break;
			case msgStart:
				break;
			case msgLoaded:// 加载粉丝数成功
				directText.setText(oneCount + "人");
				relevanceText.setText(relevanceCount + "人");
				break;
			}
		};
	};

	private void initViews() {
		directLayout = (RelativeLayout) findViewById(R.id.rl_direct_fan);
		directText = (TextView) findViewById(R.id.tv_direct_fan_title_detail);
		relevanceLayout = (RelativeLayout) findViewById(R.id.rl_relevance_fan);
		relevanceText = (TextView) findViewById(R.id.tv_relevance_fan_detail);
		addressBookLayout = (RelativeLayout) findViewById(R.id.rl_contacts_fan);
		inviterLayout = (RelativeLayout) findViewById(R.id.rl_inviter_fan);
		/** 下拉刷新 */
		scrollView = (ScrollView) findViewById(R.id.scroll_list);
		contentLayout = (LinearLayout) findViewById(R.id.content_list);
		pullToRefresh = new PullToRefresh(scrollView, contentLayout,
				FriendCircleFan.this);
		// Only pull-down refresh is used; the footer (pull-up load) is turned off because there is
		// no paging.
		pullToRefresh.setFooterIsUsed(false);
		pullToRefresh
				.setOnHeaderUpdatingListener(new PullToRefresh.OnUpdatingListener() {

					@Override
					public void onUpdating() {
						loadFansCount();// 加载直接粉丝和关联粉丝的数量
					}
				});
		backButton = (ImageButton) findViewById(R.id.btn_back);
		// 读取已缓存的直接粉丝
		CacheEntry data = CacheManager.getInstance()
				.get(CacheKey.UserFansNum);
		if (data != null && data.getData() != null) {
			JSONObject jo;
			try {
				jo = new JSONObject(data.getData());
				// 获取总共粉丝数
				totalCount = jo.getString("totalCount");
				if (totalCount != null && totalCount.equals("0")) {
					handler.sendEmptyMessage(msgEmpty);
				} else {
					oneCount = jo.getString("oneCount");// 获取缓存中直接粉丝数目
					// Example: a cached total "12" with oneCount "5" shows "5人" direct and "7人"
					// related.
					relevanceCount = Long.valueOf(totalCount)
							- Long.valueOf(oneCount);// 关联粉丝数
					directText.setText(oneCount + "人");
					relevanceText.setText(relevanceCount + "人");
					hasCache = true;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void setupListeners() {
		backButton.setOnClickListener(this);
		directLayout.setOnClickListener(this);// 直接粉丝
		relevanceLayout.setOnClickListener(this);// 关联粉丝
		addressBookLayout.setOnClickListener(this);// 手机联系人粉丝
		inviterLayout.setOnClickListener(this);// 推荐粉丝
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_friend_circle_fan);
		initViews();
		setupListeners();
		loadFansCount();// 加载直接粉丝和关联粉丝的数量
	}

	final void loadFansCount() {
		JSONObject jsonObj = null;
		try {
			jsonObj = ApiParams
					.fansCount();
			HttpHelper.post(
					ApiUrls.fansCountUrl(),
					jsonObj, new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, JSONObject jo) {
							try {
								String status = jo
										.getString(BaseMessageEntity.FIELD_STATUS);
								if (status.equals(Constants.SUCCESS)) {
									// 获取总共粉丝数
									totalCount = jo.getString("totalCount");
									// A zero total posts msgEmpty without reading "oneCount", so
									// oneCount keeps any cached value.
									if (Integer.valueOf(totalCount) == 0) {
										handler.sendEmptyMessage(msgEmpty);
									} else {
										// 获取直接粉丝数目
										oneCount = jo.getString("oneCount");
										// Fields are written here on the response thread, and the
										// texts are updated only through msgLoaded on the handler.
										relevanceCount = Long.valueOf(totalCount)
												- Long.valueOf(oneCount);// 关联粉丝
										hasCache = true;
										handler.sendEmptyMessage(msgLoaded);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Called after the status check whatever its result, and in each
							// onFailure overload below, so the refresh header always closes.
							pullToRefresh.onHeaderRefreshComplete(
									R.string.complete,
									Utils.getTime(FriendCircleFan.this));
						}

						@Override
						public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, Throwable throwable, JSONObject errorResponse) {
							pullToRefresh.onHeaderRefreshComplete(
									R.string.complete,
									Utils.getTime(FriendCircleFan.this));
						}

						@Override
						public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, Throwable throwable, JSONArray errorResponse) {
							pullToRefresh.onHeaderRefreshComplete(
									R.string.complete,
									Utils.getTime(FriendCircleFan.this));
						}

						@Override
						public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString, Throwable throwable) {
							pullToRefresh.onHeaderRefreshComplete(
									R.string.complete,
									Utils.getTime(FriendCircleFan.this));
						}

					});
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.rl_direct_fan:
			intent = new Intent();// 直接粉丝
			// Any value other than "0", null included, opens DirectFansActivity with the count;
			// exactly "0" opens DefalutDirectFansActivity.
			if (!"0".equals(oneCount)) {
				intent.putExtra("directNums", oneCount);
				intent.setClass(FriendCircleFan.this, DirectFansActivity.class);
			} else {
				intent.setClass(FriendCircleFan.this,
						DefalutDirectFansActivity.class);
			}
			startActivity(intent);
			break;
		case R.id.rl_relevance_fan:// 关联粉丝
			intent = new Intent();
			intent.setClass(FriendCircleFan.this, RelevanceFansActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_contacts_fan:// 手机联系人粉丝
			intent = new Intent(FriendCircleFan.this,
					AddressBookActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_inviter_fan:// 推荐粉丝
			intent = new Intent();
			intent.setClass(FriendCircleFan.this, MyInviterActivity.class);
			startActivity(intent);
			break;
		}

	}

}
