/*
 * Lists the user's mobile recharge records in pages of 20, with pull-down reload and pull-up
 * paging. initData creates the shared charges list before initViews builds the adapter on it and
 * starts the first load. loadCharges sends the request, and the callback replaces chargeList with
 * the fastjson-parsed reply and signals the handler. The handler merges that page into charges and
 * decides whether more pages exist. On no network or failure it steps page back and closes
 * LoadDataView with the matching response.
 */
package com.zalnetia.weile.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.RechargeRecordAdapter;
import com.zalnetia.weile.entity.ScoreMobileCharge;
import com.zalnetia.weile.entity.ScoreMobileChargeList;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpCallbacks;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.utils.JSONReadUtils;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.system.TelephoneUtil;
import com.zalnetia.weile.view.LoadDataView;
import com.zalnetia.weile.view.LoadDataView.LoadResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyRechargeRecorder extends BaseActivity implements OnClickListener{

	private PullToRefreshListView listView;

	/**
	 * The same list the adapter holds, cleared and refilled in place.
	 */
	private List<ScoreMobileCharge> charges;

	private View emptyView;

	/**
	 * Replaced on each successful reply; the handler drains its list into charges.
	 */
	private ScoreMobileChargeList chargeList;

	private LoadDataView loadDataView;

	private RechargeRecordAdapter chargeAdapter;

	/**
	 * A reply with fewer rows than this marks the last page.
	 */
	private final int pageSize = 20;

	private int page = 1;

	private TextView emptyText;
	
	private ImageButton backButton;

	/**
	 * Set from the size of each merged page; it stays false until the first reply.
	 */
	private boolean isLastPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge_recorder);
		// Must run before initViews, which builds the adapter on charges.
		initData();
		initViews();
		initListeners();
	}

	public void initViews() {
		backButton = (ImageButton) findViewById(R.id.ib_back);
		emptyView = findViewById(R.id.rl_layout);
		listView = (PullToRefreshListView) findViewById(R.id.refreshView);
		loadDataView = (LoadDataView) findViewById(R.id.loadDataView1);
		chargeAdapter = new RechargeRecordAdapter(this, charges);
		listView.setEmptyView(emptyView);
		loadDataView.setLoadSucessView(listView);
		loadDataView.show();
		emptyText = (TextView) emptyView
				.findViewById(R.id.tv_list_view_content);
		emptyText.setText("暂无充值记录");
		listView.setAdapter(chargeAdapter);
		loadCharges();
	}

	public void initData() {
		charges = new ArrayList<ScoreMobileCharge>();
		chargeList = new ScoreMobileChargeList();
		chargeList.setList(charges);
	}

	public void initListeners() {
		backButton.setOnClickListener(this);
		loadDataView.setOnClickListener(this);
		listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down reloads page 1, which the handler treats as a replace.
				page = 1;
				loadCharges();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (isLastPage) {
					MyToast.showToast(MyRechargeRecorder.this, "已经是最后一页了");
					// Code 0 has no case, but the handler still calls onRefreshComplete, which
					// ends the pull indicator.
					handler.sendEmptyMessage(0);
				} else {
					page++;
					loadCharges();
				}
			}
		});
	}

	public void loadCharges() {
		if (!TelephoneUtil.isNetworkAvailable(this)) {
			handler.sendEmptyMessage(901);
		} else {
			try {
				// The 20 sent here matches pageSize, which the handler compares against to detect
				// the last page.
				HttpClient.request(ServiceUrl.getScoreMobileChargeListUrl(), ApiRequestBuilder.buildPageSizeRequest(20, page), new HttpCallbacks.ResponseCallback() {
					
					@Override
					public void onSuccess(String responseString) throws JSONException {
						JSONObject resultObject = new JSONObject(
								responseString);
						String jsonBody = JSONReadUtils
								.JsonEnncryptToString(resultObject);
						// fastjson maps the text into a new ScoreMobileChargeList, replacing the
						// one from initData.
						chargeList = com.alibaba.fastjson.JSONObject
								.parseObject(jsonBody,
										ScoreMobileChargeList.class);
						handler.sendEmptyMessage(904);
					}
					
					@Override
					public void onFailure(int code, String errorMessage) {
						handler.sendEmptyMessage(903);
					}
				});
			} catch (JSONException e) {
				handler.sendEmptyMessage(903);
			}
		}
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
		case R.id.ib_back:
			this.finish();
			break;
		case R.id.loadDataView1:
			// A tap reloads from page 1 only when isShow() reports the loading view hidden.
			if (!loadDataView.isShow()) {
				loadDataView.show();
				page = 1;
				loadCharges();
			}
			break;
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			listView.onRefreshComplete();
			switch (msg.what) {
			case 904:
				loadDataView.closed(LoadResponse.Success);
				if (page == 1) {
					charges.clear();
				}
				// For example, 20 rows leave paging open; 13 rows mark the last page, so the next
				// pull-up only shows a toast.
				isLastPage = chargeList.getList().size() < pageSize;
				charges.addAll(chargeList.getList());
				// Emptied after copying so the same rows are not appended twice.
				chargeList.getList().clear();
				chargeAdapter.notifyDataSetChanged();
				break;
			case 901:
				if (!loadDataView.isShow()) {
					MyToast.showToast(MyRechargeRecorder.this, "网络连接失败");
				}
				// Undoes the increment from a pull-up so the next attempt asks for the same page;
				// for example, a failed page 3 sets page back to 2.
				if (page > 1) {
					page--;
				}
				loadDataView.closed(LoadResponse.NoNetWork);
				break;
			case 903:
				if (!loadDataView.isShow()) {
					MyToast.showToast(MyRechargeRecorder.this, "未知错误");
				}
				if (page > 1) {
					page--;
				}
				loadDataView.closed(LoadResponse.Fail);
				break;
			}
		}
	};
}
