/*
 * Hosts a content view inside a relative layout and shows or hides it with a slide-and-fade
 * animation inside the parent given to attachTo. Subclasses fill the initView, initData and
 * initListener hooks, which the content-view constructor calls once in that order, and onDismiss,
 * which each dismiss path calls. A caller is expected to call attachTo first, which adds the popup
 * hidden and makes a click on the parent dismiss it; slideIn or slideInWithOffset then shows it.
 * The offsetY field is shared: the last show records where the popup came to rest, and
 * animateDismiss slides up from that same place.
 */
package com.zalnetia.weile.popupwindow;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public abstract class BasePopupView extends RelativeLayout implements
		View.OnClickListener {
	protected Context context;
	protected View contentView;
	private ViewGroup parentView;
	protected SubmitClickListener submitClickListener;
	protected int popupWidth = 0;
	protected int popupHeight = 0;
	private int offsetY;

	public BasePopupView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BasePopupView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BasePopupView(Context context, View contentView, int width, int height) {
		super(context);
		popupWidth = width;
		popupHeight = height;
		this.contentView = contentView;
		// contentView fills the popup, and is added before the init hooks so they can look up its children.
		this.addView(this.contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		this.context = context;
		this.setBackgroundDrawable(new BitmapDrawable());
		// These hooks run inside the superclass constructor, so a subclass's own field
		// initializers and anything it assigns after super(...) are not yet set when they run.
		initView();
		initData();
		initListener();
	}

	public com.nineoldandroids.animation.AnimatorSet createSlideFadeAnimator(View target, int startOffset,
			int endOffset, float startAlpha, float endAlpha) {
		com.nineoldandroids.animation.AnimatorSet animator = new com.nineoldandroids.animation.AnimatorSet();
		animator.playTogether(com.nineoldandroids.animation.ObjectAnimator.ofFloat(target, "translationY",
				new float[] { startOffset, endOffset }), com.nineoldandroids.animation.ObjectAnimator.ofFloat(target, "alpha",
				new float[] { startAlpha, endAlpha }));
		animator.setDuration(300L);
		return animator;
	}

	public abstract void initView();

	public void animateDismiss(final View target) {
		// Slides up by the view's own height from the resting offset while fading to half alpha,
		// then hides the view when the animation ends; e.g. height 400 after slideInWithOffset(v,
		// 50) moves from 50 to -350.
		final int top = target.getHeight();
		com.nineoldandroids.animation.AnimatorSet dismissAnimator = createSlideFadeAnimator(target,
				offsetY, -top + offsetY, 1.0f, 0.5f);
		dismissAnimator.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
				target.setVisibility(View.GONE);
			}
		});
		dismissAnimator.start();
	}

	/**
	 * Slides this popup in, ending at the given vertical offset.
	 * 
	 * @param anchorView
	 *            not used
	 * @param yOffset
	 *            the vertical offset the popup slides to
	 */
	public void showWithOffset(View anchorView, int yOffset) {
		slideInWithOffset(this, yOffset);
	}

	/**
	 * Slides this popup in from above its own height.
	 * 
	 * @param anchorView
	 *            not used
	 * @param offX
	 *            not used
	 * @param offY
	 *            not used
	 */
	public void show(View anchorView, int offX, int offY) {
		slideIn(this);
	}

	public void attachTo(ViewGroup parentView) {
		this.parentView = parentView;
		measure(MeasureSpec.makeMeasureSpec(popupWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(popupHeight, MeasureSpec.EXACTLY));
		parentView.addView(this, new ViewGroup.LayoutParams(this
				.getMeasuredWidth(), this.getMeasuredHeight()));
		// The layout params come from an exact measure with popupWidth and popupHeight, and the
		// popup stays hidden until a show call; the parent's click listener is replaced so a tap
		// on it dismisses.
		this.setVisibility(View.GONE);
		parentView.setOnClickListener(this);
	}

	public abstract void initData();

	public void slideIn(View layout) {
		offsetY = 0;
		layout.setVisibility(View.VISIBLE);

		// Measured before reading the height because the view may have been GONE and never laid
		// out; with popupHeight 400 it slides from -400 to 0 while alpha goes from 0.5 to 1.
		layout.measure(MeasureSpec.makeMeasureSpec(popupWidth,
				MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(popupHeight,
				MeasureSpec.EXACTLY));
		final int top = layout.getMeasuredHeight();
		com.nineoldandroids.animation.AnimatorSet showAnimator = createSlideFadeAnimator(layout, -top,
				0, 0.5f, 1.0f);
		showAnimator.start();
	}

	public void slideInWithOffset(View layout, int offsetY) {
		this.offsetY = offsetY;
		layout.setVisibility(View.VISIBLE);

		layout.measure(MeasureSpec.makeMeasureSpec(popupWidth,
				MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(popupHeight,
				MeasureSpec.EXACTLY));
		// Unlike slideIn, this starts at 0, its laid-out position, and moves down to offsetY
		// rather than in from above.
		com.nineoldandroids.animation.AnimatorSet showAnimator = createSlideFadeAnimator(layout, 0,
				offsetY, 0.5f, 1.0f);
		showAnimator.start();
	}

	public abstract void initListener();

	public void dismiss() {
		animateDismiss(this);
		// onDismiss runs at once, while the slide-out is still playing, and isShowing stays true
		// until that animation ends.
		onDismiss();
	}

	public void dismissCompat() {

		// Only below Honeycomb is the animation used; newer versions hide the view at once with no
		// animation.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			animateDismiss(this);
			onDismiss();
			return;
		}

		this.setVisibility(View.GONE);
		onDismiss();
	}

	public boolean isShowing() {
		return this.getVisibility() == View.VISIBLE;
	}

	@Override
	public void onClick(View v) {
		if (v == parentView) {
			dismiss();
			return;
		}
	}

	public abstract void onDismiss();

	/**
	 * Sets the listener for the submit action.
	 * 
	 * @param listener
	 *            the submit listener
	 */
	public void setOnSubmitClickListener(SubmitClickListener listener) {
		submitClickListener = listener;
	}

	public interface SubmitClickListener {
		void onClick();
	}
}
