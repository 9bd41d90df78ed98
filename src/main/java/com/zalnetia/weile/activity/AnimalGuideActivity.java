/*
 * Runs the first-start guide: four guide fragments in a ViewPager with a dot indicator placed near
 * the bottom of the screen. Reaching the last page ends the guide. It starts IMService when the
 * user is logged in and loads the cached city. With a city it opens the main tab page, finishes
 * and stores "IsShowAnima" as true; with a blank city id or name it opens city selection instead.
 */
package com.zalnetia.weile.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.zalnetia.weile.R;
import com.zalnetia.weile.im.IMService;
import com.zalnetia.weile.utils.CommonStringUtils;
import com.zalnetia.weile.utils.LoginUtil;
import com.zalnetia.weile.utils.PageTool;
import com.zalnetia.weile.utils.UserCityCacher;
import com.zalnetia.weile.utils.system.ScreenUtil;
import com.zalnetia.weile.utils.system.SharePrefs;
import com.zalnetia.weile.view.CustomIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页
 */
public class AnimalGuideActivity extends FragmentActivity {

	/**
	 * Used both as the pager's page count and to detect the last page, so it must equal the number
	 * of fragments added in initViews.
	 */
	private final int pageCount = 4; // 页面个数
	private int currentPage = 0; // 当前页
	private List<Fragment> fragments;
	private CustomIndicator indicator; // 页面指示
	private ViewPager viewPager;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.anima_guide);
		context = this;
		initViews();
		initPager();
	}

	private void initViews() {
		fragments = new ArrayList<Fragment>();
		fragments.add(new Guide01Fragment());
		fragments.add(new Guide02Fragment());
		fragments.add(new Guide03Fragment());
		// The last guide fragment gets this activity; getIndex lets the fragments check which page
		// is showing.
		fragments.add(new Guide04Fragment(this));
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		this.indicator = (CustomIndicator) findViewById(R.id.indicator);
		// The indicator shows one dot fewer than there are pages, so with 4 pages it has 3 dots,
		// for pages 0 to 2.
		indicator.setCount(pageCount - 1);
		// Integer division comes first, so a 1925 px screen gives 1925 / 10 * 9 = 1728 px.
		ScreenUtil.setLayoutY2(indicator,
				ScreenUtil.getScreenHeight(context) / 10 * 9,
				14);

	}

	private void initPager() {
		viewPager.setAdapter(new FragmentPagerAdapter(
				getSupportFragmentManager()) {

			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}

			@Override
			public int getCount() {
				return pageCount;
			}

		});
		viewPager.setOnPageChangeListener(new PageChangeListener());
		viewPager.setCurrentItem(0);
	}

	/** 当前页序号，引导页片段据此判断自己是否在显示 */
	public int getIndex() {
		return currentPage;
	}

	class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int pageIndex) {
			// Stored before the branches so getIndex reports the new page even when this call
			// leaves the guide.
			currentPage = pageIndex;
			if (pageIndex == pageCount - 1) {
				if(LoginUtil.hasLogin()){
					Intent intent = new Intent(AnimalGuideActivity.this, IMService.class);
					startService(intent);
				}
				
				UserCityCacher.getCityCacher().initFromSp(
						getApplicationContext());// 初始化城市名基本信息
				String cityId = UserCityCacher.getCityCacher().getCityId();
				String cityName = UserCityCacher.getCityCacher().getCityName();
				if (CommonStringUtils.isBlank(cityId)
						|| CommonStringUtils.isBlank(cityName)) {
					// On this path the guide is not finished and "IsShowAnima" is not written, so
					// the guide can show again.
					PageTool.gotoCitySelectPage(AnimalGuideActivity.this);
				} else {
					PageTool.gotoMainTabPage(AnimalGuideActivity.this, false, null);
					finish();
					overridePendingTransition(R.anim.logoactivity_enter,
							R.anim.logoactivity_exit);
					// The flag is written only after the main page has been opened and this screen
					// finished.
					SharePrefs.set(AnimalGuideActivity.this, "IsShowAnima", true);
				}
			} else if (pageIndex == 3) {
				indicator.setCurrentPosition(2);
			} else {
				// Pages 0 to 2 map one-to-one onto the indicator's dots.
				indicator.setCurrentPosition(pageIndex);
			}
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	}

}
