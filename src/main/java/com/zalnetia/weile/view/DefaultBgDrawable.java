/*
 * Fills its bounds in one colour as a plain rectangle, a rounded rectangle or the largest centred
 * circle, chosen by the type given at construction. Alpha and colour filter both go to the single
 * paint and trigger a redraw, and the reported opacity follows the shape.
 */
package com.zalnetia.weile.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Plain light-grey placeholder shown while an image loads: a rectangle, a rounded rectangle or a
 * circle, matching how the loaded image will be drawn.
 */
public class DefaultBgDrawable extends Drawable {

    public static final int Type_Rect = 0;
    public static final int Type_Round = 1;
    public static final int Type_Circle = 2;

    private static final int COLOR = 0xffeeeeee;

    private final int type;
    private final float radius;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public DefaultBgDrawable() {
        this(Type_Rect, 0f);
    }

    public DefaultBgDrawable(int type) {
        this(type, 0f);
    }

    /** @param radius corner radius in pixels for {@link #Type_Round} */
    public DefaultBgDrawable(int type, float radius) {
        this.type = type;
        this.radius = radius;
        paint.setColor(COLOR);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        rect.set(bounds);
        // The circle's diameter is the shorter side: 100 x 60 bounds give radius 30 around the
        // centre.
        if (type == Type_Circle) {
            canvas.drawCircle(rect.centerX(), rect.centerY(),
                    Math.min(rect.width(), rect.height()) / 2f, paint);
        } else if (type == Type_Round) {
            canvas.drawRoundRect(rect, radius, radius, paint);
        } else {
            // Type_Rect and any unrecognised type value draw the full rectangle.
            canvas.drawRect(rect, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Only the rectangle covers every pixel of its bounds; the round and circle shapes leave
        // corners uncovered, so they report translucent.
        return type == Type_Rect ? PixelFormat.OPAQUE : PixelFormat.TRANSLUCENT;
    }
}
