package com.zalnetia.weile.anim.dialog;

import android.view.View;

import com.nineoldandroids.animation.AnimatorSet;

/**
 * Base of the dialog entrance effects: a subclass puts its animators into getAnimatorSet() in
 * setupAnimation, each lasting mDuration ms; start runs them on a view.
 */
public abstract class BaseEffects {

	/** 动画时长 (ms) */
	protected long mDuration = 700;

	private AnimatorSet animatorSet = new AnimatorSet();

	protected abstract void setupAnimation(View view);

	public AnimatorSet getAnimatorSet() {
		return animatorSet;
	}

	public void start(View view) {
		animatorSet = new AnimatorSet();
		setupAnimation(view);
		animatorSet.start();
	}
}
