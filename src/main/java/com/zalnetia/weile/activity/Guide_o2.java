/*
 * Runs a timed intro animation for one guide page. startAnim hides the animated views, then queues
 * delayed messages to a Handler that fades in a background and a text block, drops a brand label
 * from above, and starts the entry animations of four images. Each image's entry animation reports
 * its end back to the same Handler, which then starts a second stage: a frame animation, a freshly
 * loaded XML animation, or just staying visible. onCreateView must run first so the views and
 * animations exist, and every message is ignored unless the host activity's getIndex() returns 1.
 */
package com.zalnetia.weile.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.utils.system.ScreenUtil;

public class Guide_o2 extends Fragment {

	/**
	 * Message codes for the Handler. The codes ending in _alpha start each image's entry
	 * animation, the _move codes and Bg_show run its second stage, and background_show and tv_anim
	 * drive the background, text and brand steps; the values only have to differ from one another.
	 */
	private final int Girl_alpha = 503;
	private final int Gift_alpha = 504;
	private final int Time_alpha = 505;
	private final int Bg_alpha = 506;
	private final int Girl_move = 607;
	private final int Gift_move = 608;
	private final int Time_move = 609;
	private final int Bg_show = 610;
	private final int background_show = 611;
	private final int tv_anim = 612;



	private FrameLayout fl_main;

	private ImageView iv_girl;
	private ImageView iv_gift;
	private ImageView iv_time;
	private ImageView iv_bg;
	private ImageView iv_background;
	private LinearLayout ll_text;
	private TextView tv_brand;

	/**
	 * Used to load animations and screen sizes and to run the page check in the handler; it stays
	 * null until the constructor or onCreateView sets it.
	 */
	private Context ctx;

	/**
	 * Built once per onCreateView in initAnim and reused by every startAnim run; their listeners
	 * feed the second stage back into the handler.
	 */
	private Animation mAlphaAnim_girl;
	private Animation gifAnim;
	private Animation timeAnim;
	private Animation bgAnim;
	private Animation textAnim;
	private Animation brandAnim;
	private AlphaAnimation mAlphaAnim_bg;

	private View view;

	public Guide_o2() {

	}

	/**
	 * ctx must be an AnimalGuideActivity, because the layout helpers use it and the handler casts
	 * it. With the no-arg constructor, onCreateView takes it from the host activity.
	 */
	public Guide_o2(Context ctx) {
		this.ctx = ctx;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		if (ctx == null) {
			ctx = getActivity();
		}
		// view must be assigned before initLayout reads it, and views and animations exist only
		// after this runs.
		view = inflater.inflate(R.layout.guide_02, null);
		initLayout();
		initAnim();
		return view;
	}

	/**
	 * 初始化动画
	 */
	@SuppressLint("NewApi")
	private void initAnim() {

		// Background fades from fully transparent to opaque over 1500 ms; since it starts 200 ms
		// into startAnim, it ends at about 1700 ms.
		mAlphaAnim_bg = new AlphaAnimation(0, 1);
		mAlphaAnim_bg.setDuration(1500);


		// The girl's entry animation; when it ends, the handler swaps in a frame animation through
		// Girl_move.
		mAlphaAnim_girl = AnimationUtils.loadAnimation(ctx, R.anim.guide_01_girl_move);
		mAlphaAnim_girl.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				iv_girl.clearAnimation();
				handler.sendEmptyMessage(Girl_move);
			}
		});


		// Gift and time load the same animation resource into separate instances, because an
		// Animation holds a single listener and each must send its own message when it ends.
		gifAnim = AnimationUtils.loadAnimation(ctx, R.anim.guide_02_image);
		gifAnim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Clears the finished entry animation so Gift_move starts the next one on a view
				// with nothing attached.
				iv_gift.clearAnimation();
				handler.sendEmptyMessage(Gift_move);
			}
		});


		timeAnim = AnimationUtils.loadAnimation(ctx, R.anim.guide_02_image);
		timeAnim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				iv_time.clearAnimation();
				handler.sendEmptyMessage(Time_move);
			}
		});
		// Entry animation for iv_bg; its end only sends Bg_show, so no further motion follows.
		bgAnim = AnimationUtils.loadAnimation(ctx, R.anim.guide_02_bg);
		bgAnim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				iv_bg.clearAnimation();
				handler.sendEmptyMessage(Bg_show);
			}
		});



		textAnim = AnimationUtils.loadAnimation(ctx, R.anim.guide_01_text);
		
		// Brand label slides from 200 pixels above its layout position down to it in 500 ms,
		// speeding up as it goes; the end delta is 0, so clearing it on end leaves the label in
		// place.
		brandAnim = new TranslateAnimation(0f, 0f, -200f, 0f);
		brandAnim.setDuration(500);
		brandAnim.setInterpolator(new AccelerateInterpolator());
		brandAnim.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				tv_brand.clearAnimation();
				
			}
		});
		
	}

	/**
	 * 初始化控件
	 */
	private void initLayout() {
		iv_girl = (ImageView) view.findViewById(R.id.iv_girl);
		iv_gift = (ImageView) view.findViewById(R.id.iv_gift);
		iv_time = (ImageView) view.findViewById(R.id.iv_time);
		iv_bg= (ImageView) view.findViewById(R.id.iv_bg);
		ll_text = (LinearLayout) view.findViewById(R.id.ll_text);
		iv_background= (ImageView) view.findViewById(R.id.iv_background);
		
		tv_brand = (TextView) view.findViewById(R.id.tv_brand);
		

		fl_main = (FrameLayout) view.findViewById(R.id.fl_main);
		int screenWidth = ScreenUtil.getScreenWidth(ctx);// 获取屏幕宽度
		int screenHeight = ScreenUtil.getScreenHeight(ctx);// 获取屏幕高度

		// Centres fl_main at two fifths of screen height: with a 1920 px screen and a 600 px
		// height from ScreenUtil.getHeight, 1920 / 5 * 2 = 768 and 768 - 300 = 468. Integer
		// division drops remainders, so a 1924 px screen also gives 768.
		ScreenUtil.setLayoutY(fl_main, (screenHeight / 5) * 2
				- (ScreenUtil.getHeight(fl_main) / 2), RelativeLayout.CENTER_HORIZONTAL);

		// Puts the brand label above fl_main's top by the pixel amount ScreenUtil.dip2px returns
		// for 40.
		ScreenUtil.setLayoutY(tv_brand, (screenHeight / 5) * 2
				- (ScreenUtil.getHeight(fl_main) / 2) - ScreenUtil.dip2px(40), RelativeLayout.CENTER_HORIZONTAL);

	}
	
	
	/**
	 * 开启动画
	 */
	public void startAnim() {
		// Resetting first hides the animated views and cancels running animations, so each run
		// starts from the same blank state.
		clearAnima();
		// Timeline from this call: background and text at 200 ms, brand at 300 ms, iv_bg at 1300
		// ms, then girl, gift and time together at 1400 ms. Each delay counts from this call, not
		// from the previous message.
		handler.sendEmptyMessageDelayed(tv_anim, 300);
		handler.sendEmptyMessageDelayed(background_show, 200);
		handler.sendEmptyMessageDelayed(Girl_alpha, 1400);
		handler.sendEmptyMessageDelayed(Gift_alpha, 1400);
		handler.sendEmptyMessageDelayed(Time_alpha, 1400);
		handler.sendEmptyMessageDelayed(Bg_alpha, 1300);
	}

	/**
	 * 清除动画
	 */
	public void clearAnima() {
		// Every view comes from the same initLayout call, so checking ll_text alone tells whether
		// onCreateView has run; before that, nothing happens here.
		if (ll_text != null) {
			ll_text.clearAnimation();
			iv_girl.clearAnimation();
			iv_gift.clearAnimation();
			iv_time.clearAnimation();
			iv_bg.clearAnimation();
			iv_background.clearAnimation();
			tv_brand.clearAnimation();


			// INVISIBLE rather than GONE keeps each view's space in the layout, so positions stay
			// fixed while the views are hidden.
			iv_girl.setVisibility(View.INVISIBLE);
			iv_gift.setVisibility(View.INVISIBLE);
			iv_time.setVisibility(View.INVISIBLE);
			iv_bg.setVisibility(View.INVISIBLE);
			ll_text.setVisibility(View.INVISIBLE);
			iv_background.setVisibility(View.INVISIBLE);
			tv_brand.setVisibility(View.INVISIBLE);

		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message is dropped unless the host's getIndex() returns 1, so a queued
			// sequence does nothing while it returns any other value.
			if(((AnimalGuideActivity) ctx).getIndex()==1) {
				super.handleMessage(msg);
				switch (msg.what) {
					case Girl_alpha:
						iv_girl.setVisibility(View.VISIBLE);
						iv_girl.startAnimation(mAlphaAnim_girl);
						break;
				case Gift_alpha:
					iv_gift.setVisibility(View.VISIBLE);
					iv_gift.startAnimation(gifAnim);
					break;
				case Time_alpha:
					iv_time.setVisibility(View.VISIBLE);
					iv_time.startAnimation(timeAnim);
					break;
				case Bg_alpha:
					iv_bg.setVisibility(View.VISIBLE);
					iv_bg.startAnimation(bgAnim);
					break;
					// Second stage for the girl: getDrawable() is cast to AnimationDrawable, so
					// the drawable resource must be an animation-list, and it can only start after
					// setImageResource has installed it.
					case Girl_move:
						iv_girl.setVisibility(View.VISIBLE);
						iv_girl.setImageResource(R.drawable.guide_02_girl);
						AnimationDrawable ad1 = (AnimationDrawable) iv_girl.getDrawable();
						ad1.start();
						break;
					case Gift_move:
						iv_gift.setVisibility(View.VISIBLE);
						// A fresh animation is loaded for each message and gets no listener, so
						// its end sends nothing and the gift's chain stops here.
						Animation gifAnima = AnimationUtils.loadAnimation(ctx,
								R.anim.guide_02_gift);
						iv_gift.startAnimation(gifAnima);

						break;
					case Time_move:
						iv_time.setVisibility(View.VISIBLE);
						Animation timeAnima = AnimationUtils.loadAnimation(ctx,
								R.anim.guide_02_time);
						iv_time.startAnimation(timeAnima);
						break;
				// iv_bg was made visible by Bg_alpha; this step only keeps it visible after its
				// animation was cleared.
				case Bg_show:
					iv_bg.setVisibility(View.VISIBLE);
					break;
					// Background fade and text block start together at 200 ms; textAnim has no
					// listener, so nothing follows it.
					case background_show:
						iv_background.setVisibility(View.VISIBLE);
						iv_background.startAnimation(mAlphaAnim_bg);
						ll_text.setVisibility(View.VISIBLE);
						ll_text.startAnimation(textAnim);
						break;
					case tv_anim:
						tv_brand.setVisibility(View.VISIBLE);
						tv_brand.startAnimation(brandAnim);
						break;
					default:
						break;
				}

			}
		}
	};

}
