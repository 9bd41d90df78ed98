/*
 * Holds two ticket list fragments in a ViewPager, keeps the pager in step with two radio buttons,
 * and patches the lists when an Update_TicketState broadcast arrives. The context-taking
 * constructor builds both lists and registers the receiver, so that constructor must be used;
 * onDestroy unregisters the receiver. Checking a radio button recolours both buttons and moves the
 * pager. Swiping the pager checks the matching button, which in turn runs onCheckedChanged.
 */
package com.zalnetia.weile.fragment;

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

public class CardPack_TicketFragment extends Fragment implements CompoundButton.OnCheckedChangeListener
{
	private Context context;
	private View view;

	private ArrayList<CardPack_TicketListFragment> list_fragment;

	private ViewPager viewPager;
	private RadioButton radio_daijin;
	private RadioButton radio_youhui;

	public CardPack_TicketFragment()
	{
		// default
	}

	public CardPack_TicketFragment(Context context)
	{
		this.context = context;
		list_fragment = new ArrayList<CardPack_TicketListFragment>();
		// Index 0 holds the type 0 list and index 1 the type 1 list; the receiver picks a list by
		// the broadcast's type extra, so this order must match it.
		list_fragment.add(new CardPack_TicketListFragment(context, 0));
		list_fragment.add(new CardPack_TicketListFragment(context, 1));

		IntentFilter filter = new IntentFilter("com.zalnetia.weile.Update_TicketState");
		context.registerReceiver(receiver, filter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.cardpack_ticket, null);

		initLayout();

		return view;
	}

	private void initLayout()
	{
		viewPager = (ViewPager) view.findViewById(R.id.viewpager);
		radio_daijin = (RadioButton) view.findViewById(R.id.radio_daijin);
		radio_youhui = (RadioButton) view.findViewById(R.id.radio_youhui);

		viewPager.setAdapter(new FragmentPagerAdapter(this.getChildFragmentManager())
		{
			@Override
			public int getCount()
			{
				// Must equal the size of list_fragment, because getItem indexes it directly.
				return 2;
			}

			@Override
			public Fragment getItem(int position)
			{
				return list_fragment.get(position);
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				if (position == 0)
				{
					radio_daijin.setChecked(true);
				}
				else
				{
					radio_youhui.setChecked(true);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{
				// default
			}

			@Override
			public void onPageScrollStateChanged(int arg0)
			{
				// default
			}
		});
		radio_daijin.setOnCheckedChangeListener(this);
		radio_youhui.setOnCheckedChangeListener(this);
		// This runs after both listeners are attached, so onCheckedChanged fires and sets the
		// starting colours and page 0.
		radio_daijin.setChecked(true);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		if (isChecked)
		{
			switch (buttonView.getId())
			{
				case R.id.radio_daijin:
					radio_daijin.setTextColor(getResources().getColor(R.color.title_bg));
					radio_youhui.setTextColor(getResources().getColor(R.color.gray));
					viewPager.setCurrentItem(0);
					break;
				case R.id.radio_youhui:
					radio_daijin.setTextColor(getResources().getColor(R.color.gray));
					radio_youhui.setTextColor(getResources().getColor(R.color.title_bg));
					viewPager.setCurrentItem(1);
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void onDestroy()
	{
		context.unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * 接收广播
	 */
	public BroadcastReceiver receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// 判断是哪个页面的，修改里面对应的数据
			int type = intent.getIntExtra("type", 999);
			String id = intent.getStringExtra("id");
			int state = intent.getIntExtra("state", 999);
			// 修改券状态
			if (!TextUtils.isEmpty(id) && state != 999)
			{
				if (type == 1)
				{
					// 优惠券
					CardPack_TicketListFragment fragment = list_fragment.get(1);
					fragment.changeTicketState(id, state);
				}
				else if (type == 0)
				{
					// 代金券
					CardPack_TicketListFragment fragment = list_fragment.get(0);
					fragment.changeTicketState(id, state);
				}
			}
			// 直接删除id
			if (state == -999 && !TextUtils.isEmpty(id) && type >= 0 && type < list_fragment.size())
			{
				CardPack_TicketListFragment fragment = list_fragment.get(type);
				fragment.clearOneTicket(id);
			}
		}
	};
}
