/*
 * Dialog entrance effect that shrinks the view from double size to normal while fading it in, with
 * all three animators starting together.
 */
package com.zalnetia.weile.anim.dialog;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class Fall extends BaseEffects {

    @Override
    protected void setupAnimation(View view) {
        // Alpha runs for mDuration * 3 / 2, so with a 400 ms duration the scaling ends at 400 ms
        // but the fade lasts until 600 ms.
        getAnimatorSet().playTogether(
                ObjectAnimator.ofFloat(view, "scaleX", 2, 1.5f, 1).setDuration(mDuration),
                ObjectAnimator.ofFloat(view, "scaleY", 2, 1.5f, 1).setDuration(mDuration),
                ObjectAnimator.ofFloat(view, "alpha", 0, 1).setDuration(mDuration * 3 / 2)
        );
    }
}
