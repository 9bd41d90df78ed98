/*
 * Draws the drawable through a matrix built in two parts: baseMatrix fits and centres the picture
 * in the padded view, and suppMatrix holds the user's zoom and pan on top. Gesture detectors
 * change suppMatrix, and applyMatrix combines both into drawMatrix. It then shifts the picture so
 * it stays centred when smaller than the view and leaves no empty edge when larger. A new drawable
 * or a new frame resets both parts, which loses the zoom.
 */
package com.zalnetia.weile.view.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Zoomable picture for image browsing: the picture starts fitted to the view; pinch or double-tap
 * zooms (up to 3x), a drag moves the zoomed picture, and a single tap is a click.
 */
public class PhotoView extends ImageView {

    private static final float MAX_SCALE = 3f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF rect = new RectF();
    /**
     * Scratch array reused by getScale to read suppMatrix without allocating.
     */
    private final float[] values = new float[9];

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Goes to super directly because this class's own setScaleType ignores every value.
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float scale = getScale();
                // Scales only if the gesture does not push further past a limit, that is, a
                // zoom-in below 3x or a zoom-out above 1x.
                if ((scale < MAX_SCALE || factor < 1f) && (scale > 1f || factor > 1f)) {
                    // Clamps the factor so the result stays between 1x and 3x. At scale 2.5 a
                    // factor of 1.5 becomes 3/2.5 = 1.2, and at scale 1.2 a factor of 0.5 becomes
                    // 1/1.2 ≈ 0.83.
                    factor = Math.max(1f / scale, Math.min(factor, MAX_SCALE / scale));
                    suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                    applyMatrix();
                }
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Panning only happens while zoomed, and applyMatrix pulls the picture back if it
                // would leave an empty edge.
                if (getScale() > 1f) {
                    // Negated because GestureDetector reports the distance scrolled, which is
                    // opposite to the finger's movement.
                    suppMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                // Toggles between fitted and 2x, and the 1.01 margin counts a scale within 1% of
                // fitted as fitted.
                float target = scale > 1.01f ? 1f : 2f;
                // Scaling by target/scale around the tap point lands exactly on the target: from
                // 1x the factor is 2, and from 2.5x it is 0.4.
                suppMatrix.postScale(target / scale, target / scale, e.getX(), e.getY());
                applyMatrix();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Also called from ImageView's constructor, before this view's fields exist.
        if (baseMatrix != null) {
            resetMatrix();
        }
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        // Reset only on a real size change, since each reset discards the zoom.
        if (changed && baseMatrix != null) {
            resetMatrix();
        }
        return changed;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // Always drawn through the zoom matrix.
    }

    /** Current zoom relative to the fitted picture. */
    public float getScale() {
        suppMatrix.getValues(values);
        // Reading only the x scale is enough because suppMatrix is always scaled by the same
        // factor on both axes.
        return values[Matrix.MSCALE_X];
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a drawable, touches are handled as in a plain ImageView.
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // While zoomed in, keep the touch away from an enclosing pager.
        if (getParent() != null) {
            // A second finger also blocks interception, so a pinch that starts at 1x is not taken
            // as a page swipe.
            getParent().requestDisallowInterceptTouchEvent(getScale() > 1.01f || event.getPointerCount() > 1);
        }
        // Always consumes the touch so the detectors receive the whole gesture, including its
        // later moves.
        return true;
    }

    private void resetMatrix() {
        Drawable d = getDrawable();
        baseMatrix.reset();
        suppMatrix.reset();
        int viewW = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewH = getHeight() - getPaddingTop() - getPaddingBottom();
        // If the view is not laid out yet or the drawable has no intrinsic size, the base stays
        // identity, and setFrame resets again once the size is known.
        if (d != null && viewW > 0 && viewH > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, viewW, viewH);
            // CENTER keeps the aspect ratio: a 400x200 picture in a 200x200 view is scaled by 0.5
            // to 200x100 and placed 50 pixels down.
            baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    /** Applies base x zoom, keeping the zoomed picture over the view without empty edges. */
    private void applyMatrix() {
        Drawable d = getDrawable();
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        if (d != null) {
            // Mapping the drawable's bounds through the full matrix gives where the picture lands
            // in the view.
            rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            drawMatrix.mapRect(rect);
            float viewW = getWidth();
            float viewH = getHeight();
            float dx = 0;
            float dy = 0;
            // A side no larger than the view is centred, and a larger side is moved until its edge
            // meets the view's edge. For example, a picture 300 wide with its left at 20 in a
            // 200-wide view moves by -20.
            if (rect.width() <= viewW) {
                dx = (viewW - rect.width()) / 2f - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < viewW) {
                dx = viewW - rect.right;
            }
            if (rect.height() <= viewH) {
                dy = (viewH - rect.height()) / 2f - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < viewH) {
                dy = viewH - rect.bottom;
            }
            if (dx != 0 || dy != 0) {
                // The correction is stored in suppMatrix so it lasts through later gestures, and
                // drawMatrix is rebuilt to include it.
                suppMatrix.postTranslate(dx, dy);
                drawMatrix.set(baseMatrix);
                drawMatrix.postConcat(suppMatrix);
            }
        }
        setImageMatrix(drawMatrix);
    }
}
