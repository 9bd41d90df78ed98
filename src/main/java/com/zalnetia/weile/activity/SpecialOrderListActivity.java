/*
 * Shows special orders in six tabs, one OrderListFragment per tab index, each with a badge holding
 * the order count for its status. onCreate binds the views, draws the badges from an empty count
 * entity, builds the pager and tab strip, and starts a single count request. The reply is parsed
 * into orderCount, and a what-1 message makes the main-thread handler redraw the badges; page
 * changes redraw them as well.
 */
package com.zalnetia.weile.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.SpecialOrderCountEntity;
import com.zalnetia.weile.entity.YDHData;
import com.zalnetia.weile.fragment.OrderListFragment;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpCallbacks2;
import com.zalnetia.weile.net.HttpClient2;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.view.PagerSlidingTabStrip;

/**
 * 特产订单列表
 */
public class SpecialOrderListActivity extends SpecialFragmetActivity implements View.OnClickListener {
	/**
	 * True from loadData until onDestroy, and shared by every instance because it is static.
	 */
	public static boolean isForeground = false;
	private ImageButton btnBack;
	private TextView allOrderCount, paymentCount, sendCount,
			receiveCount,refundCount,completedCount;
	private PagerSlidingTabStrip tabStrip;
	private ViewPager viewPager;
	private OrderPagerAdapter pagerAdapter;
    private  final int firstTabIndex = 1;
    private final  int defaultTabIndex = 0;
	private SpecialOrderCountEntity orderCount = new SpecialOrderCountEntity();
	/**
	 * Only code 1 redraws the badges. Code 0, from a failed request, is ignored, so the badges
	 * keep their last values.
	 */
	private  Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch (msg.what){
				case 1:
					refreshCounts();break;
				default:break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Pending payment adds created and paying orders, and the all-orders figure sums five statuses
	 * but not refunds. Example: created 2, paying 1, paid 3, sent 0 and commented 4 give all 10
	 * and payment 3. Zero counts use INVISIBLE rather than GONE, so each badge keeps its space.
	 */
	private void refreshCounts() {

		int allCount =orderCount.createOrderStatus+orderCount.payedOrderStatus+orderCount.payedingOrderStatus+orderCount.sendOrderStatus+orderCount.commentOrderStatus;
		int paymentStatus = orderCount.createOrderStatus+orderCount.payedingOrderStatus;

		allOrderCount.setText(allCount + "");
		paymentCount.setText(paymentStatus + "");
		sendCount.setText(orderCount.payedOrderStatus + "");
		receiveCount.setText(orderCount.sendOrderStatus + "");
		refundCount.setText(orderCount.drawbackStatus + "");
		completedCount.setText(orderCount.commentOrderStatus + "");

		allOrderCount.setVisibility(allCount==0?View.INVISIBLE:View.VISIBLE);
		paymentCount.setVisibility(paymentStatus==0?View.INVISIBLE:View.VISIBLE);
		sendCount.setVisibility(orderCount.payedOrderStatus==0?View.INVISIBLE:View.VISIBLE);
		receiveCount.setVisibility(orderCount.sendOrderStatus==0?View.INVISIBLE:View.VISIBLE);
		refundCount.setVisibility(orderCount.drawbackStatus==0?View.INVISIBLE:View.VISIBLE);
		completedCount.setVisibility(orderCount.commentOrderStatus==0?View.INVISIBLE:View.VISIBLE);
	}

	private void setupTabs() {
		// Tags follow tab order, so refund carries 5 and completed carries 4, matching the titles
		// where 待评价 is index 4 and 退款 is index 5.
		allOrderCount.setTag(0);
		paymentCount.setTag(1);
		sendCount.setTag(2);
		receiveCount.setTag(3);
		refundCount.setTag(5);
		completedCount.setTag(4);
		refundCount = (TextView) findViewById(R.id.special_refund_number);
		completedCount = (TextView) findViewById(R.id.special_completed_number);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		// A limit of 6 keeps every page's fragment alive once it has been created.
		viewPager.setOffscreenPageLimit(6);
		pagerAdapter = new OrderPagerAdapter(getSupportFragmentManager());
		tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int i) {
				// Each page change redraws the counts from the stored entity without making a new
				// request.
				setFirstPageSelected(i==0);
				refreshCounts();
			}

			@Override
			public void onPageScrollStateChanged(int i) {

			}
		});
		viewPager.setAdapter(pagerAdapter);
		tabStrip.setViewPager(viewPager);
		btnBack.setOnClickListener(this);
        // The count request starts only after the pager and tab strip are wired.
        initData();
	}

	@Override
	protected void setupViews() {
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		allOrderCount = (TextView) findViewById(R.id.special_all_order_number);
		paymentCount = (TextView) findViewById(R.id.special_payment_number);
		sendCount = (TextView) findViewById(R.id.special_send_goods_number);
		receiveCount = (TextView) findViewById(R.id.special_for_goods_number);
		refundCount = (TextView) findViewById(R.id.special_refund_number);
		completedCount = (TextView) findViewById(R.id.special_completed_number);
		btnBack = (ImageButton) findViewById(R.id.btn_back);
		refreshCounts();
	}

	public class OrderPagerAdapter extends FragmentPagerAdapter {
		/**
		 * The six titles set getCount, and positions 0–5 go straight to
		 * OrderListFragment.newInstance.
		 */
		private final String[] tabTitles = {"全部", "待付款", "待发货", "待收货","待评价","退款"};

		public OrderPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return tabTitles.length;
		}

		@Override
		public Fragment getItem(int position) {
			return OrderListFragment.newInstance(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabTitles[position];
		}

	}

	@Override
	protected void loadData() {
		isForeground = true;
	}
	public void initData() {
		try {
			HttpClient2.request(ServiceUrl.getGoodsOrderCountUrl(),
					ApiRequestBuilder.buildPlainSessionRequest(), new HttpCallbacks2.ResponseCallback() {
				@Override
				public void onFailure(int i, Object o) {
					handler.sendEmptyMessage(0);
				}

				@Override
				public void onSuccess(Object o) {
					YDHData data = (YDHData) o;
					// orderCount is replaced on the callback's thread, and the badges are then
					// redrawn through the handler.
					orderCount = JSON.parseObject(data.getData(),SpecialOrderCountEntity.class);
					handler.sendEmptyMessage(1);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btn_back) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.special_order_list_activity);
		setTranslucentStatus(true);
		setupViews();
		setupTabs();
		loadData();
	}

	@Override
	protected void onDestroy() {
        isForeground = false;
		super.onDestroy();
	}
}
