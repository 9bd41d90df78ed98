package com.zalnetia.weile.view;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.ImageView;

/**
 * Refresh icon that turns while something loads: {@link #setRotateAnimation()} starts the
 * endless turn, {@link #clearRotateAnimation()} stops it. The turn is a spin in the plane
 * (type 1) or a flip about the vertical axis (any other type).
 */
public class FlippingImageView extends ImageView {

    public static final int TYPE_SPIN = 1;

    private static final long DURATION = 800;

    private int rotateType = TYPE_SPIN;
    private boolean reverse = false;
    private boolean rotating = false;

    public FlippingImageView(Context context) {
        super(context);
    }

    public FlippingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param type    {@link #TYPE_SPIN} or a flip
     * @param reverse true turns counter-clockwise
     */
    public void setRotateType(int type, boolean reverse) {
        this.rotateType = type;
        this.reverse = reverse;
    }

    public void setRotateAnimation() {
        if (rotating) {
            return;
        }
        rotating = true;
        Animation animation;
        if (rotateType == TYPE_SPIN) {
            animation = new RotateAnimation(0f, reverse ? -360f : 360f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        } else {
            animation = new FlipAnimation(reverse);
        }
        animation.setDuration(DURATION);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        startAnimation(animation);
    }

    public void clearRotateAnimation() {
        rotating = false;
        clearAnimation();
    }

    /** Turns the view once around its vertical centre line. */
    private static class FlipAnimation extends Animation {
        private final boolean reverse;
        private final Camera camera = new Camera();
        private float centerX;
        private float centerY;

        FlipAnimation(boolean reverse) {
            this.reverse = reverse;
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            centerX = width / 2f;
            centerY = height / 2f;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            float degrees = (reverse ? -360f : 360f) * interpolatedTime;
            Matrix matrix = t.getMatrix();
            camera.save();
            camera.rotateY(degrees);
            camera.getMatrix(matrix);
            camera.restore();
            matrix.preTranslate(-centerX, -centerY);
            matrix.postTranslate(centerX, centerY);
        }
    }
}
