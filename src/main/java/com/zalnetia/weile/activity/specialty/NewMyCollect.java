/*
 * Hosts three CollectFragment pages in a ViewPager and keeps three RadioButtons in step with it.
 * Checking a button moves the pager, and swiping the pager checks the matching button. Both paths
 * recolor the buttons so the current one uses oldtitle_bg and the other two use gray. findViews
 * must fill the view fields before setupListeners wires them, and onCreate calls them in that
 * order.
 */
package com.zalnetia.weile.activity.specialty;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;

import com.zalnetia.weile.R;
import com.zalnetia.weile.fragment.BaseFragmentActivity;

import java.util.ArrayList;

/**
 * 我的收藏。
 */
public class NewMyCollect extends BaseFragmentActivity implements CompoundButton.OnCheckedChangeListener {

	private ImageButton backButton;
	private ViewPager viewPager;
	private ArrayList<CollectFragment> fragments;

	private RadioButton leShopRadio;
	private RadioButton specialRadio;
	private RadioButton myCollectRadio;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTranslucentStatus(true);
		setContentView(R.layout.new_my_collect);
		findViews();
		setupListeners();
	}

	private void setupListeners() {
		backButton = (ImageButton) findViewById(R.id.back_button);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		leShopRadio.setOnCheckedChangeListener(this);
		specialRadio.setOnCheckedChangeListener(this);
		myCollectRadio.setOnCheckedChangeListener(this);
		// Page order fixes the button mapping: index 0 (le shop) gets type 4, index 1 (special)
		// gets type 2, and index 2 (my collect) gets type 3.
		fragments = new ArrayList<CollectFragment>();
		fragments.add(new CollectFragment(this, 4));
		fragments.add(new CollectFragment(this, 2));
		fragments.add(new CollectFragment(this, 3));
		// A limit of 3 is more than the two neighbours any page can have, so all three fragments
		// stay attached and are not rebuilt while swiping.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public int getCount() {
				// The adapter reads this list, so fragments must be filled before setAdapter.
				return fragments.size();
			}

			@Override
			public Fragment getItem(int pos) {
				return fragments.get(pos);
			}
		});
		// Colors the first tab as current at start-up. No setChecked call is made here, so its
		// checked state is whatever the layout gives.
		leShopRadio.setTextColor(getResources().getColor(R.color.oldtitle_bg));
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					// When the button was not yet checked, setChecked(true) also fires
					// onCheckedChanged. That applies the same colors and asks for the page already
					// shown, so a swipe ends with one consistent tab state.
					leShopRadio.setChecked(true);
					leShopRadio.setTextColor(getResources().getColor(R.color.oldtitle_bg));
					specialRadio.setTextColor(getResources().getColor(R.color.gray));
					myCollectRadio.setTextColor(getResources().getColor(R.color.gray));
					viewPager.setCurrentItem(0);
					break;

				case 1:
					specialRadio.setChecked(true);
					specialRadio.setTextColor(getResources().getColor(R.color.oldtitle_bg));
					leShopRadio.setTextColor(getResources().getColor(R.color.gray));
					myCollectRadio.setTextColor(getResources().getColor(R.color.gray));
					viewPager.setCurrentItem(1);
					break;

				case 2:
					myCollectRadio.setChecked(true);
					myCollectRadio.setTextColor(getResources().getColor(R.color.oldtitle_bg));
					leShopRadio.setTextColor(getResources().getColor(R.color.gray));
					specialRadio.setTextColor(getResources().getColor(R.color.gray));
					viewPager.setCurrentItem(2);
					break;
				}
                // Runs for every selected page, passing true only for index 0.
                setFirstPageSelected(position==0);
			}
		});
	}

	private void findViews() {
		viewPager = (ViewPager) findViewById(R.id.my_collect_viewpager);
		leShopRadio = (RadioButton) findViewById(R.id.radio_le_shop);
		specialRadio = (RadioButton) findViewById(R.id.radio_special);
		myCollectRadio = (RadioButton) findViewById(R.id.radio_my_collect);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Calls with isChecked false, from the button being left, are ignored, so only the newly
		// checked button recolors and moves the pager.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.radio_le_shop:
				leShopRadio.setTextColor(getResources().getColor(R.color.oldtitle_bg));
				specialRadio.setTextColor(getResources().getColor(R.color.gray));
				myCollectRadio.setTextColor(getResources().getColor(R.color.gray));
				viewPager.setCurrentItem(0);
				break;
			case R.id.radio_special:
				specialRadio.setTextColor(getResources().getColor(R.color.oldtitle_bg));
				leShopRadio.setTextColor(getResources().getColor(R.color.gray));
				myCollectRadio.setTextColor(getResources().getColor(R.color.gray));
				viewPager.setCurrentItem(1);
				break;
			case R.id.radio_my_collect:
				myCollectRadio.setTextColor(getResources().getColor(R.color.oldtitle_bg));
				leShopRadio.setTextColor(getResources().getColor(R.color.gray));
				specialRadio.setTextColor(getResources().getColor(R.color.gray));
				viewPager.setCurrentItem(2);
				break;
			}
		}
	}
}
