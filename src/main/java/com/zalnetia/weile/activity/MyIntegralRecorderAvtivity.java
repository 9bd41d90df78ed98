/*
 * Hosts four IntegralRecorderFragment pages (all, pending ship, pending receive, done) in a
 * ViewPager with a tab strip, and badges the two pending tabs with counts. onCreate registers a
 * receiver for the OrderChangeBroadCast action, then builds the views and the page listener.
 * loadOrderCounts fetches the counts on every onResume and on each matching broadcast. Its
 * callback parses the reply and posts it with code 904 to the handler, which calls showCounts on
 * the main thread. Changing pages moves the visible indicator and enables swipe-back only on the
 * first page.
 */
package com.zalnetia.weile.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.fragment.BaseFragmentActivity;
import com.zalnetia.weile.fragment.IntegralRecorderFragment;
import com.zalnetia.weile.net.HttpCallbacks;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.utils.JSONReadUtils;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.view.PagerSlidingTabStrip;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的订单页面
 * 
 */
public class MyIntegralRecorderAvtivity extends BaseFragmentActivity
		implements OnClickListener {

	/**
	 * 订单的指引条
	 */
	private PagerSlidingTabStrip tabStrip;

	/**
	 * 子订单view pager
	 */
	private ViewPager viewPager;

	private OrderPagerAdapter pagerAdapter;

	/**
	 * 返回按钮
	 */
	private ImageButton backButton;

	/**
	 * 待发货订单数量
	 */
	private TextView pendingShipText;

	/**
	 * 待收货订单数量
	 */
	private TextView pendingReceiveText;

	/**
	 * 订单列表类型
	 */
	private View allTab, pendingShipTab, pendingReceiveTab, doneTab;

	/**
	 * Indicator views in page order, so index i matches adapter position i and selectTab can index
	 * into the list directly.
	 */
	private ArrayList<View> tabViews;

	/**
	 * 接收订单变化广播接收器
	 */
	private OrderChangeReceiver orderChangeReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral_recorder);
		// The receiver is registered before the views exist; a broadcast only starts a request,
		// and the counts reach the views later through the handler.
		registerOrderReceiver();
		initViews();
		initPageListener();
	}

	public void initViews() {
		// Swipe-back starts enabled because the pager opens on position 0.
		setSwipeBackEnable(true);
		tabViews = new ArrayList<View>();
		allTab = findViewById(R.id.v_all);
		pendingShipTab = findViewById(R.id.v_dfh);
		pendingReceiveTab = findViewById(R.id.v_dsh);
		doneTab = findViewById(R.id.v_ywc);
		tabViews.add(allTab);
		tabViews.add(pendingShipTab);
		tabViews.add(pendingReceiveTab);
		tabViews.add(doneTab);
		backButton = (ImageButton) findViewById(R.id.ib_back);
		pendingShipText = (TextView) findViewById(R.id.tv_dfh_num);
		pendingReceiveText = (TextView) findViewById(R.id.tv_dsh_num);
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		// FragmentPagerAdapter reuses fragments already added to this manager and calls getItem
		// only for positions not yet created.
		pagerAdapter = new OrderPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		tabStrip.setViewPager(viewPager);
		backButton.setOnClickListener(this);
	}

	/**
	 * 根据订单状态显示点亮
	 * 
	 * @param status
	 */
	public void selectTab(int status) {
		// Hides all four indicators and then shows one; a status outside 0-3 makes tabViews.get
		// throw IndexOutOfBoundsException.
		for (int i = 0; i < tabViews.size(); i++) {
			tabViews.get(i).setVisibility(View.INVISIBLE);
		}
		tabViews.get(status).setVisibility(View.VISIBLE);
	}

	/**
	 * 将订单状态显示出来
	 * 
	 * @param jsonObject
	 */
	public void showCounts(JSONObject jsonObject) {
		try {
			// If a key is missing, getString throws and neither count is updated. Empty or "0"
			// values clear the matching text view.
			String paySuccess = jsonObject.getString("paySuccess");
			// For example, paySuccess "2" and delivered "0" show "2" on the pending-ship tab and
			// blank the pending-receive tab.
			String delivered = jsonObject.getString("delivered");
			if (!TextUtils.isEmpty(paySuccess) && !"0".equals(paySuccess)) {
				pendingShipText.setText(paySuccess);
			} else {
				pendingShipText.setText("");
			}
			if (!TextUtils.isEmpty(delivered) && !"0".equals(delivered)) {
				pendingReceiveText.setText(delivered);
			} else {
				pendingReceiveText.setText("");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void initPageListener() {
		tabStrip.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int pos) {
				selectTab(pos);
				// Position 0 enables swipe-back; positions 1-3 disable it.
				setSwipeBackEnable(pos == 0);
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * 加载各个状态的订单数量
	 */
	public void loadOrderCounts() {
		// Sends an encrypted request with an empty data payload; a JSONException raised while
		// issuing it is printed and nothing is shown.
		try {
			HttpClient.request(ServiceUrl.getMemberScoreOrderStatisticsUrl(),
					ApiRequestBuilder.buildEmptyDataEncryptedRequest(),
					new HttpCallbacks.ResponseCallback() {
						
						@Override
						public void onFailure(int code, String errorMessage) {
							MyToast.showToast(MyIntegralRecorderAvtivity.this,
									"获取订单数目失败");
						}
						
						@Override
						public void onSuccess(String responseString)
								throws JSONException {
							JSONObject resultObject = new JSONObject(
									responseString);
							String jsonBody = JSONReadUtils
									.JsonEnncryptToString(resultObject);
							JSONObject data = new JSONObject(jsonBody);
							// Passing the parsed object as msg.obj with code 904 moves showCounts
							// onto the main thread.
							Message m = handler.obtainMessage();
							m.obj = data;
							m.what = 904;
							handler.sendMessage(m);
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 注册订单变化通知接收器
	 */
	public void registerOrderReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("OrderChangeBroadCast");
		orderChangeReceiver = new OrderChangeReceiver();
		registerReceiver(orderChangeReceiver, filter);
	}

	public class OrderPagerAdapter extends FragmentPagerAdapter {

		/**
		 * The order of the titles fixes each page position, and it matches the order of tabViews.
		 */
		private final String[] titles = { "全部", "待发货", "待收货", "已完成" };

		public OrderPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Fragment getItem(int position) {
			// The position (0-3) is passed to the fragment as its page index.
			return IntegralRecorderFragment.newInstance(
					position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
		case R.id.ib_back:
			this.finish();
			break;
		}
	}


	/**
	 * Only code 904 is handled, and its obj must be a JSONObject.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 904:
				JSONObject data = (JSONObject) msg.obj;
				showCounts(data);
				break;
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * 接收订单变化通知接收器，重新加载订单数量
	 * 
	 */
	class OrderChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("OrderChangeBroadCast".equals(intent.getAction())) {
				loadOrderCounts();
			}
		}
	}

	@Override
	protected void onResume() {
		// Runs on first start and on each return to the foreground, so the counts refresh after
		// the user comes back from another screen.
		loadOrderCounts();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered, so the call is guarded and any exception is only printed.
			if (orderChangeReceiver != null) {
				unregisterReceiver(orderChangeReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

}
