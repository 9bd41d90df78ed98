/*
 * Fills the whole view in one colour as a ticket shape: a rounded rectangle with a half-circle cut
 * from the middle of its left and right edges. The paint starts from a fixed colour that setColor
 * replaces, and the shape is rebuilt on every draw from the current size.
 */
package com.zalnetia.weile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Voucher ("代金券") background: a rounded ticket in one colour with a half-circle notch cut into
 * each side.
 */
public class DaijinView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF rect = new RectF();
    private final float corner;

    public DaijinView(Context context) {
        this(context, null);
    }

    public DaijinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        corner = 4 * context.getResources().getDisplayMetrics().density;
        paint.setColor(0xffff7e4a);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        // Nothing is drawn until the view has a size.
        if (w == 0 || h == 0) {
            return;
        }
        // The notch radius is an eighth of the shorter side, so a 200 x 80 view gets 10px notches.
        float notch = Math.min(w, h) / 8f;
        path.reset();
        rect.set(0, 0, w, h);
        path.addRoundRect(rect, corner, corner, Path.Direction.CW);
        Path notches = new Path();
        // The circles are centred on the edges, so only their inner halves overlap the ticket and
        // the difference cuts half-circles.
        notches.addCircle(0, h / 2f, notch, Path.Direction.CW);
        notches.addCircle(w, h / 2f, notch, Path.Direction.CW);
        path.op(notches, Path.Op.DIFFERENCE);
        canvas.drawPath(path, paint);
    }
}
