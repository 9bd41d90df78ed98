/*
 * Draws a filled circle behind the view's text, giving a round badge with centered white 12 sp
 * text. Each constructor calls init, which sets the text style and the fill paint once. onDraw
 * paints the circle first and then lets TextView draw the text over it.
 */
package com.zalnetia.weile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.zalnetia.weile.R;

public class AlertView extends TextView {
    private Paint paint;

    public AlertView(Context context) {
        super(context);
        init();
    }

    public AlertView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AlertView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setTextSize(12);
        setGravity(Gravity.CENTER);
        setTextColor(getResources().getColor(R.color.white));
        paint = new Paint();
        paint.setColor(Color.parseColor("#fa3841"));
        paint.setStyle(Style.FILL);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is half the smaller side minus 1 px, so a 40 by 30 view gets a circle of
        // radius 14 centered at (20, 15).
        float r = Math.min(getMeasuredWidth(), getMeasuredHeight()) / 2f;
        canvas.drawCircle(getMeasuredWidth() / 2f, getMeasuredHeight() / 2f,
                r - 1, paint);
        // Called after the circle is drawn, so the text sits on top of it.
        super.onDraw(canvas);
    }
}
