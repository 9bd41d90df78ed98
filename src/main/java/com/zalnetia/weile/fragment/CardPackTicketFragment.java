/*
 * Hosts two TicketListFragment pages, tags 0 and 1, in a ViewPager kept in step with two radio
 * buttons. It also passes ticket-state broadcasts on to the matching page. Swiping checks the
 * radio for the new position, and checking a radio recolors both buttons and moves the pager, so
 * each control drives the other. onCreate builds the pages, so they exist before initViews
 * attaches the adapter and before any broadcast arrives.
 */
package com.zalnetia.weile.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.zalnetia.weile.R;

import java.util.ArrayList;

/**
 * 描述：领券列表
 * 
 * @ClassName CardPackTicketFragment
 */

@SuppressLint("ValidFragment")
public class CardPackTicketFragment extends Fragment implements
		CompoundButton.OnCheckedChangeListener {
	private View rootView;
	private ViewPager viewPager;
	private RadioButton cashRadio;
	private RadioButton couponRadio;
	private ArrayList<TicketListFragment> pages;

	/**
	 * Replaced in onCreate from the "default" argument (CardPack sets it); a missing key gives 0, which checks
	 * neither radio.
	 */
	private int defaultTab = 602;
	private Context context;

	private void initViews() {
		viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
		cashRadio = (RadioButton) rootView.findViewById(R.id.radio_daijin);
		couponRadio = (RadioButton) rootView.findViewById(R.id.radio_youhui);

		viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// Returns the instances built in onCreate. getCount matches the two entries in
				// pages.
				return pages.get(position);
			}

			@Override
			public int getCount() {
				return 2;
			}
		});

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				// Checking a radio fires onCheckedChanged, which sets the pager to the position it
				// already shows.
				if (position == 0) {
					cashRadio.setChecked(true);
				} else {
					couponRadio.setChecked(true);
				}
			}
		});

		cashRadio.setOnCheckedChangeListener(this);
		couponRadio.setOnCheckedChangeListener(this);

		// 602 opens on page 0 (cash radio) and 601 on page 1 (coupon radio). The listeners are
		// already attached, so this also sets the colors and the pager item.
		if (defaultTab == 602) {
			cashRadio.setChecked(true);
		} else if (defaultTab == 601) {
			couponRadio.setChecked(true);
		}
	}

	/**
	 * Stores the tag under "tag" in the arguments. onCreate builds page 0 with 0 and page 1 with
	 * 1.
	 */
	public TicketListFragment createPage(int tag) {
		TicketListFragment fragment = new TicketListFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("tag", tag);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking a button also fires this method. Only the newly checked button acts, so each
		// switch recolors and moves the pager once.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.radio_daijin:
				cashRadio.setTextColor(getResources().getColor(
						R.color.oldtitle_bg));
				couponRadio.setTextColor(getResources().getColor(R.color.gray));
				viewPager.setCurrentItem(0);
				break;
			case R.id.radio_youhui:
				cashRadio.setTextColor(getResources().getColor(R.color.gray));
				couponRadio.setTextColor(getResources().getColor(
						R.color.oldtitle_bg));
				viewPager.setCurrentItem(1);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments must be set, under the key CardPack puts them.
		defaultTab = getArguments().getInt("default");
		context = getActivity();
		pages = new ArrayList<TicketListFragment>();
		pages.add(createPage(0));
		pages.add(createPage(1));

		IntentFilter filter = new IntentFilter(
				"com.zalnetia.weile.Update_TicketState");
		// Registered here and unregistered in onDestroy, so it lasts as long as the fragment, not
		// its view.
		context.registerReceiver(ticketReceiver, filter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.cardpack_ticket, null);
		initViews();
		return rootView;
	}
	@Override
	public void onDestroy() {
		try{
		  context.unregisterReceiver(ticketReceiver);
		}catch(Exception e){
			e.printStackTrace();
		}
		super.onDestroy();
	}
	
	public BroadcastReceiver ticketReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 999 is the fallback for a missing type or state, so a broadcast without a state
			// updates nothing.
			int ticketType = intent.getIntExtra("type", 999);
			String id = intent.getStringExtra("id");
			int state = intent.getIntExtra("state", 999);
			
			//更新票券状态
			if(!TextUtils.isEmpty(id) && state != 999){
				// Type 1 updates page 1 and type 0 updates page 0. Any other type skips the
				// update.
				if(ticketType == 1){
					pages.get(1).updateTicketStatus(id, state);
				}else if(ticketType == 0){
					pages.get(0).updateTicketStatus(id, state);
				}
			}
			
			//删除票券
			if(state == -999 && !TextUtils.isEmpty(id) && ticketType >= 0 && ticketType < pages.size()){
				// State -999 also passes the update check above, so the page first gets
				// updateTicketStatus with -999 and then removeTicket. The range check keeps
				// ticketType a valid index into pages.
				pages.get(ticketType).removeTicket(id);
			}
		}
	};

}
