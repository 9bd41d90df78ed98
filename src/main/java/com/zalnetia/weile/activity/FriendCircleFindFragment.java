/*
 * Shows the friend-circle discovery entries and flags the trends entry when someone else has
 * posted since the user last opened it. requestLatestTrend fetches the newest trend's createTime,
 * avatar and memberId. checkNewTrend compares that createTime with lastTraceTime kept in
 * SharePrefs, and messageHandler shows or hides the prompt. Opening the trends entry stores the
 * current createTime as seen. The check runs in onActivityCreated when logged in, and again on
 * each account-switch broadcast through a receiver registered once and unregistered in onDestroy.
 */
package com.zalnetia.weile.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.zalnetia.weile.R;
import com.zalnetia.weile.base.BaseStateFragment;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpCallbacks;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.stats.PageName;
import com.zalnetia.weile.utils.JSONReadUtils;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.LoginUtil;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.utils.system.SharePrefs;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendCircleFindFragment extends BaseStateFragment implements OnClickListener {
	
	private View rootView;
	private ImageButton selectButton;
	private RelativeLayout trendsLayout;
	private RelativeLayout nearbyLayout;
	private RelativeLayout newsLayout;
	private ImageView searchImage;
	private BroadcastReceiver accountReceiver;
	private Context context;
	private ImageView trendImage;
	private TextView trendPrompt;
	/**
	 * Newest trend's createTime from the server; while it is null, both the check and the save on
	 * click are skipped.
	 */
	private String lastCreateTime;
	private String avatarUrl;
	/**
	 * Publisher of the newest trend, compared with the logged-in user's memberId so the user's own
	 * posts raise no prompt.
	 */
	private String memberId;

	/**
	 * Use this constructor. Otherwise, as when the system recreates the fragment, onCreateView
	 * takes the context from the activity; SharePrefs and receiver registration both need it.
	 */
	@SuppressLint("ValidFragment") public FriendCircleFindFragment(Context context) {
		super();
		this.context = context;
	}

	public FriendCircleFindFragment() {
		super();
	}
	
	
	public void initViews(){
		trendsLayout = (RelativeLayout) rootView.findViewById(R.id.rl_friend_trends);
		trendImage = (ImageView) rootView.findViewById(R.id.image2);
		nearbyLayout = (RelativeLayout) rootView.findViewById(R.id.rl_nearby_friend);
		newsLayout = (RelativeLayout) rootView.findViewById(R.id.rl_news);
		searchImage = (ImageView)rootView.findViewById(R.id.iv_search);
		selectButton = (ImageButton) rootView.findViewById(R.id.btn_select);
		trendPrompt = (TextView) rootView.findViewById(R.id.msg_Trend_prompt);
		trendsLayout.setOnClickListener(this);
		nearbyLayout.setOnClickListener(this);
		newsLayout.setOnClickListener(this);
		searchImage.setOnClickListener(this);
		selectButton.setOnClickListener(this);
		
	}
	
	/**
	 * Left empty; the trend request is issued from onActivityCreated and from the account
	 * receiver.
	 */
	@Override
	public void loadData() {
		
	}
	
	/**
	 * 请求最新的一条动态,取得其创建时间、头像和发布者,用于判断是否有新的动态
	 */
	private void requestLatestTrend() {
		try {
			HttpClient.sendRequest(ServiceUrl.getLatestDynamicUrl(), ApiRequestBuilder.buildEncryptedSessionRequest(),
					PageName.FriendCircle_Find.getName(), new HttpCallbacks.ResponseCallback() {
				@Override
				public void onSuccess(String response) {

					try {
						JSONObject jsonObject = new JSONObject(response);
						// Only a String data field is read; any other response leaves the prompt
						// unchanged.
						if (jsonObject.get("data") instanceof String) {
							String scontent = JSONReadUtils.JsonEnncryptToString(jsonObject);
							if (scontent != null) {
								LogUitl.SystemOut("最新一条乐友动态数据" + scontent);
								JSONObject contentJsonObject = new JSONObject(scontent);
								// Fields missing from a response keep their earlier values, so an
								// older avatarUrl can stay in place.
								if (contentJsonObject.has("createTime")) {
									lastCreateTime = contentJsonObject.getString("createTime");
								}
								if (contentJsonObject.has("avatar")) {
									avatarUrl = contentJsonObject.getString("avatar");
								}

								if (contentJsonObject.has("memberId")) {
									memberId = contentJsonObject.getString("memberId");
								}

								checkNewTrend();
							}
						}
					} catch (JSONException e) {
						LogUitl.SystemOut("获取最新一条动态json解析失败");
					}
				}

				@Override
				public void onFailure(int errorCode, String errorMsg) {
					LogUitl.SystemOut("获取最新一条动态返回失败" + errorCode + errorMsg);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
			LogUitl.SystemOut("获取最新一条动态请求异常");
		}
	}

	/**
	 * Decides the prompt from two numeric time strings. With no stored time it saves the current
	 * one as a baseline and shows nothing. Equal times hide the prompt with what 0. Stored 1000
	 * and server 1200 from another member show it with what 1. An older server time, an empty
	 * memberId or the user's own post changes nothing.
	 */
	private void checkNewTrend() {
		if (lastCreateTime == null)
			return;
		String lastTraceTime = SharePrefs.get(context, "lastTraceTime", null);
		if (lastTraceTime != null) {
			if (!lastTraceTime.equals(lastCreateTime)) {// 请求的数据和存储的数据不一致，那么说明有新的
				if (Long.parseLong(lastCreateTime) > Long.parseLong(lastTraceTime)) {// 请求的数据更新,且不是自己发布的,则显示新动态提示
					if (!TextUtils.isEmpty(memberId)) {
						System.out.println(UserInfoManager.getUserInfo().uid);
						if (!memberId.equals(UserInfoManager.getUserInfo().memberId)) {
							messageHandler.sendEmptyMessage(1);
						}
					}
				}
			} else {
				messageHandler.sendEmptyMessage(0);
			}
		} else {
			SharePrefs.set(context, "lastTraceTime", lastCreateTime);
		}
	}
	
	/**
	 * Built without a Looper, so it runs on the thread that creates the fragment; network
	 * callbacks reach the views only through it.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				trendPrompt.setVisibility(View.GONE);
				trendImage.setBackgroundResource(R.drawable.leyou_btn_circle_zone);
				break;
			case 1:
				trendPrompt.setVisibility(View.VISIBLE);
				// Shows the newest poster's avatar as a circle; without an avatar the default icon
				// is kept.
				if (!TextUtils.isEmpty(avatarUrl)) {
					ImageLoaderHelper.displayImageStyle(avatarUrl, trendImage, ImageLoaderHelper.DisplayStyle.CircleBitmap);
				} else {
					trendImage.setBackgroundResource(R.drawable.leyou_btn_circle_zone);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	@Override
	public void updateViews() {

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
		// 每次进来都判断当前是否登入
		if (LoginUtil.hasLogin()) {
			requestLatestTrend();
		}
		// 注册一个广播,当切换账号的时候调函数
		IntentFilter intentFilter = new IntentFilter("com.zalnetia.weile.ConnectAccountSwitchLink");
		// The null check keeps a repeated onActivityCreated from registering a second receiver.
		if (accountReceiver == null) {
			accountReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (LoginUtil.hasLogin()) {
						requestLatestTrend();
					}
				}
			};
			context.registerReceiver(accountReceiver, intentFilter);
		}

	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.rl_friend_trends:
			// Marks the newest trend as seen, so the next checkNewTrend finds equal times and
			// hides the prompt.
			if (lastCreateTime != null) {
				trendPrompt.setVisibility(View.GONE);
				SharePrefs.set(context, "lastTraceTime", lastCreateTime);
			}
			trendImage.setBackgroundResource(R.drawable.leyou_btn_circle_zone);
			intent.setClass(context, FriendCircle_Find_Trend.class);
			startActivity(intent);
			break;
		case R.id.rl_nearby_friend:
			intent.setClass(context, FriendCircle_Find_NearbyPeople.class);
			startActivity(intent);
			break;
		case R.id.rl_news:
			intent.setClass(context, NewsHtml5Activity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Falls back to the activity when the no-argument constructor was used; with no context at
		// all, nothing is inflated and null is returned.
		if (context == null) {
			context = getActivity();
		}
		if (context != null) {
			rootView = inflater.inflate(R.layout.friend_circle_find_fragment, null);
		}
		return rootView;

	}

	@Override
	public void onDestroy() {
		// unregisterReceiver throws if the receiver is not registered on this context, so the
		// exception is caught and printed.
		if (accountReceiver != null) {
			try {
				context.unregisterReceiver(accountReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Reports page pause and resume to the StatService statistics library.
		StatService.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
}
