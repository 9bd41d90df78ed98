/*
 * Draws 27 index labels in equal bands stacked down the view's height and maps each touch's y
 * position to one of those bands. The touched band is painted red and the rest grey.
 * dispatchTouchEvent handles every event itself and updates the chosen index. It notifies the
 * listener only when the band changes, and shows the letter in the optional text view. Lifting or
 * cancelling the touch clears the selection and hides that text view. The listener and the text
 * view may each be null, and every use checks for that.
 */
package com.zalnetia.weile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Alphabet index bar beside a list: touching or sliding over a letter reports it, and the letter is
 * shown large in the text view given with {@link #setTextView(TextView)} while touched.
 */
public class SideBarCityView extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    /**
     * Index 0 is "#", followed by A to Z. Both the cell height in onDraw and the touch mapping in
     * dispatchTouchEvent divide by this length, so adding a label resizes every band.
     */
    private static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
            "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener listener;
    private TextView letterDialog;
    /**
     * Index into LETTERS of the highlighted label, or -1 while nothing is touched.
     */
    private int choose = -1;

    public SideBarCityView(Context context) {
        this(context, null);
    }

    public SideBarCityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        // Multiplying by scaledDensity treats 11 as scaled pixels, so the labels follow the user's
        // font-size setting.
        paint.setTextSize(11 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setTextView(TextView textView) {
        this.letterDialog = textView;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: a bar 540 pixels high gives cells 20 pixels high.
        float cellHeight = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? Color.RED : Color.GRAY);
            // Each label is centred horizontally, with its baseline 80% of the way down its cell.
            // With 20-pixel cells, label 2 has its baseline at 40 + 16 = 56.
            canvas.drawText(LETTERS[i], getWidth() / 2f, cellHeight * i + cellHeight * 0.8f, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Example: y = 250 on a 540-pixel bar gives 250 / 540 * 27 = 12.5, which truncates to 12,
        // the label "L". A y below the bottom gives 27 or more, which the range check further down
        // rejects.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                choose = -1;
                if (letterDialog != null) {
                    letterDialog.setVisibility(View.INVISIBLE);
                }
                invalidate();
                break;
            default:
                // Comparing with choose means sliding inside one letter's band reports that letter
                // once, not on every move event.
                if (index != choose && index >= 0 && index < LETTERS.length) {
                    choose = index;
                    if (listener != null) {
                        listener.onTouchingLetterChanged(LETTERS[index]);
                    }
                    if (letterDialog != null) {
                        letterDialog.setText(LETTERS[index]);
                        letterDialog.setVisibility(View.VISIBLE);
                    }
                    invalidate();
                }
                break;
        }
        // Returning true for every event, including the first down, keeps the rest of the gesture
        // coming to this view.
        return true;
    }
}
