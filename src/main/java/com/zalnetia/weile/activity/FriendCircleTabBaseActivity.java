/*
 * Hosts the friend-circle screen: three fragments (messages, friends, discover) in a ViewPager,
 * with three buttons above it acting as tabs. Button clicks and page swipes both go through
 * selectTab, so the highlighted button follows the visible page. The adapter creates each fragment
 * and stores it in a field, so the activity and the broadcast receiver can reach it. onCreate
 * wires the views, sets the adapter and registers the receiver, and onDestroy unregisters it. When
 * the account-switch broadcast arrives, the stored fragments are removed and a fresh adapter
 * rebuilds every page, starting from the first tab.
 */
package com.zalnetia.weile.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.base.BaseStateFragment;
import com.zalnetia.weile.fragment.BaseNomarlFragmentActivity;
import com.zalnetia.weile.utils.LoginUtil;
import com.zalnetia.weile.view.LoadDataView;

/**
 * 
 * <p>
 * Description: 朋友圈的tabActivity
 * </p>
 */
public class FriendCircleTabBaseActivity extends BaseNomarlFragmentActivity implements View.OnClickListener {
	private ViewPager viewPager;
	private Button friendButton, messageButton, findButton;
	private ImageView menuButton;
	/**
	 * Set by the pager adapter's getItem when it creates the page; null until that page has been
	 * created.
	 */
	FriendCircle_Message_Fragment messageFragment;
	FriendCircle_MyFriend_Fragment myFriendFragment;
	FriendCircleFindFragment findFragment;
	/**
	 * Covers the pager until showLoadSuccess closes it with a success response.
	 */
	private LoadDataView loadDataView;

	/**
	 * 选择tab
	 * 
	 * @param position
	 */
	private void selectTab(int position) {
		// Only the button for position gets its pressed background and white text; the other two
		// get the normal background and the title-button colour. Position 0 is messages, 1 friends
		// and 2 discover. The menu icon is hidden only on the discover tab, and any other position
		// changes nothing.
		switch (position) {
		case 0:
			messageButton.setBackgroundResource(R.drawable.icon_leyou_mess_pressing);
			friendButton.setBackgroundResource(R.drawable.icon_leyou_ly_normal);
			findButton.setBackgroundResource(R.drawable.icon_leyou_find_normal);
			messageButton.setTextColor(getResources().getColor(R.color.white));
			friendButton.setTextColor(getResources().getColor(R.color.title_button_right));
			findButton.setTextColor(getResources().getColor(R.color.title_button_right));
			menuButton.setVisibility(View.VISIBLE);
			break;
		case 1:
			messageButton.setBackgroundResource(R.drawable.icon_leyou_mess_normal);
			friendButton.setBackgroundResource(R.drawable.icon_leyou_ly_pressing);
			findButton.setBackgroundResource(R.drawable.icon_leyou_find_normal);
			messageButton.setTextColor(getResources().getColor(R.color.title_button_right));
			friendButton.setTextColor(getResources().getColor(R.color.white));
			findButton.setTextColor(getResources().getColor(R.color.title_button_right));
			menuButton.setVisibility(View.VISIBLE);
			break;
		case 2:
			messageButton.setBackgroundResource(R.drawable.icon_leyou_mess_normal);
			friendButton.setBackgroundResource(R.drawable.icon_leyou_ly_normal);
			findButton.setBackgroundResource(R.drawable.icon_leyou_find_pressing);
			messageButton.setTextColor(getResources().getColor(R.color.title_button_right));
			friendButton.setTextColor(getResources().getColor(R.color.title_button_right));
			findButton.setTextColor(getResources().getColor(R.color.white));
			menuButton.setVisibility(View.INVISIBLE);
			break;

		default:
			break;
		}
	}

	public void showLoadSuccess() {
		// Closing with Success reveals the pager that onCreate registered through
		// setLoadSucessView.
		loadDataView.closed(LoadDataView.LoadResponse.Success);
	}
	public void refreshFriends(int readCount){
		// Needs the friends page to have been created by the adapter first, because this goes
		// through the stored field.
		myFriendFragment.setBackgroundVisible(readCount);
	}

	/****************************************************
	 * 注册接收广播
	 **************************************************************************/
	public ConnectAccountReceiver receiver;

	/******************************************************
	 * 连接账户广播接收类
	 *****************************************************************************/
	class ConnectAccountReceiver extends android.content.BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the account-switch action triggers a rebuild; the friend-update action
			// registered in registerReceivers reaches this method but takes no branch here.
			if ("com.zalnetia.weile.ConnectAccountSwitchLink".equals(intent.getAction())) {
				// The old fragments are removed in one transaction that is executed at once, which
				// clears them from the FragmentManager. The new adapter's getItem then builds
				// fresh fragments instead of finding the old ones. commitAllowingStateLoss lets
				// this run even after the activity state would have been saved.
				viewPager.removeAllViews();
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				for (Fragment f : new Fragment[] { messageFragment, myFriendFragment, findFragment }) {
					if (f != null) {
						ft.remove(f);
					}
				}
				ft.commitAllowingStateLoss();
				fm.executePendingTransactions();
				viewPager.setAdapter(new FriendCirclePagerAdapter(fm));
				// A new adapter starts at page 0, so the tab styling and the current item are
				// reset to match it.
				selectTab(0);
				viewPager.setCurrentItem(0);
			}
		}
	}
	/**
	 * Registers on this activity for both the account-switch and the friend-update actions; it
	 * must be paired with unregisterReceivers, which onDestroy calls.
	 */
	public void registerReceivers() {
		receiver = new ConnectAccountReceiver();
		IntentFilter filter = new IntentFilter("com.zalnetia.weile.ConnectAccountSwitchLink");
		filter.addAction("com.zalnetia.weile.Update_Friend");
		this.registerReceiver(receiver, filter);
	}

	public void unregisterReceivers() {
		// Exceptions from unregistering are caught and printed, so onDestroy still reaches
		// super.onDestroy.
		try {
			if (receiver != null) {
				unregisterReceiver(receiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceivers();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Each tab button styles its tab directly and then moves the pager; onPageSelected then
		// calls selectTab again with the same index.
		switch (v.getId()) {
		case R.id.btn_friend:
			selectTab(1);
			viewPager.setCurrentItem(1);
			break;
		case R.id.btn_message:
			selectTab(0);
			viewPager.setCurrentItem(0);
			break;
		case R.id.btn_find:
			selectTab(2);
			viewPager.setCurrentItem(2);
			break;

		default:
			break;
		}
	}

	/**
	 * Does not call super, so neither the view hierarchy nor the fragment manager state is written
	 * into the bundle.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// 不保存状态
	}

	/**
	 * Builds the three pages on demand; the titles array fixes the page count at three and
	 * supplies each page's title by position.
	 */
	class FriendCirclePagerAdapter extends FragmentPagerAdapter {

		public FriendCirclePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		String titles[] = new String[] { "消息", "乐友", "发现" };

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Fragment getItem(int position) {
			// Each call creates a new fragment and overwrites the matching field, so the field
			// points at the page created most recently; a position outside 0 to 2 returns null.
			BaseStateFragment fragment = null;
			switch (position) {
			case 0:
				messageFragment = new FriendCircle_Message_Fragment(FriendCircleTabBaseActivity.this);
				fragment = messageFragment;
				break;
			case 1:
				myFriendFragment = new FriendCircle_MyFriend_Fragment(FriendCircleTabBaseActivity.this);
				fragment = myFriendFragment;
				break;
			case 2:
				findFragment = new FriendCircleFindFragment(FriendCircleTabBaseActivity.this);
				fragment = findFragment;
				break;
			default:
				break;
			}
			return fragment;
		}
		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_circle_main);
		loadDataView = (LoadDataView) findViewById(R.id.loadDataView);
		friendButton = (Button) findViewById(R.id.btn_friend);
		messageButton = (Button) findViewById(R.id.btn_message);
		findButton = (Button) findViewById(R.id.btn_find);
		menuButton = (ImageView) findViewById(R.id.btn_menu);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		// The pager is the content shown once loading succeeds; until then the load view is
		// displayed.
		loadDataView.setLoadSucessView(viewPager);
		loadDataView.show();
		viewPager.setAdapter(new FriendCirclePagerAdapter(getSupportFragmentManager()));

		friendButton.setOnClickListener(this);
		messageButton.setOnClickListener(this);
		findButton.setOnClickListener(this);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int index) {
				selectTab(index);
			}
		});

		// The overlay is closed here only for a logged-in user; otherwise it stays shown.
		if (LoginUtil.hasLogin()) {
			showLoadSuccess();
		}
		registerReceivers();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		if(viewPager==null){
		viewPager.setAdapter(new FriendCirclePagerAdapter(getSupportFragmentManager()));
		selectTab(0);
		viewPager.setCurrentItem(0);
		}
		super.onResume();
	}
}
