/*
 * Draws a fading, translucent index bar along the right edge of a ListView and moves the list to
 * the section the user touches. It also shows the touched section's label in a large box at the
 * center. The host view must call onSizeChanged first, because that builds the bar rectangle that
 * drawing and touch handling use. It then calls draw after its own drawing and forwards touches to
 * onTouchEvent. Visibility runs through a small state machine: showing raises the alpha on 10 ms
 * handler ticks, and a shown bar moves to hiding, waits three seconds, then lowers its alpha to
 * zero on the same ticks.
 */
package com.zalnetia.weile.view.leshop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.zalnetia.weile.R;

public class IndexScroller {
    private static final int STATE_HIDDEN = 0;
    private static final int STATE_HIDING = 3;
    private static final int STATE_SHOWING = 1;
    private static final int STATE_SHOWN = 2;
    /**
     * Opacity factor from 0 to 1. The bar's alpha is scaled by it in draw, up to 64, and the
     * labels' alpha up to 255.
     */
    private float mAlphaRate;
    private RectF mIndexbarRect;
    private int mListViewHeight;
    private int mListViewWidth;
    private float mDensity;
    private float mScaledDensity;
    private int mState = STATE_HIDDEN;
    private int mCurrentSection = -1;
    private boolean mIsIndexing = false;
    private ListView mListView = null;
    private SectionIndexer mIndexer = null;
    private String[] mSections = null;
    private int mIndexColor;
    private float mIndexbarWidth;
    private float mIndexbarMargin;
    private float mPreviewPadding;
    /**
     * Each tick moves the alpha 20% of the way toward its target. Rising from 0 gives 0.2, 0.36,
     * 0.488 and so on, and after 11 ticks it passes 0.9 and snaps to 1. Falling from 1 takes 11
     * ticks to drop below 0.1 and snap to 0.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (IndexScroller.this.mState) {
                case STATE_SHOWING:
                    IndexScroller.this.mAlphaRate = (float) (IndexScroller.this.mAlphaRate + ((1.0f - IndexScroller.this.mAlphaRate) * 0.2d));
                    if (IndexScroller.this.mAlphaRate > 0.9d) {
                        IndexScroller.this.mAlphaRate = 1.0f;
                        IndexScroller.this.setState(STATE_SHOWN);
                    }
                    IndexScroller.this.mListView.invalidate();
                    // This still queues a tick after the switch to SHOWN, and that tick starts
                    // hiding about 10 ms later.
                    IndexScroller.this.fade(10L);
                    return;
                case STATE_SHOWN:
                    // setState(STATE_HIDING) sets the alpha to 1 and delays the next tick by 3000
                    // ms, so a fully shown bar stays put for three seconds before it fades.
                    IndexScroller.this.setState(STATE_HIDING);
                    return;
                case STATE_HIDING:
                    IndexScroller.this.mAlphaRate = (float) (IndexScroller.this.mAlphaRate - (IndexScroller.this.mAlphaRate * 0.2d));
                    if (IndexScroller.this.mAlphaRate < 0.1d) {
                        IndexScroller.this.mAlphaRate = 0.0f;
                        IndexScroller.this.setState(STATE_HIDDEN);
                    }
                    IndexScroller.this.mListView.invalidate();
                    IndexScroller.this.fade(10L);
                    return;
                default:
                    return;
            }
        }
    };

    public IndexScroller(Context context, ListView lv) {
        this.mDensity = context.getResources().getDisplayMetrics().density;
        this.mScaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        this.mIndexColor = context.getResources().getColor(R.color.join_shop_index);
        this.mListView = lv;
        setAdapter(this.mListView.getAdapter());
        this.mIndexbarWidth = 10.0f * this.mDensity;
        this.mIndexbarMargin = 10.0f * this.mDensity;
        this.mPreviewPadding = 1.0f * this.mDensity;
    }

    /**
     * Only the left edge is checked for x, so any point right of the bar's left side counts as
     * long as y lies between its top and bottom.
     */
    private boolean contains(float x, float y) {
        return x >= this.mIndexbarRect.left && y >= this.mIndexbarRect.top && y <= this.mIndexbarRect.top + this.mIndexbarRect.height();
    }

    public void draw(Canvas canvas) {
        if (this.mState != STATE_HIDDEN) {
            Paint indexbarPaint = new Paint();
            indexbarPaint.setColor(-1);
            indexbarPaint.setAlpha((int) (64.0f * this.mAlphaRate));
            indexbarPaint.setAntiAlias(true);
            canvas.drawRoundRect(this.mIndexbarRect, this.mDensity * 5.0f, this.mDensity * 5.0f, indexbarPaint);
            if (this.mSections != null && this.mSections.length > 0) {
                if (this.mCurrentSection >= 0) {
                    Paint previewPaint = new Paint();
                    previewPaint.setColor(-1);
                    previewPaint.setAlpha(96);
                    previewPaint.setAntiAlias(true);
                    previewPaint.setShadowLayer(3.0f, 0.0f, 0.0f, Color.argb(64, 0, 0, 0));
                    Paint previewTextPaint = new Paint();
                    previewTextPaint.setColor(this.mIndexColor);
                    previewTextPaint.setAntiAlias(true);
                    previewTextPaint.setTextSize(50.0f * this.mScaledDensity);
                    float previewTextWidth = previewTextPaint.measureText(this.mSections[this.mCurrentSection]);
                    // The box is square. Its side is the text's line height plus padding on both
                    // sides, and it is centered in the list view.
                    float previewSize = 2.0f * this.mPreviewPadding + previewTextPaint.descent() - previewTextPaint.ascent();
                    RectF previewRect = new RectF((this.mListViewWidth - previewSize) / 2.0f, (this.mListViewHeight - previewSize) / 2.0f, ((this.mListViewWidth - previewSize) / 2.0f) + previewSize, ((this.mListViewHeight - previewSize) / 2.0f) + previewSize);
                    canvas.drawRoundRect(previewRect, this.mDensity * 5.0f, this.mDensity * 5.0f, previewPaint);
                    canvas.drawText(this.mSections[this.mCurrentSection], ((previewSize - previewTextWidth) / 2.0f) + previewRect.left - 1.0f, ((previewRect.top + this.mPreviewPadding) - previewTextPaint.ascent()) + 1.0f, previewTextPaint);
                }
                Paint indexPaint = new Paint();
                indexPaint.setColor(this.mIndexColor);
                indexPaint.setAlpha((int) (255.0f * this.mAlphaRate));
                indexPaint.setAntiAlias(true);
                indexPaint.setTextSize(12.0f * this.mScaledDensity);
                // The bar's height less both margins is split evenly among the sections. Each
                // label is centered horizontally in the bar width and vertically in its slot, and
                // the baseline is found by subtracting ascent.
                float sectionHeight = (this.mIndexbarRect.height() - (2.0f * this.mIndexbarMargin)) / this.mSections.length;
                float paddingTop = (sectionHeight - (indexPaint.descent() - indexPaint.ascent())) / 2.0f;
                for (int i = 0; i < this.mSections.length; i++) {
                    float paddingLeft = (this.mIndexbarWidth - indexPaint.measureText(this.mSections[i])) / 2.0f;
                    canvas.drawText(this.mSections[i], this.mIndexbarRect.left + paddingLeft, (this.mIndexbarRect.top + this.mIndexbarMargin) + (i * sectionHeight) + paddingTop - indexPaint.ascent(), indexPaint);
                }
            }
        }
    }

    public void hide() {
        if (this.mState == STATE_SHOWN) {
            setState(STATE_HIDING);
        }
    }

    /**
     * With density 2 the bar width and margin are both 20 px. For a 720×1280 view this gives a
     * rectangle from (680, 20) to (700, 1260).
     */
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        this.mListViewWidth = w;
        this.mListViewHeight = h;
        this.mIndexbarRect = new RectF((w - this.mIndexbarMargin) - this.mIndexbarWidth, this.mIndexbarMargin, w - this.mIndexbarMargin, h - this.mIndexbarMargin);
    }

    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A touch on a hidden bar is not consumed. Setting SHOWN clears any pending tick,
                // so the bar stays fully visible while the finger is down.
                if (this.mState != STATE_HIDDEN && contains(ev.getX(), ev.getY())) {
                    setState(STATE_SHOWN);
                    this.mIsIndexing = true;
                    this.mCurrentSection = getSectionByPoint(ev.getY());
                    this.mListView.setSelection(this.mIndexer.getPositionForSection(this.mCurrentSection));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (this.mIsIndexing) {
                    this.mIsIndexing = false;
                    // A section of -1 tells draw to skip the center preview.
                    this.mCurrentSection = -1;
                }
                if (this.mState == STATE_SHOWN) {
                    setState(STATE_HIDING);
                    break;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (this.mIsIndexing) {
                    // A move outside the bar keeps the gesture consumed but leaves the current
                    // section as it is.
                    if (contains(ev.getX(), ev.getY())) {
                        this.mCurrentSection = getSectionByPoint(ev.getY());
                        this.mListView.setSelection(this.mIndexer.getPositionForSection(this.mCurrentSection));
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * An adapter that is not a SectionIndexer leaves the earlier indexer and sections in place.
     * The sections array must really be a String[] at runtime, or the cast throws
     * ClassCastException.
     */
    public void setAdapter(Adapter adapter) {
        if (adapter instanceof SectionIndexer) {
            this.mIndexer = (SectionIndexer) adapter;
            this.mSections = (String[]) this.mIndexer.getSections();
        }
    }

    public void show() {
        if (this.mState == STATE_HIDDEN) {
            setState(STATE_SHOWING);
        } else if (this.mState == STATE_HIDING) {
            setState(STATE_HIDING);
        }
    }

    /**
     * Only one tick is ever queued, because any pending message 0 is removed before the new one is
     * scheduled.
     */
    private void fade(long delay) {
        this.mHandler.removeMessages(0);
        this.mHandler.sendEmptyMessageAtTime(0, SystemClock.uptimeMillis() + delay);
    }

    /**
     * Points above the first slot map to 0, and points at or below the last slot's end map to the
     * last index. Example: with 26 sections, top 20, margin 20 and height 1240, each slot is
     * 1200/26 ≈ 46.15 px. So y = 500 gives (500 − 40) / 46.15 ≈ 9.97, which truncates to section
     * 9.
     */
    private int getSectionByPoint(float y) {
        return (this.mSections == null || this.mSections.length == 0) ? 0 : y < this.mIndexbarRect.top + this.mIndexbarMargin ? 0 : y >= ((this.mIndexbarRect.top + this.mIndexbarRect.height()) - this.mIndexbarMargin) - 0.0f ? this.mSections.length - 1 : (int) (((y - this.mIndexbarRect.top) - this.mIndexbarMargin) / (((this.mIndexbarRect.height() - (2.0f * this.mIndexbarMargin)) - 0.0f) / this.mSections.length));
    }

    private void setState(int state) {
        // Values outside 0..3 are ignored. The states SHOWING and HIDING reset the alpha to their
        // starting value, so a fade always begins from full transparency or full opacity.
        if (state >= 0 && state <= 3) {
            this.mState = state;
            switch (this.mState) {
                case STATE_HIDDEN:
                    this.mHandler.removeMessages(0);
                    return;
                case STATE_SHOWING:
                    this.mAlphaRate = 0.0f;
                    fade(0L);
                    return;
                case STATE_SHOWN:
                    this.mHandler.removeMessages(0);
                    return;
                case STATE_HIDING:
                    this.mAlphaRate = 1.0f;
                    fade(3000L);
                    return;
                default:
                    return;
            }
        }
    }
}
