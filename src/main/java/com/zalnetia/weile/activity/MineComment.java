/*
 * Shows the member's reviews on a three-page ViewPager (shop reviews, product reviews and news
 * reviews), kept in step with three radio buttons in both directions. Swiping sets the matching
 * radio button, and checking a radio button recolours the labels and moves the pager. The screen
 * adds itself to the application's activity manager on create and removes itself on destroy, and
 * it saves user info when the user leaves.
 */
package com.zalnetia.weile.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.FragmentListAdapter;
import com.zalnetia.weile.application.WeiLeApplication;
import com.zalnetia.weile.fragment.BaseFragmentActivity;
import com.zalnetia.weile.fragment.CommentFragment;
import com.zalnetia.weile.fragment.LeShopCommentFragment;
import com.zalnetia.weile.utils.UserInfoManager;

import java.util.ArrayList;

/**
 * 我的点评页面
 */
public class MineComment extends BaseFragmentActivity implements
		CompoundButton.OnCheckedChangeListener {
	private ViewPager viewPager;
	private ArrayList<Fragment> fragments;
	private RadioButton shopRadio;
	private RadioButton goodRadio;
	private RadioButton newsRadio;

	private ImageButton backButton;

	private void initViews() {
		fragments = new ArrayList<Fragment>();
		// The order of the fragments must match the pager indices 0 to 2 used by onPageSelected
		// and onCheckedChanged.
		fragments.add(new LeShopCommentFragment(this));
		fragments.add(new CommentFragment(this));
		fragments.add(new MineNewsCommentFragment());
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		// A limit of 3 keeps all three fragments alive while switching, so they are not recreated.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setAdapter(new FragmentListAdapter(
				getSupportFragmentManager(), fragments));
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				switch (index) {
				case 0:
					shopRadio.setChecked(true);
					break;
				case 1:
					goodRadio.setChecked(true);
					break;
				case 2:
					newsRadio.setChecked(true);
					break;
				}

				// Swipe-back is enabled only on the first page.
				if (index == 0) {
					setFirstPageSelected(true);
				} else {
					setFirstPageSelected(false);
				}

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		shopRadio = (RadioButton) findViewById(R.id.mine_comment_shop);
		shopRadio.setOnCheckedChangeListener(this);
		goodRadio = (RadioButton) findViewById(R.id.mine_comment_good);
		goodRadio.setOnCheckedChangeListener(this);
		newsRadio = (RadioButton) findViewById(R.id.mine_comment_news);
		newsRadio.setOnCheckedChangeListener(this);
		// Checking the shop button at start calls onCheckedChanged, which colours it red and
		// selects page 0.
		shopRadio.setChecked(true);

		backButton = (ImageButton) findViewById(R.id.back_button);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MineComment.this.finish();
			}
		});

	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean ischecked) {
		if (ischecked) {
			switch (button.getId()) {
			case R.id.mine_comment_shop:
				shopRadio.setTextColor(getResources().getColor(R.color.red));
				goodRadio.setTextColor(getResources().getColor(R.color.black));
				newsRadio.setTextColor(getResources().getColor(R.color.black));
				viewPager.setCurrentItem(0);
				break;
			case R.id.mine_comment_good:
				shopRadio.setTextColor(getResources().getColor(R.color.black));
				goodRadio.setTextColor(getResources().getColor(R.color.red));
				newsRadio.setTextColor(getResources().getColor(R.color.black));
				viewPager.setCurrentItem(1);
				break;
			case R.id.mine_comment_news:
				shopRadio.setTextColor(getResources().getColor(R.color.black));
				goodRadio.setTextColor(getResources().getColor(R.color.black));
				newsRadio.setTextColor(getResources().getColor(R.color.red));
				viewPager.setCurrentItem(2);
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTranslucentStatus(true);

		setContentView(R.layout.mine_comment);
		((WeiLeApplication) getApplication()).activityManager.addActivity(this);
		initViews();
	}

	@Override
	protected void onDestroy() {
		((WeiLeApplication) getApplication()).activityManager.removeActivity(this);
		super.onDestroy();
	}

	@Override
	protected void onUserLeaveHint() {
		// Called when the user leaves this screen, for example with the home key.
		UserInfoManager.saveUserInfo();
		super.onUserLeaveHint();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// User info is also saved when the home key reaches this method.
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			UserInfoManager.saveUserInfo();
		}

		return super.onKeyDown(keyCode, event);
	}
}
