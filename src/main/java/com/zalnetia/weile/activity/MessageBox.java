/*
 * Holds two MessageBoxFragment pages in a ViewPager, list type 0 for user messages and 1 for
 * system messages, with two tab labels above them. Tab clicks move the pager. The pager's
 * page-change callback marks the selected tab, so the highlight follows both taps and swipes
 * through one path.
 */
package com.zalnetia.weile.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.fragment.MessageBoxFragment;

/**
 * 消息盒子：两页，用户消息（MessageBoxFragment listType 0，登录后从服务器分页读取）和系统消息
 * （listType 1，本地保存的系统消息）。由主界面（有新消息标记时）和"我的"页的通知按钮打开。
 */
public class MessageBox extends FragmentActivity implements View.OnClickListener {

	private ViewPager viewPager;
	private TextView userTab;
	private TextView systemTab;
	/**
	 * Both pages are created once in onCreate and handed out by index, so the adapter's position
	 * must be 0 or 1.
	 */
	private final Fragment[] pages = new Fragment[2];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_box);
		findViewById(R.id.back_button).setOnClickListener(this);
		userTab = (TextView) findViewById(R.id.tab_user_message);
		systemTab = (TextView) findViewById(R.id.tab_system_message);
		userTab.setOnClickListener(this);
		systemTab.setOnClickListener(this);
		pages[0] = new MessageBoxFragment(this, 0);
		pages[1] = new MessageBoxFragment(this, 1);
		viewPager = (ViewPager) findViewById(R.id.vp_message_box);
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return pages[position];
			}

			@Override
			public int getCount() {
				return pages.length;
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				markTab(position);
			}
		});
		// setAdapter does not fire onPageSelected for the starting page, so the first tab is
		// marked here by hand.
		markTab(0);
	}

	/**
	 * Exactly one tab is selected for position 0 or 1; any other value clears both.
	 */
	private void markTab(int position) {
		userTab.setSelected(position == 0);
		systemTab.setSelected(position == 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.tab_user_message:
			viewPager.setCurrentItem(0);
			break;
		case R.id.tab_system_message:
			viewPager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}
}
