/*
 * Draws a bitmap through a matrix built from an ImageZoomState on each onDraw, and registers as
 * the state's observer so every notification triggers invalidate. Without a state it draws the
 * whole picture fitted and centred.
 */
package com.zalnetia.weile.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zalnetia.weile.utils.ImageZoomState;

import java.util.Observable;
import java.util.Observer;

/**
 * Shows a bitmap zoomed and panned as an {@link ImageZoomState} says: zoom 1 fits the picture to
 * the view, and the state's pan point is drawn at the view's centre. Redraws whenever the state
 * changes.
 */
public class ImageZoomView extends View implements Observer {

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Matrix matrix = new Matrix();
    private Bitmap bitmap;
    private ImageZoomState zoomState;

    public ImageZoomView(Context context) {
        super(context);
    }

    public ImageZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public void setImageZoomState(ImageZoomState state) {
        if (zoomState != null) {
            // The old state is detached so that its later changes no longer redraw this view.
            zoomState.deleteObserver(this);
        }
        zoomState = state;
        if (zoomState != null) {
            zoomState.addObserver(this);
        }
        invalidate();
    }

    @Override
    public void update(Observable observable, Object data) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        int viewW = getWidth();
        int viewH = getHeight();
        int bmW = bitmap.getWidth();
        int bmH = bitmap.getHeight();
        if (viewW == 0 || viewH == 0 || bmW == 0 || bmH == 0) {
            return;
        }
        float zoom = zoomState != null ? zoomState.getZoom() : 1f;
        float panX = zoomState != null ? zoomState.getPanX() : 0.5f;
        float panY = zoomState != null ? zoomState.getPanY() : 0.5f;
        // Zoom 1 is the fit scale. For example, a 200x100 bitmap in a 400x400 view gives min(2, 4)
        // = 2.
        float scale = Math.min((float) viewW / bmW, (float) viewH / bmH) * zoom;
        matrix.reset();
        // The steps run in order: move the pan point (fractions of the bitmap size) to the origin,
        // scale about it, then move it to the view centre. With pan 0.5, 0.5 and the example
        // above, the bitmap centre lands at 200,200 and the picture spans x 0..400, y 100..300.
        matrix.postTranslate(-panX * bmW, -panY * bmH);
        matrix.postScale(scale, scale);
        matrix.postTranslate(viewW / 2f, viewH / 2f);
        canvas.drawBitmap(bitmap, matrix, paint);
    }
}
