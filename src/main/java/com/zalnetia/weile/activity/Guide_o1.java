/*
 * Plays the timed entrance animation of one guide page inside a fragment. onCreateView inflates
 * the layout, binds and positions the views, builds the animations and calls startAnim. startAnim
 * hides every view and posts delayed messages to the handler. The handler makes each view visible
 * and starts its animation. The end listeners post further messages, so the background image's
 * fade leads to the boy's move, and the move's end swaps in a frame animation. All steps share the
 * view fields, and they run only while the host activity reports index 0.
 */
package com.zalnetia.weile.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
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
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.system.ScreenUtil;

/**
 * 引导页第一张图
 * 
 */
public class Guide_o1 extends Fragment {

	/**
	 * 父容器 - Activity
	 */
	private Context ctx;

	/**
	 * 实例化布局元素
	 */
	private View view;

	/**
	 * 储存当前场景动画-男孩移动
	 */
	private Animation boy_moveAnim;

	/**
	 * 储存当前场景动画-背景渐现
	 */
	private Animation bgAnim;

	/**
	 * 储存当前场景动画-滑入名言
	 */
	private Animation textAnim;

	/**
	 * 储存当前场景动画-滑入能量之光
	 */
	private Animation brandAnim;

	/**
	 * 男孩IMG
	 */
	private ImageView iv_boy;

	/**
	 * 背景IMG
	 */
	private ImageView iv_bg;

	/**
	 * 整体背景IMG
	 */
	private ImageView iv_background;

	/**
	 * 名言
	 */
	private LinearLayout ll_text;

	/**
	 * 能量之光
	 */
	private TextView tv_brand;

	/**
	 * 定义背景渐现效果
	 */
	private AlphaAnimation mAlphaAnim_bg;

	/**
	 * 背景渐现标识
	 */
	private final int background_alph = 0x65;

	/**
	 * 男孩移动标识
	 */
	private final int Boy_move = 0x66;

	/**
	 * 背景IMG渐现标识
	 */
	private final int Bg_alpha = 0x67;

	/**
	 * 男孩动画
	 */
	private final int Boy_anim = 0x68;

	/**
	 * 能量之光移动动画
	 */
	private final int tv_anim = 0x69;

	/**
	 * 主容器布局组件
	 */
	private FrameLayout fl_main;

	/**
	 * Keeps the given context for loading animations and for the handler's index check; the
	 * no-argument constructor leaves it null until onCreateView.
	 */
	public Guide_o1(Context ctx) {
		this.ctx = ctx;
	}

	public Guide_o1() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.guide_03, null);
		// A fragment built with the no-argument constructor reaches here with ctx null, so the
		// host activity is used instead.
		if (ctx == null) {
			ctx = getActivity();
		}
		// initLayout must come first, because the animation listeners and the handler use the view
		// fields it assigns.
		initLayout();
		initAnim();
		startAnim();
		return view;
	}

	/**
	 * 初始化动画
	 */
	private void initAnim() {

		// Fades the whole background from transparent to opaque over 1.5 seconds.
		mAlphaAnim_bg = new AlphaAnimation(0, 1);
		mAlphaAnim_bg.setDuration(1500);
		mAlphaAnim_bg.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// 清除boy图像当前图层动画
				iv_boy.setVisibility(View.INVISIBLE);
				// Hiding and stopping the boy when the fade starts means a restarted sequence
				// never shows him frozen mid-move from an earlier run.
				iv_boy.clearAnimation();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				iv_background.clearAnimation();

			}
		});

		// 设置男孩移动动画
		boy_moveAnim = AnimationUtils.loadAnimation(ctx, R.anim.guide_03_boy_move);
		boy_moveAnim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				LogUitl.SystemOut("监听男孩移动  ----- 开始");

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				LogUitl.SystemOut("监听男孩移动  ----- 结束");
				iv_boy.clearAnimation();
				// When the move ends, the still image is replaced by the boy's frame animation.
				handler.sendEmptyMessage(Boy_anim);
			}
		});

		// 背景图淡入动画
		bgAnim = AnimationUtils.loadAnimation(ctx, R.anim.guide_03_bg);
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
				// The boy starts moving half a second after the background image finishes fading
				// in.
				handler.sendEmptyMessageDelayed(Boy_move, 500);

			}
		});
		
		// 名言动画
		textAnim = AnimationUtils.loadAnimation(ctx, R.anim.guide_01_text);
		// 能量之光滑入动画
		brandAnim = new TranslateAnimation(0, 0, -200, 0);
		// Slides the brand text down from 200 pixels above its place to its laid-out position in
		// half a second, speeding up as it goes.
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
	 * 初始化布局组件
	 */
	private void initLayout() {
		iv_boy = (ImageView) view.findViewById(R.id.iv_boy);
		iv_bg = (ImageView) view.findViewById(R.id.iv_bg);
		ll_text = (LinearLayout) view.findViewById(R.id.ll_text);
		iv_background = (ImageView) view.findViewById(R.id.iv_background);
		tv_brand = (TextView) view.findViewById(R.id.tv_brand);
		fl_main = (FrameLayout) view.findViewById(R.id.fl_main);
		
		int sW = ScreenUtil.getScreenWidth(ctx);
		int sH = ScreenUtil.getScreenHeight(ctx);
		// Centres fl_main vertically on a point two fifths down the screen: with sH = 1000 and a
		// height of 200, y = 400 - 100 = 300. sH / 5 runs first as integer division, so sH = 1001
		// also gives 400.
		ScreenUtil.setLayoutY(fl_main, sH / 5 * 2
				- ScreenUtil.getHeight(fl_main) / 2, RelativeLayout.CENTER_HORIZONTAL);
		// The brand text goes 40 dp above the top that fl_main was given.
		ScreenUtil.setLayoutY(tv_brand, sH / 5 * 2
				- ScreenUtil.getHeight(fl_main) / 2-ScreenUtil.dip2px(40), RelativeLayout.CENTER_HORIZONTAL);
	}

	/**
	 * 启动动画
	 */
	public void startAnim() {
		clearAnima();//启动动画前先清除动画
		// The background fades in at 200 ms, the brand slides in at 300 ms, and the background
		// image and text appear at 500 ms; the boy's steps follow from bgAnim's end listener.
		handler.sendEmptyMessageDelayed(tv_anim, 300);
		handler.sendEmptyMessageDelayed(background_alph, 200);
		handler.sendEmptyMessageDelayed(Bg_alpha, 500);
	}

	/**
	 * 清除动画
	 */
	public void clearAnima() {
		// iv_boy is null until onCreateView has run, and initLayout assigns all the views
		// together, so checking one covers the rest.
		if (iv_boy != null) {
			iv_boy.clearAnimation();
			iv_bg.clearAnimation();
			iv_background.clearAnimation();
			ll_text.clearAnimation();
			tv_brand.clearAnimation();
			// Puts back the still boy image that a previous Boy_anim step replaced, so each run
			// begins from the same state.
			iv_boy.setImageResource(R.drawable.boybaby02_animation);
			iv_boy.setVisibility(View.INVISIBLE);
			iv_bg.setVisibility(View.INVISIBLE);
			iv_background.setVisibility(View.INVISIBLE);
			ll_text.setVisibility(View.INVISIBLE);
			tv_brand.setVisibility(View.INVISIBLE);
		}
	}

	/** 按消息启动各动画，仅在当前引导页可见时执行 **/
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Messages are acted on only while this page is at index 0. A message arriving while
			// another page shows is dropped, not deferred, so startAnim must be called again when
			// the page returns. ctx must be the AnimalGuideActivity, passed to the one-argument
			// constructor or taken from the host activity, or this cast throws.
			if (((AnimalGuideActivity) ctx).getIndex() == 0) {
				switch (msg.what) {
				case background_alph:
					// 背景动画
					iv_background.setVisibility(View.VISIBLE);
					iv_background.startAnimation(mAlphaAnim_bg);
					break;
				case Boy_move:
					LogUitl.SystemOut("开启男孩移动动画");
					iv_boy.setVisibility(View.VISIBLE);
					iv_boy.startAnimation(Guide_o1.this.boy_moveAnim);
					break;
				case Bg_alpha:
					iv_bg.setVisibility(View.VISIBLE);
					iv_bg.startAnimation(Guide_o1.this.bgAnim);
					ll_text.setVisibility(View.VISIBLE);
					ll_text.startAnimation(Guide_o1.this.textAnim);
					break;
				case Boy_anim:
					// The cast below holds only if guide_03_boy is an animation-list drawable;
					// start() then plays its frames.
					iv_boy.setImageResource(R.drawable.guide_03_boy);
					AnimationDrawable ad = (AnimationDrawable) iv_boy.getDrawable();
					ad.start();
					break;
				case tv_anim:
					tv_brand.setVisibility(View.VISIBLE);
					tv_brand.startAnimation(Guide_o1.this.brandAnim);
					break;
				default:
					break;
				}

			}
		};
	};

}
