/*
 * Shows the guide images in a ViewPager that moves to the next page on its own, with buttons that
 * open registration and login. onCreate builds the views, and then initPages picks an image set
 * from the screen's height-to-width ratio, makes one ImageView per page and starts a Timer whose
 * ticks reach the Handler. The Handler moves currentPage forward and wraps it to zero. The
 * page-change listener writes the selected page back into currentPage and the indicator, so manual
 * swipes and timed moves share one counter. onDestroy cancels the timer and drops queued messages.
 */
package com.zalnetia.weile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.utils.BitmapUtil;
import com.zalnetia.weile.utils.system.ScreenUtil;
import com.zalnetia.weile.view.CustomIndicator;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 引导页
 */
public class GuideActivity extends BaseActivity {
	
	/**
	 * Number of guide pages: the adapter count, the loop in initPages and every modulo below use
	 * it, so each image array must hold at least this many entries.
	 */
	int pageCount = 3; 
	
	/**
	 * Chosen instead of imageIds when the rounded screen ratio is exactly 1.5 or 1.6.
	 */
	private int[] altImageIds = new int [] {R.drawable.guide_01_girl, R.drawable.guide_02_girl, R.drawable.guide_03_boy};
	private int[] imageIds = new int [] {R.drawable.guide_01_girl, R.drawable.guide_02_girl, R.drawable.guide_03_boy};
	
	private Button loginButton;
	private Button registButton;
	/** 对所有图片进行缓存 */
	private List<ImageView> imageViews = new ArrayList<ImageView>();
	/** ViewPager */
	private ViewPager viewPager;
	/** 自定义指示器 */
	private CustomIndicator indicator;
	
	/**
	 * Index of the page on screen, kept in 0..pageCount-1 by the handler's wrap and the listener's
	 * modulo.
	 */
	private int currentPage;
	
	private Timer timer;
	
	/**
	 * Created on the main thread. The timer task runs on the Timer's own thread, so it only
	 * posts here; currentPage is advanced and the page switched on the UI thread.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// With three pages the sequence runs 0, 1, 2, 0: at 2 the increment gives 3, which the
			// check resets to 0.
			currentPage++;
			if(currentPage >= pageCount) {
				currentPage = 0;
			}
			viewPager.setCurrentItem(currentPage);
			super.handleMessage(msg);
		}
		
	};
	
	private void initViews() {
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		indicator = (CustomIndicator) findViewById(R.id.indicator);
		registButton = (Button) findViewById(R.id.regist_btn);
		
		registButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GuideActivity.this,RegistActivity.class);
				startActivity(intent);
			}
		});
		
		loginButton = (Button) findViewById(R.id.login_btn);
		
		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GuideActivity.this,LoginActivity.class);
				startActivity(intent);
			}
		});
	}
	
	/** 按屏幕比例初始化引导图片并定时轮播 */
	private void initPages() {
		
		// Clearing first keeps the list at exactly pageCount views if this method runs again.
		imageViews.clear();
		double ratio;
		
		int[] imagesId;
		float w = ScreenUtil.getScreenWidth(this);
		float h = ScreenUtil.getScreenHeight(this);
		
		// Height over width, for example 1920/1080 = 1.7777...
		ratio = h/w;
		BigDecimal ratioBigDecimal = new BigDecimal(Double.toString(ratio));
		BigDecimal num = new BigDecimal("1");
		// Dividing by one at scale 3 with half-up rounding rounds the ratio to three decimals, so
		// 1.7777... becomes 1.778, while 960x640 gives exactly 1.5 and selects altImageIds.
		ratio = ratioBigDecimal.divide(num,3,BigDecimal.ROUND_HALF_UP).doubleValue();
		
		
		if(ratio == 1.5 || ratio == 1.6){
			imagesId = altImageIds;
		}else{
			imagesId = imageIds;
		}
		// Each switch branch loads imagesId[i], so every page gets the bitmap at its own index.
		for(int i = 0; i < pageCount; i++) {
			ImageView view = new ImageView(this);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,FrameLayout.LayoutParams.FILL_PARENT);
			view.setScaleType(ImageView.ScaleType.FIT_XY);
			view.setLayoutParams(params);
			
			switch (i) {
				case 0:
					view.setImageBitmap(BitmapUtil.getBitMapFromResources(this,imagesId[i]));
					break;
				case 1:
					view.setImageBitmap(BitmapUtil.getBitMapFromResources(this,imagesId[i]));
					
					break;
				case 2:
					view.setImageBitmap(BitmapUtil.getBitMapFromResources(this,imagesId[i]));
					break;
			}
			imageViews.add(view);
		}
		
		// The adapter reads from imageViews, so it is attached only after the list is filled.
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
		viewPager.setCurrentItem(currentPage);
		
		timer = new Timer();
		
		// The first tick comes after 5 seconds and then one every 6 seconds. The task only posts
		// an empty message.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				handler.sendEmptyMessage(0);
			}
		}, 5000,6000);
	}
	
	/**
	 * Set in onCreate to the latest instance and not cleared anywhere in this class.
	 */
	public static GuideActivity instance;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		instance = this;
		initViews();
		initPages();
	}
	
	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		// Drops messages the timer already posted, so the pager is not moved after destruction.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	/** 实现ViewPager的监听 */
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
					
		}

		@Override
		public void onPageSelected(int position) {
			// The index becomes the shared current page, so the next timer tick advances from the
			// page the user swiped to.
			currentPage = position % pageCount;
			indicator.setCurrentPosition(currentPage);
		}
		
	}
	
	PagerAdapter pagerAdapter = new PagerAdapter() {

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			// The same modulo as instantiateItem, so a page is removed using the same index it was
			// added under.
			position %= pageCount;
			container.removeView(imageViews.get(position));
		}

		@Override
		public int getCount() {
			return pageCount;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The key object is the page index as an Integer, not the view, and isViewFromObject
			// maps it back to the cached view.
			position %= pageCount;
			container.addView(imageViews.get(position));
			return position;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Unboxes the index returned by instantiateItem and compares by identity with the
			// cached view at that index.
			int position = (Integer) object;
			position %= pageCount;
			return view == imageViews.get(position);
		}
		
	};
}
