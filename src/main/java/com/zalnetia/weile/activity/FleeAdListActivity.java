/*
 * Shows a pull-to-refresh list of ads in which ads already completed are merged with newly fetched
 * ones. Ads come either from the launching intent's "adList" extra, on the first load only, or
 * from a region-based server request. Either path goes through processAds, which syncs the read-ad
 * cache, and then through loadReadRecords and mergeAds, which build sortedAds. A main-thread
 * Handler then copies sortedAds into displayedAds, the list the adapter renders. Broadcasts keep
 * the list current: one marks an ad's read, share or answer step as done and re-sorts, and another
 * reloads after an account switch.
 */
package com.zalnetia.weile.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.location.LocationHelper;
import com.zalnetia.weile.adapter.AdListAdapter;
import com.zalnetia.weile.cache.CacheManager;
import com.zalnetia.weile.cache.RequestInfo;
import com.zalnetia.weile.cache.RequestType;
import com.zalnetia.weile.db.ActivityTracker;
import com.zalnetia.weile.entity.ADEntity;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.net.ResponseCallback;
import com.zalnetia.weile.utils.JSONReadUtils;
import com.zalnetia.weile.utils.SafetyUitl;
import com.zalnetia.weile.utils.common.NoticeTool;
import com.zalnetia.weile.view.LoadDataView;
import com.zalnetia.weile.view.LoadDataView.LoadResponse;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 逃单广告列表
 */
public class FleeAdListActivity extends BaseActivity implements View.OnClickListener {

	/** 缓存已读广告列表 */
	private LinkedHashMap<String, ADEntity> readAds;

	/** 当前显示广告列表 */
	private ArrayList<ADEntity> displayedAds;

	/** 已整理的广告列表 */
	private ArrayList<ADEntity> sortedAds;

	private int selectedPosition = -1;

	private ActivityTracker dataHelper;

	private AdListAdapter adapter;

	/** 解析成功 */
	private final int msgSuccess = 0x01;

	/** 广告列表请求失败 */
	private final int msgFail = 0x02;

	/**
	 * Sent when the response is empty, undecodable or yields no ads; the load view then shows the
	 * no_ad_layout view set in initViews.
	 */
	private final int msgCustom = 0x03;

	private boolean firstLoad = true;

	/** 处理异步事件 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Every message, success or not, ends the pull-to-refresh spinner first.
			adListView.onRefreshComplete();
			switch (msg.what) {
			case msgSuccess: {
				if (loadView.isShow())
					loadView.closed(LoadResponse.Success);
				// Locks the same monitor as the synchronized builders applyAdList and
				// parseAdResponse, so a half-built sortedAds is never copied.
				synchronized (FleeAdListActivity.this) {
					displayedAds.clear();
					displayedAds.addAll(sortedAds);
				}
				adapter.notifyDataSetChanged();
			}
				break;

			case msgFail: {
				if (readAds != null) {
					loadView.closed(LoadResponse.Success);
				} else {
					loadView.closed(LoadResponse.Fail);
				}
			}
				break;

			case msgCustom: {
				loadView.closed(LoadResponse.Custom);
			}
				break;

			default:
				break;
			}
		}
	};

	/** 解析广告对象 */
	public static ADEntity parseAd(JSONObject jsonObject) {
		ADEntity ad = null;
		try {
			ad = new ADEntity();
			if (jsonObject.has("adId")) {
				ad.setAd_id(jsonObject.getString("adId"));
			}

			if (jsonObject.has("title")) {
				ad.setAd_title(jsonObject.getString("title"));
			}

			if (jsonObject.has("content")) {
				ad.setAd_content(jsonObject.getString("content"));
			}

			if (jsonObject.has("listImages")) {
				JSONArray ja = jsonObject.getJSONArray("listImages");
				int count = ja.length();
				// The setter is called once per array entry, in array order, with that entry's
				// smallImage.
				for (int i = 0; i < count; i++) {
					ad.setAd_imageURL(ja.getJSONObject(i).getString("smallImage"));
				}
			}

			if (jsonObject.has("smallListImages")) {
				JSONArray ja = jsonObject.getJSONArray("smallListImages");
				int count = ja.length();
				for (int i = 0; i < count; i++) {
					ad.setAd_smallImageURL(ja.getJSONObject(i).getString(
							"smallImage"));
				}
			}

			if (jsonObject.has("isRead")) {
				if (!TextUtils.isEmpty(jsonObject.getString("isRead")))
					ad.setIsRead(Integer.parseInt(jsonObject.getString("isRead")));
			}

			if (jsonObject.has("BenefitCategory")) {
				if (!TextUtils.isEmpty(jsonObject.getString("BenefitCategory")))
					ad.setBenefitCategory(jsonObject.getInt("BenefitCategory"));
			}

			if (jsonObject.has("BenefitStatus")) {
				if (!TextUtils.isEmpty(jsonObject.getString("BenefitStatus")))
					ad.setBenefitStatus(jsonObject.getInt("BenefitStatus"));
			}

			if (jsonObject.has("advType")) {
				if (!TextUtils.isEmpty(jsonObject.getString("advType"))) {
					ad.setAdvType(jsonObject.getString("advType"));
				}
			}

			if (jsonObject.has("adpId")) {
				if (!TextUtils.isEmpty(jsonObject.getString("adpId"))) {
					ad.setAdpId(jsonObject.getString("adpId"));
				}
			}

			if (jsonObject.has("contentType")) {
				if (!TextUtils.isEmpty(jsonObject.getString("contentType"))) {
					ad.setContentType(jsonObject.getString("contentType"));
				}
			}

			if (jsonObject.has("url")) {
				if (!TextUtils.isEmpty(jsonObject.getString("url"))) {
					ad.setUrl(jsonObject.getString("url"));
				}
			}

			// Derives the finished state from the flags set above; callers later test it through
			// getFinishRead.
			ad.calculateReadState();

			// Keeps the raw JSON so reportAdRead can rewrite it into the read cache later.
			ad.setJson(jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			ad = null;
		}

		return ad;
	}

	/** 请求广告列表 */
	private void loadAds() {
		loadView.show();

		ArrayList<ADEntity> adList = getIntent().getParcelableArrayListExtra(
				"adList");
		// The intent list is used only on the first call. Later calls, such as the one made after
		// an account-switch broadcast, always go to the server.
		if (adList != null && firstLoad) {
			firstLoad = false;

			// applyAdList reads the cache and is synchronized, so it runs on a worker thread, and
			// the Handler moves the result back to the UI.
			new Thread(new Runnable() {
				@Override
				public void run() {
					ArrayList<ADEntity> adList = getIntent()
							.getParcelableArrayListExtra("adList");

					applyAdList(adList);
					handler.sendEmptyMessage(msgSuccess);
				}
			}).start();

		} else {
			requestAdList();
		}
	}

	/** 记录已读广告至缓存 */
	private void reportAdRead(ADEntity ad) {
		if (TextUtils.isEmpty(ad.getAd_id())
				|| TextUtils.isEmpty(ad.getJson()))
			return;

		try {
			JSONObject jsonObject = new JSONObject(ad.getJson());
			jsonObject.put("BenefitStatus", ad.getBenefitStatus());// 更新领取状态
			ad.setJson(jsonObject.toString());

			CacheManager.getInstance().saveWithKeyContent(RequestType.ADList_Read, ad.getJson(),
					ad.getAd_id());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 处理广告列表 */
	private void processAds(LinkedHashMap<String, ADEntity> ads) {
		// 处理未完成广告的ID
		saveUnreadAds(ads);

		// 记录已完成的广告
		reportFinishedAds(ads);
	}

	/** 融合缓存已读和最新广告列表 */
	private void mergeAds(LinkedHashMap<String, ADEntity> newAds,
			LinkedHashMap<String, ADEntity> readAds) {
		ArrayList<ADEntity> removeAds = new ArrayList<ADEntity>();

		// 理论上不应该有任何已完成广告，若有则从当前新发现的广告列表中删除
		if (newAds != null && newAds.size() > 0) {
			// Collected first and removed afterwards, because removing while iterating the entry
			// set would throw ConcurrentModificationException.
			for (Map.Entry<String, ADEntity> entry : newAds.entrySet()) {
				if (entry.getValue().getFinishRead() == 1) {
					removeAds.add(entry.getValue());
				}
			}

			for (int i = 0; i < removeAds.size(); i++) {
				newAds.remove(removeAds.get(i).getAd_id());
			}
		}

		sortedAds.clear();

		if (readAds != null && readAds.size() > 0) {
			for (Map.Entry<String, ADEntity> entry : readAds.entrySet()) {
				sortedAds.add(entry.getValue());
			}
		}

		if (newAds != null && newAds.size() > 0) {
			for (Map.Entry<String, ADEntity> entry : newAds.entrySet()) {
				sortedAds.add(entry.getValue());
			}
		}
	}

	/** 处理广告列表并获取缓存中广告列表 */
	private synchronized boolean applyAdList(ArrayList<ADEntity> adList) {
		LinkedHashMap<String, ADEntity> newAds = new LinkedHashMap<String, ADEntity>();

		if (adList != null) {
			int count = adList.size();
			for (int i = 0; i < count; i++) {
				ADEntity ad = adList.get(i);
				newAds.put(ad.getAd_id(), ad);
			}
		}

		if (newAds != null && newAds.size() > 0) {
			// 处理当前可读广告列表
			processAds(newAds);
		}

		if (readAds == null) {
			readAds = new LinkedHashMap<String, ADEntity>();
		}
		// Only the old map is cleared; the reference is replaced on the next line.
		readAds.clear();

		// 从缓存中获取已读广告列表
		readAds = loadReadRecords();
		// 融合已读和未读广告列表供页面渲染
		mergeAds(newAds, readAds);
		return true;
	}

	private BroadcastReceiver connectReceiver;

	/**
	 * @Description: 初始化控件
	 */
	private void initViews() {
		adListView = (PullToRefreshListView) findViewById(R.id.mlv_adList);
		adListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				requestAdList();
			}
		});
		helpTextView = (TextView) findViewById(R.id.tv_ad_help);
		backButton = (ImageButton) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		helpTextView.setOnClickListener(this);
		// Starts non-null, so a failure before any cache read still shows the Success view rather
		// than Fail.
		readAds = new LinkedHashMap<String, ADEntity>();
		// displayedAds must already exist, which is why onCreate creates the lists before calling
		// this.
		adapter = new AdListAdapter(this, displayedAds);
		adListView.setAdapter(adapter);
		loadView = (LoadDataView) findViewById(R.id.loadView);
		loadView.setLoadSucessView(adListView);
		loadView.setCustomView(getLayoutInflater().inflate(
				R.layout.no_ad_layout, null));
		loadView.show();
	}

	/** 保存广告ID */
	private void saveAdIds(ArrayList<String> adIDs) {
		if (adIDs != null && adIDs.size() > 0) {
			CacheManager.getInstance().removeReadAds(adIDs);
		}
	}

	/** 记录已完成的广告列表 */
	private void reportFinishedAds(LinkedHashMap<String, ADEntity> ads) {
		for (Map.Entry<String, ADEntity> entry : ads.entrySet()) {
			if (entry.getValue().getFinishRead() == 1) {
				reportAdRead(entry.getValue());
			}
		}
	}

	/** 处理未完成广告的ID */
	private void saveUnreadAds(LinkedHashMap<String, ADEntity> ads) {
		ArrayList<String> adIDs = new ArrayList<String>();
		for (Map.Entry<String, ADEntity> entry : ads.entrySet()) {
			if (entry.getValue().getFinishRead() == 0) {
				adIDs.add(entry.getValue().getAd_id());
			}
		}

		if (adIDs != null && adIDs.size() > 0) {
			saveAdIds(adIDs);
		}
	}

	/** 解析广告列表 */
	private synchronized boolean parseAdResponse(JSONObject jsonObject) {
		boolean success = false;
		try {
			LinkedHashMap<String, ADEntity> newAds = new LinkedHashMap<String, ADEntity>();
			JSONArray adArray = jsonObject.getJSONArray("adList");
			if (adArray != null) {
				for (int i = 0; i < adArray.length(); i++) {
					ADEntity ad = parseAd(adArray.getJSONObject(i));

					if (ad != null && !TextUtils.isEmpty(ad.getAd_id())) {
						newAds.put(ad.getAd_id(), ad);
					}
				}
			}

			if (newAds != null && newAds.size() > 0) {
				// 处理当前可读广告列表
				processAds(newAds);
			}

			if (readAds == null) {
				readAds = new LinkedHashMap<String, ADEntity>();
			}
			readAds.clear();
			// 从缓存中获取已读广告列表
			readAds = loadReadRecords();
			// 融合已读和未读广告列表供页面渲染
			mergeAds(newAds, readAds);

			if (sortedAds.size() > 0) {
				success = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return success;
	}

	/** 请求逃单广告列表 */
	private void requestAdList() {
		try {
			// The request is keyed by the region id of the current location, converted to an int
			// by tryInt.
			int customerID = SafetyUitl.tryInt(LocationHelper.getInstance().getLocationInfo().getRegionId());
			HttpClient.request(ServiceUrl.getClickAdListUrl(),
					ApiRequestBuilder.buildRegionProductRequest(customerID), new ResponseCallback() {

						@Override
						public void onFailure(int errorCode, String decodingData) {
							// Network or server failure; the handler shows either the list or the
							// Fail view, depending on readAds.
							handler.sendEmptyMessage(msgFail);
						}

						@Override
						public void onSuccess(String decodingData) {
							try {
								JSONObject jsonObject = new JSONObject(
										decodingData);

								// The payload is decoded into a JSON string first; a null result
								// is treated like an empty list.
								String jsonData = JSONReadUtils.JsonEnncryptToString(jsonObject);
								if (jsonData != null) {
									JSONObject object = new JSONObject(jsonData);
									if (parseAdResponse(object)) {
										handler.sendEmptyMessage(msgSuccess);
									} else {
										handler.sendEmptyMessage(msgCustom);
									}
								} else {
									handler.sendEmptyMessage(msgCustom);
								}

							} catch (JSONException e) {
								e.printStackTrace();
								handler.sendEmptyMessage(msgCustom);
							}
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 对逃单广告根据已读标记，对交互列表进行重新排序 */
	private synchronized void sortAdsByRead() {
		// unreadAds 未读广告列表
		// temps 临时列表
		ArrayList<ADEntity> unreadAds = new ArrayList<ADEntity>();
		ArrayList<ADEntity> temps = new ArrayList<ADEntity>();
		for (ADEntity ad : displayedAds) {
			if (ad.getFinishRead() == 0) {
				unreadAds.add(ad);
			} else {
				temps.add(ad);
			}
		}
		sortedAds.clear();
		for (ADEntity ad : temps) {
			sortedAds.add(ad);
		}
		for (ADEntity ad : unreadAds) {
			sortedAds.add(ad);
		}

		displayedAds.clear();
		displayedAds.addAll(sortedAds);

		// 更新广告未读消息通知
		NoticeTool.resetAdUnreadNumNotice(unreadAds.size());
	}

	/** 从缓存中获取已读广告列表 */
	private LinkedHashMap<String, ADEntity> loadReadRecords() {
		LinkedHashMap<String, ADEntity> readAds = null;
		// 取缓存历史已读广告列表
		RequestInfo ri = CacheManager.getInstance().loadByType(RequestType.ADList_Read);

		if (ri != null) {
			try {
				// 已过期已读广告列表
				ArrayList<String> tmpAdIDs = new ArrayList<String>();
				readAds = new LinkedHashMap<String, ADEntity>();
				JSONArray jsonObject = new JSONArray(ri.getSubtitle());
				for (int i = 0; i < jsonObject.length(); i++) {
					long adTime = jsonObject.getJSONObject(i).getLong("AD_TIME");
					if (CacheManager.getInstance().isExpired(adTime)) {
						tmpAdIDs.add(jsonObject.getJSONObject(i).getString(
								"AD_ID"));
					} else {
						String adContent = jsonObject.getJSONObject(i)
								.getString("AD_CONTENT");
						ADEntity ad = parseAd(new JSONObject(adContent));
						if (ad != null && !TextUtils.isEmpty(ad.getAd_id()))
							readAds.put(ad.getAd_id(), ad);
					}
				}

				// 处理已过期的已读广告ID
				saveAdIds(tmpAdIDs);

			} catch (Exception e) {
				e.printStackTrace();
				readAds = null;
			}
		}

		return readAds;
	}

	private FinishAdTaskReceiver finishReceiver;

	/**
	 * Expects an "adId" extra naming an ad in displayedAds and a "type" of AD_READ, AD_SHARE or
	 * AD_ANSWER. An ad that is not found, or an empty type, changes nothing.
	 */
	public class FinishAdTaskReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null)
				return;

			String adId = intent.getStringExtra("adId");
			if (TextUtils.isEmpty(adId))
				return;

			ADEntity noticeAd = null;
			for (ADEntity ad : displayedAds) {
				if (adId.equals(ad.getAd_id())) {
					noticeAd = ad;
					break;
				}
			}

			String type = intent.getStringExtra("type");

			if (noticeAd != null && !TextUtils.isEmpty(type)) {

				if (type.equals("AD_READ")) {
					noticeAd.setIsRead(1);
				} else if (type.equals("AD_SHARE")) {
					noticeAd.setIsShare(1);
				} else if (type.equals("AD_ANSWER")) {
					noticeAd.setIsAnswer(1);
				}

				// Each broadcast sets one flag, so the finished state is recomputed after every
				// step, and only the step that completes the ad triggers the updates below.
				noticeAd.calculateReadState();

				if (noticeAd.getFinishRead() == 1) {
					Intent updateAdBroadcast = new Intent(
							"com.zalnetia.weile.UpdateHomeAdList");
					// Tells the home screen to update its ad count, persists the ad as read and
					// moves it to the finished group at the front.
					ctx.sendBroadcast(updateAdBroadcast);// 更新首页广告数量
					// 记录当前已阅广告
					reportAdRead(noticeAd);
					sortAdsByRead();
				}

				// Runs even when the ad is not finished yet, so partial progress is shown.
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {

		case R.id.btn_back:
			finish();
			break;

		case R.id.tv_ad_help:
			intent.setClass(this, AdClickHelpActivity.class);
			startActivity(intent);
			break;

		case R.id.rl_add_pref:
			intent.setClass(this, AdAddPreferenceActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flee_ad_list);
		dataHelper = new ActivityTracker(this);
		displayedAds = new ArrayList<ADEntity>();
		sortedAds = new ArrayList<ADEntity>();
		initViews();
		loadAds();

		finishReceiver = new FinishAdTaskReceiver();
		IntentFilter filter = new IntentFilter("com.zalnetia.weile.UpdateAdList");
		registerAppReceiver(finishReceiver, filter);

		/** 监听切换功能之后通知刷新逃单列表 */
		connectReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				loadAds();
				refresh();
			}
		};
		IntentFilter filter1 = new IntentFilter(
				"com.zalnetia.weile.ConnectAccountSwitchLink");
		registerAppReceiver(connectReceiver, filter1);
	}

	/**
	 * From Android 13, receivers registered at runtime must declare whether they are exported.
	 * RECEIVER_NOT_EXPORTED accepts only broadcasts from this app; older versions use the plain
	 * overload.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	@Override
	protected void onDestroy() {
		// unregisterReceiver throws when a receiver is not registered; the catch keeps that from
		// stopping super.onDestroy.
		try {
			if (finishReceiver != null)
				unregisterReceiver(finishReceiver);
			if (connectReceiver != null)
				unregisterReceiver(connectReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void refresh() {
	}

	/** 返回按钮 */
	private ImageButton backButton;

	/** 帮助文本 */
	private TextView helpTextView;

	/** 广告列表 */
	private PullToRefreshListView adListView;

	/** 异步加载数据视图 */
	private LoadDataView loadView;

}
