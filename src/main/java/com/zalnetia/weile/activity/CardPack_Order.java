/*
 * Hosts four order lists in a ViewPager: three CardPackOrderFragment pages created with 1, 2 and
 * 3, and a RefundCardListFragment. A row of four labels above the pager marks the current page.
 * Tapping a label and swiping to a page both recolor the labels and set the page, using the same
 * colour pattern. Each onResume requests the order counts, and the handler shows the sum of
 * payment and create counts as a badge on the pending-payment label. Swipe-back is allowed only on
 * the first page.
 */
package com.zalnetia.weile.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.CardPackOrderCount;
import com.zalnetia.weile.fragment.BaseFragmentActivity;
import com.zalnetia.weile.fragment.CardPackOrderFragment;
import com.zalnetia.weile.fragment.RefundCardListFragment;
import com.zalnetia.weile.utils.CardPackRequestUtil;
import com.zalnetia.weile.utils.LogUitl;

import java.util.ArrayList;

/**
 * 卡包订单
 */
public class CardPack_Order extends BaseFragmentActivity implements OnClickListener {
	private ViewPager viewPager;
	private TextView allOrderText;
	private TextView pendingPaymentText;// 待支付订单，已创建的订单
	private TextView completedText;
	private TextView retreatText;// 退款订单
	private ImageButton backButton;
	/**
	 * Created once in initView. The pager adapter's getItem returns these same instances and never
	 * builds new ones.
	 */
	private ArrayList<Fragment> fragments;
	private CardPackOrderCount orderCount;
	private TextView paymentCountText;// 未支付订单数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Swipe-back starts enabled because the pager opens on page 0. onPageSelected then keeps
		// it in step with the current page.
		setSwipeBackEnable(true);
		setContentView(R.layout.cardpack_order);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Requesting counts here, and not only in onCreate, refreshes the badge each time the
		// screen returns to the front.
		loadOrderCount();
	}

	private void initView() {
		// 控件初始化
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		allOrderText = (TextView) findViewById(R.id.allorder_tx);
		pendingPaymentText = (TextView) findViewById(R.id.pending_payment_tx);
		completedText = (TextView) findViewById(R.id.completed_tx);
		retreatText = (TextView) findViewById(R.id.retreat_tx);
		paymentCountText = (TextView) findViewById(R.id.tv_pending_payment_num);
		backButton = (ImageButton) findViewById(R.id.btn_back);
		// 初始化ViewPage所关联的Fragment
		fragments = new ArrayList<Fragment>();
		// The three fragments differ only by the number and flag passed to newInstance. The first
		// page is the one created with false.
		fragments.add(CardPackOrderFragment.newInstance(1, false));
		fragments.add(CardPackOrderFragment.newInstance(2, true));
		fragments.add(CardPackOrderFragment.newInstance(3, true));
		fragments.add(new RefundCardListFragment(this));
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return fragments.size();
			}

			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}
		});
		// The limit of 5 is above the three pages that can ever be offscreen, so once created no
		// page is destroyed when the user moves between tabs.
		viewPager.setOffscreenPageLimit(5);
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				if (arg0 == 0) {
					allOrderText.setTextColor(getResources().getColor(R.color.oldtitle_bg));
					pendingPaymentText.setTextColor(getResources().getColor(R.color.gray));
					completedText.setTextColor(getResources().getColor(R.color.gray));
					retreatText.setTextColor(getResources().getColor(R.color.gray));
					viewPager.setCurrentItem(0);
				} else if (arg0 == 1) {
					allOrderText.setTextColor(getResources().getColor(R.color.gray));
					pendingPaymentText.setTextColor(getResources().getColor(R.color.oldtitle_bg));
					completedText.setTextColor(getResources().getColor(R.color.gray));
					retreatText.setTextColor(getResources().getColor(R.color.gray));
					viewPager.setCurrentItem(1);
				} else if (arg0 == 2) {
					allOrderText.setTextColor(getResources().getColor(R.color.gray));
					pendingPaymentText.setTextColor(getResources().getColor(R.color.gray));
					completedText.setTextColor(getResources().getColor(R.color.oldtitle_bg));
					retreatText.setTextColor(getResources().getColor(R.color.gray));
					viewPager.setCurrentItem(2);
				} else if (arg0 == 3) {
					allOrderText.setTextColor(getResources().getColor(R.color.gray));
					pendingPaymentText.setTextColor(getResources().getColor(R.color.gray));
					completedText.setTextColor(getResources().getColor(R.color.gray));
					retreatText.setTextColor(getResources().getColor(R.color.oldtitle_bg));
					viewPager.setCurrentItem(3);
				}
				// Any page other than the first turns swipe-back off, so a sideways swipe there
				// changes pages instead of closing the activity.
				setSwipeBackEnable(arg0 == 0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		// 监听
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		allOrderText.setOnClickListener(this);
		pendingPaymentText.setOnClickListener(this);
		completedText.setOnClickListener(this);
		retreatText.setOnClickListener(this);
	}

	/**
	 * Sends the count request with handler. The result comes back as message 1, and message 0 is
	 * treated as failure.
	 */
	public void loadOrderCount() {
		CardPackRequestUtil.getMerchantCardOrderCount(handler);
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			// A failed count load only shows a toast and leaves the badge as it was.
			case 0:
				Toast.makeText(CardPack_Order.this, "加载用户订单数失败", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				LogUitl.SystemOut("卡券订单数量返回成功");
				if (msg.obj != null) {
					orderCount = (CardPackOrderCount) msg.obj;
					if (orderCount != null) {
						// The badge shows payment and create counts together; for example, 2 + 1
						// shows "3". A total of 0 or less hides the badge.
						int count = orderCount.getPaymentCount() + orderCount.getCreateCount();
						if (count > 0) {
							paymentCountText.setText("" + count);
							paymentCountText.setVisibility(View.VISIBLE);
						} else {
							paymentCountText.setVisibility(View.GONE);
						}
					}
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each label sets the same colours and page as the matching branch of onPageSelected, so
		// both paths leave the labels in the same state.
		case R.id.allorder_tx:
			allOrderText.setTextColor(getResources().getColor(R.color.oldtitle_bg));
			pendingPaymentText.setTextColor(getResources().getColor(R.color.gray));
			completedText.setTextColor(getResources().getColor(R.color.gray));
			retreatText.setTextColor(getResources().getColor(R.color.gray));
			viewPager.setCurrentItem(0);
			break;
		case R.id.pending_payment_tx:
			allOrderText.setTextColor(getResources().getColor(R.color.gray));
			pendingPaymentText.setTextColor(getResources().getColor(R.color.oldtitle_bg));
			completedText.setTextColor(getResources().getColor(R.color.gray));
			retreatText.setTextColor(getResources().getColor(R.color.gray));
			viewPager.setCurrentItem(1);
			break;
		case R.id.completed_tx:
			allOrderText.setTextColor(getResources().getColor(R.color.gray));
			pendingPaymentText.setTextColor(getResources().getColor(R.color.gray));
			completedText.setTextColor(getResources().getColor(R.color.oldtitle_bg));
			retreatText.setTextColor(getResources().getColor(R.color.gray));
			viewPager.setCurrentItem(2);
			break;
		case R.id.retreat_tx:
			allOrderText.setTextColor(getResources().getColor(R.color.gray));
			pendingPaymentText.setTextColor(getResources().getColor(R.color.gray));
			completedText.setTextColor(getResources().getColor(R.color.gray));
			retreatText.setTextColor(getResources().getColor(R.color.oldtitle_bg));
			viewPager.setCurrentItem(3);
			break;
		}
	}
}
