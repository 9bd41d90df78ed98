/*
 * Two-tab refund screen: a ViewPager holding a card-refund list and a voucher-refund list, kept in
 * step with two radio buttons. Checking a radio recolors both labels and moves the pager. Swiping
 * checks the matching radio, which runs the same handler. The intent's "type" extra chooses the
 * opening tab.
 */
package com.zalnetia.weile.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.fragment.RefundCardListFragment;
import com.zalnetia.weile.fragment.RefundVoucherListFragment;

import java.util.ArrayList;

/**
 * 卡券退款列表
 */
public class CardPack_Order_Refund extends FragmentActivity implements OnCheckedChangeListener {

	private ViewPager viewPager;
	private RadioButton cardRadio;// 退卡
	private RadioButton ticketRadio;// 退券
	private ArrayList<Fragment> fragments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cardpack_order_refund);
		initView();
	}

	private void initView() {
		TextView titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText("退卡退券");
		findViewById(R.id.back_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// 控件初始化
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		cardRadio = (RadioButton) findViewById(R.id.radio_card);
		ticketRadio = (RadioButton) findViewById(R.id.radio_ticket);
		// 初始化ViewPage所关联的Fragment
		fragments = new ArrayList<Fragment>();
		fragments.add(new RefundCardListFragment(this));//退卡列表
		fragments.add(new RefundVoucherListFragment(this));//退券列表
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
		// Page 0 checks the card radio, and any other page checks the voucher radio. Moving the
		// pager back to the page it is already on does not select the page again, so the two
		// listeners do not loop.
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				if (arg0 == 0) {
					cardRadio.setChecked(true);
				} else {
					ticketRadio.setChecked(true);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		// The listeners are attached before the initial setChecked below, so the opening choice
		// also sets the colours and the page.
		cardRadio.setOnCheckedChangeListener(this);
		ticketRadio.setOnCheckedChangeListener(this);
		// Type 2 opens the voucher tab. 4, a missing extra (0) or any other value opens the card
		// tab.
		int defaultPage = getIntent().getIntExtra("type", 0);
		if (defaultPage == 2) {
			ticketRadio.setChecked(true);
		} else if (defaultPage == 4) {
			cardRadio.setChecked(true);
		} else {
			cardRadio.setChecked(true);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton group, boolean checkedId) {
		// Runs for both the radio being unchecked and the one being checked. Only the newly
		// checked one acts, so each change moves the pager once.
		if (checkedId) {
			switch (group.getId()) {
			case R.id.radio_card:
				cardRadio.setTextColor(getResources().getColor(R.color.oldtitle_bg));
				ticketRadio.setTextColor(getResources().getColor(R.color.gray));
				viewPager.setCurrentItem(0);
				break;
			case R.id.radio_ticket:
				cardRadio.setTextColor(getResources().getColor(R.color.gray));
				ticketRadio.setTextColor(getResources().getColor(R.color.oldtitle_bg));
				viewPager.setCurrentItem(1);
				break;
			default:
				break;
			}
		}
	}
}
