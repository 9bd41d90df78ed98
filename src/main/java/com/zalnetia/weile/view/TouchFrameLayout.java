package com.zalnetia.weile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.zalnetia.weile.view.observable.ObservableLoadMoreListView;

/**
 * Header frame lying over a list: touches that none of its children take are passed on to the
 * list, so dragging on the header scrolls the list below it.
 */
public class TouchFrameLayout extends FrameLayout {

    private ObservableLoadMoreListView listView;

    public TouchFrameLayout(Context context) {
        super(context);
    }

    public TouchFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListView(ObservableLoadMoreListView listView) {
        this.listView = listView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listView == null) {
            return super.onTouchEvent(event);
        }
        MotionEvent e = MotionEvent.obtain(event);
        e.offsetLocation(getLeft() + getTranslationX() - listView.getLeft(),
                getTop() + getTranslationY() - listView.getTop());
        listView.dispatchTouchEvent(e);
        e.recycle();
        return true;
    }
}
