/*
 * Draws a centred row of white dots, hollow except the one at the current position, with sizes
 * taken from the screen density. setCount changes how wide the row must be, so it asks for a new
 * layout as well as a redraw, while setCurrentPosition only redraws. onMeasure and onDraw use the
 * same row-width formula, so the drawn row fits the size the view asked for.
 */
package com.zalnetia.weile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Guide page indicator: a row of dots (three unless set) with the current one filled.
 */
public class CustomIndicator extends View {

    private int count = 3;
    private int currentPosition = 0;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float spacing;

    public CustomIndicator(Context context) {
        this(context, null);
    }

    public CustomIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Radius is 4dp and spacing 10dp; at density 2 that is 8px and 20px.
        float density = context.getResources().getDisplayMetrics().density;
        radius = 4 * density;
        spacing = 10 * density;
        paint.setStrokeWidth(density);
    }

    public void setCount(int count) {
        this.count = count;
        requestLayout();
        invalidate();
    }

    public void setCurrentPosition(int position) {
        this.currentPosition = position;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Three dots at density 2 are 3 * 16 + 2 * 20 = 88px wide, plus the horizontal padding and
        // 2px.
        int w = (int) (count * radius * 2 + Math.max(0, count - 1) * spacing)
                + getPaddingLeft() + getPaddingRight() + 2;
        int h = (int) (radius * 2) + getPaddingTop() + getPaddingBottom() + 2;
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float rowWidth = count * radius * 2 + Math.max(0, count - 1) * spacing;
        float x = (getWidth() - rowWidth) / 2f + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(Color.WHITE);
            // Each dot is filled or outlined by comparing its index with currentPosition, so a
            // position outside 0 to count - 1 leaves every dot hollow.
            paint.setStyle(i == currentPosition ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(x, y, radius, paint);
            x += radius * 2 + spacing;
        }
    }
}
