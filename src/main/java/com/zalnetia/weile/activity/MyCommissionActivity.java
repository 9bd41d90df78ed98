/*
 * Shows the user's commission total and a paged list of marketing entries, which reload when the
 * scroll view is pulled down. initViews binds the views, builds the empty list and adapter in
 * initList, then calls loadData for page 1. loadData checks the network and sends the request. Its
 * callback fills newEntities and totalMoney through parseCommissions, then passes a message code
 * to the main-thread handler. The handler ends any refresh, merges newEntities into the adapter's
 * list (replacing it on page 1), or reports no network or failure through LoadDataView or a toast.
 */
package com.zalnetia.weile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.CommissionAdapter2;
import com.zalnetia.weile.activity.allpeoplemarketing.TaskList;
import com.zalnetia.weile.entity.MyCommissionEntity;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpCallbacks;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.utils.JSONReadUtils;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.StringUtils;
import com.zalnetia.weile.utils.system.TelephoneUtil;
import com.zalnetia.weile.view.LoadDataView;
import com.zalnetia.weile.view.LoadDataView.LoadResponse;
import com.zalnetia.weile.view.MyListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的佣金
 *
 */
public class MyCommissionActivity extends BaseActivity implements
		OnClickListener {

	private ImageButton backButton;
	
	private Button goButton;
	
	private Button seeDetailButton;

	private TextView totalNumText;
	
	private MyListView recommendList;

	private CommissionAdapter2 commissionAdapter;

	private LoadDataView loadDataView;

	/**
	 * Backing list of the adapter; it is assigned only in initList and is then mutated in place.
	 */
	private ArrayList<MyCommissionEntity> entities;

	/**
	 * Rows from the latest reply, filled on the network callback and drained into entities by the
	 * handler.
	 */
	private ArrayList<MyCommissionEntity> newEntities;

	/**
	 * Static, so every instance shares it; onCreate replaces it with a new ThreadLocal that holds
	 * this activity's handler.
	 */
	public static ThreadLocal<Handler> handlerHolder;

	/**
	 * Page number sent with each request, starting at 1; pull-down resets it to 1, which makes the
	 * handler replace the list instead of appending to it.
	 */
	public int page = 1;

	public int pageSize = 20;

	private String totalMoney;
	
	private boolean hasMore;

	private PullToRefreshScrollView refreshScrollView;

	private View emptyView;

	// 初始化所有View控件
	public void initViews() {
		goButton = (Button) findViewById(R.id.goBtn);
		seeDetailButton = (Button) findViewById(R.id.seeDetailBtn);
		totalNumText = (TextView) findViewById(R.id.totle_num_text);
		recommendList = (MyListView) findViewById(R.id.list_recommend);
		loadDataView = (LoadDataView) findViewById(R.id.loadDataView);
		// LoadDataView covers the list until it is closed with a LoadResponse; it is shown here
		// before the first request.
		loadDataView.setLoadSucessView(recommendList);
		loadDataView.show();
		refreshScrollView = (PullToRefreshScrollView) findViewById(R.id.scrollview);
		refreshScrollView.setMode(Mode.PULL_FROM_START);
		backButton = (ImageButton) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		goButton.setOnClickListener(this);
		seeDetailButton.setOnClickListener(this);
		// initList must run before loadData so that entities and the adapter exist when the
		// handler merges the first reply.
		initList();
		loadData();
	}

	/**
	 * Runs on the response callback; a missing marketing array makes getJSONArray throw, which
	 * loadData turns into message 6, while absent per-row keys leave the entity's defaults.
	 */
	public void parseCommissions(JSONObject object) throws JSONException {
		// A fresh list on each call, so rows from an earlier reply that was never merged are
		// dropped.
		newEntities = new ArrayList<MyCommissionEntity>();
		if (object.has("totalMoney")) {
			totalMoney = object.getString("totalMoney");
			totalMoney = StringUtils.getAmout(totalMoney);
		}
		JSONArray jsonArray = object.getJSONArray("marketing");
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			MyCommissionEntity entity = new MyCommissionEntity();
			if (jsonObject.has("marketingId")) {
				entity.setMarketingId(jsonObject.getInt("marketingId"));
			}
			if (jsonObject.has("merchantName")) {
				entity.setMerchantName(jsonObject.getString("merchantName"));
			}
			if (jsonObject.has("marketingName")) {
				entity.setMarketingName(jsonObject.getString("marketingName"));
			}
			if (jsonObject.has("level")) {
				entity.setLevel(jsonObject.getInt("level"));
			}
			if (jsonObject.has("openState")) {
				entity.setOpenState(jsonObject.getInt("openState"));
			}
			newEntities.add(entity);
		}
	}

	public void initList() {
		entities = new ArrayList<MyCommissionEntity>();
		commissionAdapter = new CommissionAdapter2(this, entities);
		recommendList.setAdapter(commissionAdapter);
		emptyView = findViewById(R.id.lc_empty_view);
		refreshScrollView.setOnRefreshListener(new OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// setRefreshing keeps the indicator up until the handler calls onRefreshComplete.
				refreshScrollView.setRefreshing();
				page = 1;
				loadData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				refreshScrollView.setRefreshing();
				if (hasMore) {
					page++;
					loadData();
				} else {
					MyToast.showToast(MyCommissionActivity.this, "已经是最后一页了");
					// Code 1111 has no case in the handler, but every message first calls
					// onRefreshComplete, so this only ends the refresh indicator after 20 ms.
					handler.sendEmptyMessageDelayed(1111, 20);
				}
			}
		});
	}

	/**
	 * Reports the outcome only through handler codes: 2 for no network, 3 for a parsed reply, 6
	 * for a request or parse failure.
	 */
	public void loadData() {
		try {
			// 判断网络是否可用
			if (!TelephoneUtil.isNetworkAvailable(MyCommissionActivity.this)) {
				handler.sendEmptyMessage(2);
			} else {
				HttpClient.request(ServiceUrl.getMyCommissionUrl(), ApiRequestBuilder.buildPagedQueryRequest(page + "", pageSize + ""), new HttpCallbacks.ResponseCallback() {

					@Override
					public void onSuccess(String response) {
						try {
							JSONObject resultObject = new JSONObject(response);
							// The reply object is turned into JSON text by JsonEnncryptToString
							// and parsed again before its fields are read.
							String decryptData = JSONReadUtils.JsonEnncryptToString(resultObject);
							JSONObject object = new JSONObject(decryptData);
							LogUitl.SystemOut("========decryptData" + decryptData);
							parseCommissions(object);
							handler.sendEmptyMessage(3);
						} catch (JSONException e) {
							handler.sendEmptyMessage(6);
						}
					}

					@Override
					public void onFailure(int code, String errorMessage) {
						handler.sendEmptyMessage(6);
					}
				});
			}
		} catch (JSONException e) {
			// A JSONException here is only printed; no message is sent, so the loading view and
			// refresh state stay as they were.
			e.printStackTrace();
		}
	}

	// 处理UI的控制句柄
	private Handler handler = new Handler() {
		// Runs on the main thread and ends the pull-to-refresh animation first for every code,
		// including codes with no case.
		@Override
		public void handleMessage(Message msg) {
			refreshScrollView.onRefreshComplete();
			switch (msg.what) {
			case 3:
				// 解析数据成功
				loadDataView.closed(LoadResponse.Success);
				// On page 1 the list is replaced; for example, after a pull-down the 5 old rows
				// are cleared and only the new page is shown.
				if (page == 1) {
					entities.clear();
				}
				// If no total was received, the text keeps its previous value.
				if (totalMoney != null) {
					
					totalNumText.setText(StringUtils.getAmoutForTwoZero2(totalMoney));
				}
				entities.addAll(newEntities);
				// Clearing stops a later message from appending the same rows a second time.
				newEntities.clear();
				commissionAdapter.notifyDataSetChanged();
				recommendList.setEmptyView(emptyView);
				break;
			case 6:
				// 解析数据失败
				if (loadDataView.isShow()) {
					// While the loading view is up it shows the failure; otherwise a toast reports
					// it.
					loadDataView.closed(LoadResponse.Fail);
				} else {
					MyToast.showToast(MyCommissionActivity.this, "未知错误");
				}
				break;
			case 2:
				// 网络未连接
				if (loadDataView.isShow()) {
					loadDataView.closed(LoadResponse.NoNetWork);
				} else {
					MyToast.showToast(MyCommissionActivity.this, "网络未连接");
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			MyCommissionActivity.this.finish();
			break;
		case R.id.seeDetailBtn:
			Intent detailIntent = new Intent(MyCommissionActivity.this, CommissionDetailActivity.class);
			startActivity(detailIntent);
			break;
		case R.id.goBtn:
			Intent intent = new Intent(MyCommissionActivity.this, TaskList.class);
			// CLEAR_TOP brings an existing TaskList to the front and closes the activities above
			// it, and this screen finishes as well.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_commission);
		handlerHolder = new ThreadLocal<Handler>();
		handlerHolder.set(handler);
		initViews();
	}

	@Override
	protected void onDestroy() {
		// Clears the slot only if it still holds this handler, so a newer instance that replaced
		// the holder is left alone.
		if (handlerHolder != null && handlerHolder.get() == handler) {
			handlerHolder.remove();
		}
		super.onDestroy();
	}

}
