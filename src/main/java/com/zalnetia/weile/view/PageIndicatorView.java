/*
 * Draws one dot per page at a fixed radius and gap, centred in the view, and colours the dot at
 * currentPage with selectedColor. setTotalPage sets the count and relayouts, while setCurrentPage
 * moves the highlight only within range. onMeasure asks for exactly the row's size plus padding.
 */
package com.zalnetia.weile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of dots, one per page, with the current page's dot highlighted.
 */
public class PageIndicatorView extends View {

    private int totalPage = 0;
    int currentPage = 0;
    private int defaultColor = Color.LTGRAY;
    int selectedColor = Color.WHITE;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float spacing;

    public PageIndicatorView(Context context) {
        this(context, null);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // 3 dp dots, each 6 dp wide, with 8 dp between neighbours.
        radius = 3 * density;
        spacing = 8 * density;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
        // Shrinking the count below the highlighted page moves the highlight back to the first
        // dot.
        if (currentPage >= totalPage) {
            currentPage = 0;
        }
        requestLayout();
        invalidate();
    }

    /** Highlights {@code page}; values outside the pages are ignored. */
    public void setCurrentPage(int page) {
        if (page >= 0 && page < getPageCount()) {
            currentPage = page;
            invalidate();
        }
    }

    /** Number of dots. */
    int getPageCount() {
        return totalPage;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /** Colour of the dots that are not current. */
    public void setDafaultColor(int color) {
        this.defaultColor = color;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // Example at density 2 with 3 pages: radius 6 and spacing 16 give 3 * 12 + 2 * 16 = 68 px,
        // plus horizontal padding.
        int w = (int) (count * radius * 2 + Math.max(0, count - 1) * spacing)
                + getPaddingLeft() + getPaddingRight();
        int h = (int) (radius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count <= 0) {
            return;
        }
        float rowWidth = count * radius * 2 + (count - 1) * spacing;
        // The first centre sits half the leftover width in from the left, plus one radius. In a
        // 100 px view with a 68 px row it is 16 + 6 = 22, and each next dot is 28 px farther.
        float x = (getWidth() - rowWidth) / 2f + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == currentPage ? selectedColor : defaultColor);
            canvas.drawCircle(x, y, radius, paint);
            x += radius * 2 + spacing;
        }
    }
}
