/*
 * Draws its own text, set through setText(String), as red outlined glyphs on a white background,
 * wrapping it into lines by measuring characters against the view width. On every draw, onDraw
 * splits the stored text with autoSplit and stacks the lines using the paint's font metrics.
 */
package com.zalnetia.weile.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.zalnetia.weile.utils.LogUitl;

import java.util.Arrays;

public class AutoBreakTextView extends TextView {

    private Paint mPaint = new Paint();

    /**
     * 要显示的原文本
     */
    private String txt;

    public AutoBreakTextView(Context context) {
        this(context, null);
        init();
    }

    public AutoBreakTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoBreakTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();

    }

    /**
     * 根据给定的宽度，对给定的文本进行即时自动切割
     *
     * @return 经过切割后的符合宽度要求的文本段落
     */
    private String[] autoSplit(String content, Paint p, float width) {
        int length = content.length();
        float textWidth = p.measureText(content);
        if (textWidth <= width) {
            return new String[]{content};
        }

        // Grows a window one character at a time; once the window is wider than width and holds
        // more than one character, all but its last character become a line, and the next line
        // starts at that character. With each character 10 px wide and width 25, "abcde" gives ab,
        // cd, e. A single character wider than width still forms its own line.
        int start = 0, end = 1, i = 0;
        // Every line holds at least one character, so the text length bounds the slot count.
        // Unused slots are trimmed before returning.
        int lines = length;
        String[] lineTexts = new String[lines];
        while (start < length) {
            if (end - start > 1 && p.measureText(content, start, end) > width) {
                lineTexts[i++] = (String) content.subSequence(start, end - 1);
                start = end - 1;
            }
            if (end == length) {
                lineTexts[i++] = (String) content.subSequence(start, end);
                break;
            }
            end += 1;
        }
        return Arrays.copyOf(lineTexts, i);
    }

    /**
     * 初始化画笔
     */
    private void init() {
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.RED);
        mPaint.setStyle(Style.STROKE);
        mPaint.setTextSize(getRawSize(TypedValue.COMPLEX_UNIT_DIP, 15));
    }

    /**
     * Converts a size in the given unit to pixels, for example 15 dip at density 2 gives 30 px; it
     * falls back to the system resources when there is no context.
     */
    public float getRawSize(int unit, float size) {
        Context c = getContext();
        Resources r;
        if (c == null) {
            r = Resources.getSystem();
        } else {
            r = c.getResources();
        }
        return TypedValue.applyDimension(unit, size, r.getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Paints over whatever super.onDraw drew, so only the lines drawn below are visible.
        canvas.drawColor(Color.WHITE);
        if (txt == null) {
            return;
        }

        // 文字的高度
        FontMetrics fm = mPaint.getFontMetrics();
        // 字高
        float textHeight = fm.descent - fm.ascent;

        // 5 px are taken off the width; the first baseline sits one text height down, and each
        // following line adds that height plus the leading.
        String[] lineTexts = autoSplit(txt, mPaint, getWidth() - 5);
        LogUitl.SystemOut(Arrays.toString(lineTexts));
        float y = textHeight;
        for (String text : lineTexts) {
            canvas.drawText(text, 0, y, mPaint);
            y += textHeight + fm.leading;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Overloads TextView's setText rather than overriding it; the stored text is read at the next
     * onDraw.
     */
    public void setText(String txt) {
        this.txt = txt;
    }
}
