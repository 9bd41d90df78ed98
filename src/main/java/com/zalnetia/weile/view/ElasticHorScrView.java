package com.zalnetia.weile.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * Horizontal strip inside a pager page. Dragged past either end its content stretches out a bit
 * and springs back on release; while the content can still scroll, the enclosing
 * {@link #viewPager} is kept from taking the drag.
 */
public class ElasticHorScrView extends HorizontalScrollView {

    /** The pager this strip sits in; may be null. */
    public ViewPager viewPager;

    private float lastX;
    private float overDrag;

    public ElasticHorScrView(Context context) {
        super(context);
    }

    public ElasticHorScrView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private View getContent() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private boolean canScroll() {
        View content = getContent();
        return content != null && content.getWidth() > getWidth();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = getContent();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = ev.getX();
                overDrag = 0;
                if (viewPager != null && canScroll()) {
                    viewPager.requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - lastX;
                lastX = ev.getX();
                int maxScroll = content == null ? 0 : Math.max(0, content.getWidth() - getWidth());
                boolean atStart = getScrollX() <= 0 && dx > 0;
                boolean atEnd = getScrollX() >= maxScroll && dx < 0;
                if (content != null && (atStart || atEnd || overDrag != 0)) {
                    float prevOverDrag = overDrag;
                    overDrag += dx / 2f;
                    // Stretch only outwards from the end that was reached.
                    if ((atStart && overDrag < 0) || (atEnd && overDrag > 0)
                            || prevOverDrag * overDrag < 0) {
                        overDrag = 0;
                    }
                    content.setTranslationX(overDrag);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (content != null && overDrag != 0) {
                    content.animate().translationX(0).setDuration(200).start();
                    overDrag = 0;
                }
                if (viewPager != null) {
                    viewPager.requestDisallowInterceptTouchEvent(false);
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}
