/*
 * Runs a timed intro for a guide page with a cloud and a girl image. startAnim hides the views and
 * queues delayed Handler messages for the background fade, the brand drop, the cloud with its text
 * block, and the girl. The end of the cloud's fade-in schedules its drift animation, and the end
 * of the girl's entry animation switches her to a frame animation. Messages act only while the
 * host activity's getIndex() returns 2, and onCreateView must have run so the views and animations
 * exist.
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

public class Guide_o3 extends Fragment {
	/**
	 * Handler message codes; each value only has to differ from the others in this class.
	 */
	private final int Cloud_alpha = 401;
	private final int Cloud_move = 402;
	private final int Girl_alpha = 403;
	private final int Girl_move = 404;
	private final int background_show = 405;
	private final int tv_anim = 406;



	private FrameLayout fl_main;

	private ImageView iv_cloud;
	private ImageView iv_girl;
	private ImageView iv_background;
	private LinearLayout ll_text;
	private TextView tv_brand;

	/**
	 * Set by the one-argument constructor or else taken from getActivity() in onCreateView; the
	 * handler casts it to AnimalGuideActivity on every message.
	 */
	private Context ctx;

	private AlphaAnimation mAlphaAnim_cloud;
	private Animation mAlphaAnim_girl;
	private Animation textAnim;
	private Animation brandAnim;
	private AlphaAnimation mAlphaAnim_bg;

	private View view;

	public Guide_o3() {

	}

	/**
	 * Keeps the given context, which onCreateView then leaves as it is instead of taking the host
	 * activity.
	 */
	public Guide_o3(Context ctx) {
		this.ctx = ctx;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		if (ctx == null) {
			ctx = getActivity();
		}
		// view must be set before initLayout reads it; the animations are built afterwards, once
		// per view creation.
		view = inflater.inflate(R.layout.guide_01, null);
		initLayout();
		initAnim();
		return view;
	}

	/**
	 * 初始化动画
	 */
	@SuppressLint("NewApi")
	private void initAnim() {

		mAlphaAnim_bg = new AlphaAnimation(0, 1);
		mAlphaAnim_bg.setDuration(1500);
		
		
		// Cloud fades from transparent to opaque in 800 ms. Started at 1200 ms it ends near 2000
		// ms, so the drift begins near 2400 ms.
		mAlphaAnim_cloud = new AlphaAnimation(0, 1);
		mAlphaAnim_cloud.setDuration(800);

		mAlphaAnim_cloud.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				iv_cloud.clearAnimation();
				// The cloud starts moving 400 ms after its fade-in ends.
				handler.sendEmptyMessageDelayed(Cloud_move, 400);
			}
		});

		// Girl entry animation, started at 1400 ms; on end, Girl_move replaces the image with a
		// frame animation.
		mAlphaAnim_girl = AnimationUtils.loadAnimation(ctx,
				R.anim.guide_01_girl_move);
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
		
		
		textAnim = AnimationUtils.loadAnimation(ctx, R.anim.guide_01_text);

		// Brand label drops 200 pixels onto its layout position in 500 ms, accelerating. The final
		// offset is 0, so clearing the animation on end does not move the label.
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
		iv_cloud = (ImageView) view.findViewById(R.id.iv_cloud);
		iv_background = (ImageView) view.findViewById(R.id.iv_background);
		ll_text = (LinearLayout) view.findViewById(R.id.ll_text);
		tv_brand = (TextView) view.findViewById(R.id.tv_brand);

		fl_main = (FrameLayout) view.findViewById(R.id.fl_main);
		int screenHeight = ScreenUtil.getScreenHeight(ctx);// 获取屏幕高度

		// Centres fl_main at two fifths of screen height: with a 1920 px screen and a 600 px
		// height from ScreenUtil.getHeight, this gives 768 - 300 = 468.
		ScreenUtil.setLayoutY(fl_main, (screenHeight / 5) * 2
				- (ScreenUtil.getHeight(fl_main) / 2), RelativeLayout.CENTER_HORIZONTAL);

		// Brand label sits above fl_main's top by the pixel amount ScreenUtil.dip2px returns for
		// 40.
		ScreenUtil.setLayoutY(tv_brand, (screenHeight / 5) * 2
				- (ScreenUtil.getHeight(fl_main) / 2)- ScreenUtil.dip2px(40), RelativeLayout.CENTER_HORIZONTAL);


	}

	/**
	 * 开启动画
	 */
	public void startAnim() {
		// Timeline from this call: background at 200 ms, brand at 300 ms, cloud and text at 1200
		// ms, girl at 1400 ms.
		clearAnima();
		handler.sendEmptyMessageDelayed(tv_anim, 300);
		handler.sendEmptyMessageDelayed(background_show, 200);
		handler.sendEmptyMessageDelayed(Cloud_alpha, 1200);
		handler.sendEmptyMessageDelayed(Girl_alpha, 1400);
	}

	/**
	 * 清除动画
	 */
	public void clearAnima() {
		// Each view is checked on its own, so before onCreateView, while all are still null, this
		// does nothing.
		if (iv_cloud != null) {
			iv_cloud.setVisibility(View.INVISIBLE);
			iv_cloud.clearAnimation();
		}
		if (iv_girl != null) {
			iv_girl.setVisibility(View.INVISIBLE);
			iv_girl.clearAnimation();
		}

		if(iv_background!=null){
			iv_background.setVisibility(View.INVISIBLE);
			iv_background.clearAnimation();
		}

		if (ll_text != null) {
			ll_text.setVisibility(View.INVISIBLE);
			ll_text.clearAnimation();
		}
		if(tv_brand!=null){
			tv_brand.clearAnimation();
			tv_brand.setVisibility(View.INVISIBLE);
		}


	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any message is dropped unless the host's getIndex() returns 2, so queued steps have
			// no effect while it returns another value.
			if(((AnimalGuideActivity) ctx).getIndex()==2) {
				switch (msg.what) {
					// The text block appears with the cloud fade at 1200 ms rather than with the
					// background.
					case Cloud_alpha:
						iv_cloud.setVisibility(View.VISIBLE);
						iv_cloud.startAnimation(mAlphaAnim_cloud);
						ll_text.setVisibility(View.VISIBLE);
						ll_text.startAnimation(textAnim);
						break;
					case Cloud_move:
						iv_cloud.setVisibility(View.VISIBLE);
						// A fresh drift animation with no listener, so the cloud's sequence ends
						// with it.
						Animation animation = AnimationUtils.loadAnimation(ctx,
								R.anim.guide_01_cloud);
						iv_cloud.startAnimation(animation);
						break;
					case Girl_alpha:

						iv_girl.setVisibility(View.VISIBLE);
						iv_girl.startAnimation(mAlphaAnim_girl);
						break;
					case Girl_move:
						iv_girl.setVisibility(View.VISIBLE);
						// getDrawable() is cast to AnimationDrawable, so this resource must be an
						// animation-list; it can only start after setImageResource has installed
						// it.
						iv_girl.setImageResource(R.drawable.guide_01_girl);
						AnimationDrawable ad1 = (AnimationDrawable) iv_girl.getDrawable();
						ad1.start();
						break;
					// Background fade only; it has no listener and starts nothing else.
					case background_show:
						iv_background.setVisibility(View.VISIBLE);
						iv_background.startAnimation(mAlphaAnim_bg);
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
