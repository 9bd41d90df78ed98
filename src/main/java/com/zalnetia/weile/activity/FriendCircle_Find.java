/*
 * Shows the discovery screen, with entries for friend trends, nearby people and news, and marks a
 * trend the user has not seen. On create it binds the views, then requests the latest trend,
 * decrypts the reply and keeps its createTime, avatar and memberId in fields. checkLastTraceTime
 * compares that createTime with the one saved under "lastTraceTime" in SharePrefs and posts
 * message 0 or 1 to the handler, which hides the prompt or shows it. Opening the trends entry
 * saves the latest createTime, so the next check finds the two times equal.
 */
package com.zalnetia.weile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.zalnetia.weile.R;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.HttpCallbacks;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.utils.JSONReadUtils;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.utils.system.SharePrefs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发现界面 [发现]
 */
public class FriendCircle_Find extends BaseActivity implements View.OnClickListener {

	/**
	 * These are filled only from the latest-trend reply and are null until then; a null
	 * latestCreateTime skips both the trace check and the save in onClick.
	 */
	private String latestCreateTime, latestAvatar, latestMemberId;

	private TextView promptText;
	private ImageView searchIcon, circleIcon;
	private ImageButton backButton, selectButton;
	private RelativeLayout trendsLayout, nearbyLayout, newsLayout;

	/**
	 * Message 0 clears the new-trend mark. Message 1 shows it, with the poster's avatar drawn as a
	 * circle, or the default circle icon when no avatar came back.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				promptText.setVisibility(View.GONE);
				circleIcon.setBackgroundResource(R.drawable.leyou_btn_circle_zone);
				break;
			case 1:
				promptText.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(latestAvatar)) {
					ImageLoaderHelper.displayImageStyle(latestAvatar, circleIcon, ImageLoaderHelper.DisplayStyle.CircleBitmap);
				} else {
					circleIcon.setBackgroundResource(R.drawable.leyou_btn_circle_zone);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void initViews() {
		trendsLayout = (RelativeLayout) findViewById(R.id.rl_friend_trends);
		circleIcon = (ImageView) findViewById(R.id.image2);

		nearbyLayout = (RelativeLayout) findViewById(R.id.rl_nearby_friend);
		newsLayout = (RelativeLayout) findViewById(R.id.rl_news);
		searchIcon = (ImageView) findViewById(R.id.iv_search);
		selectButton = (ImageButton) findViewById(R.id.btn_select);
		promptText = (TextView) findViewById(R.id.msg_Trend_prompt);
		backButton = (ImageButton) findViewById(R.id.btn_back);

		trendsLayout.setOnClickListener(this);
		nearbyLayout.setOnClickListener(this);
		newsLayout.setOnClickListener(this);
		backButton.setOnClickListener(this);
		searchIcon.setOnClickListener(this);
		selectButton.setOnClickListener(this);
	}

	// 获取最新一条乐友的动态信息
	private void loadLatestTrend() {
		try {
			HttpClient.request(ServiceUrl.getLatestDynamicUrl(), ApiRequestBuilder.buildEncryptedSessionRequest(), new HttpCallbacks.ResponseCallback() {
				@Override
				public void onSuccess(String responseInfo) {
					try {
						JSONObject jsonObject = new JSONObject(responseInfo);
						// Only a string-valued "data" field is decrypted; any other reply is
						// dropped and leaves the fields and the prompt unchanged.
						if (jsonObject.get("data") instanceof String) {
							String response = JSONReadUtils.JsonEnncryptToString(jsonObject);
							if (response != null) {
								LogUitl.SystemOut("最新一条乐友动态数据" + response);
								JSONObject latestTrendStuff = new JSONObject(response);

								// Each field is overwritten only when its key is present, so a
								// missing key keeps the field's earlier value.
								if (latestTrendStuff.has("createTime"))
									latestCreateTime = latestTrendStuff.getString("createTime");
								if (latestTrendStuff.has("avatar"))
									latestAvatar = latestTrendStuff.getString("avatar");
								if (latestTrendStuff.has("memberId"))
									latestMemberId = latestTrendStuff.getString("memberId");

								// 信息完善后判断是否存在最新一条动态痕迹
								checkLastTraceTime();
							}
						}
					} catch (JSONException e) {
						LogUitl.SystemOut("获取最新一条动态json解析失败");
					}
				}

				@Override
				public void onFailure(int errorNo, String strMsg) {
					LogUitl.SystemOut("获取最新一条动态返回失败" + errorNo + strMsg);
				}
			});
		} catch (JSONException e) {
			// Building or sending the request threw, so no reply arrives and the screen stays as
			// it is.
			e.printStackTrace();
			LogUitl.SystemOut("获取最新一条动态请求异常");
		}
	}

	/** 判断用户是否存在最新一条动态的痕迹 */
	private void checkLastTraceTime() {
		// With no saved time, the latest time is only saved. An equal time sends 0. A newer time
		// from another member sends 1. Otherwise nothing is sent. Example: saved "1500", latest
		// "1800", memberId differs from the user's, so 1 is sent and the prompt appears.
		if (latestCreateTime != null) {
			String lastTraceTime = SharePrefs.get(this, "lastTraceTime", null);
			if (lastTraceTime != null) {
				if (!lastTraceTime.equals(latestCreateTime)) {
					// Both times are compared as numbers, so they must be decimal digit strings.
					if (Long.parseLong(latestCreateTime) > Long.parseLong(lastTraceTime)) {
						if (!TextUtils.isEmpty(latestMemberId)) {
							System.out.println(UserInfoManager.getUserInfo().uid);
							if (!latestMemberId.equals(UserInfoManager.getUserInfo().memberId)) {
								handler.sendEmptyMessage(1);
							}
						}
					}
				} else {
					handler.sendEmptyMessage(0);
				}
			} else {
				// The first check only records a baseline, so no prompt appears until a newer
				// trend arrives.
				SharePrefs.set(this, "lastTraceTime", latestCreateTime);
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void onClick(View v) {
		Intent mIntent = new Intent();
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.rl_friend_trends:
			// Saving the latest createTime marks it as seen, so the next checkLastTraceTime sends
			// message 0 and the prompt stays hidden.
			if (latestCreateTime != null) {
				promptText.setVisibility(View.GONE);
				SharePrefs.set(this, "lastTraceTime", latestCreateTime);
			}
			circleIcon.setBackgroundResource(R.drawable.leyou_btn_circle_zone);
			mIntent.setClass(this, FriendCircle_Find_Trend.class);
			startActivity(mIntent);
			break;
		case R.id.rl_nearby_friend:
			mIntent.setClass(this, FriendCircle_Find_NearbyPeople.class);
			startActivity(mIntent);
			break;
		case R.id.rl_news:
			mIntent.setClass(this, NewsHtml5Activity.class);
			startActivity(mIntent);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.friend_circle_find);
		initViews();
		// 获取最新一条动态
		loadLatestTrend();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with StatService.onResume so the statistics SDK can measure the time spent on
		// this page.
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
}
