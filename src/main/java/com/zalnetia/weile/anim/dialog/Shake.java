/*
 * Dialog effect that shakes the view sideways.
 */
package com.zalnetia.weile.anim.dialog;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class Shake extends BaseEffects {

    @Override
    protected void setupAnimation(View view) {
        // Each of the fourteen values is a pixel offset spaced evenly over mDuration, so small
        // values near zero alternate with ±25 swings before the view settles at 0.
        getAnimatorSet().playTogether(
                ObjectAnimator.ofFloat(view, "translationX", 0, 0.1f, -25, 0.26f, 25, 0.42f, -25, 0.58f, 25, 0.74f, -25, 0.9f, 1, 0)
                        .setDuration(mDuration)
        );
    }
}
