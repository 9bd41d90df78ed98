/*
 * ViewPager that reports each touch event it handles to an optional SwipeTouchListener once its
 * own paging logic has run. The listener sees the event whether or not the pager consumed it, and
 * the pager's own return value is passed back unchanged. The listener can be set through the
 * public field or through setSwipeTouchEvent.
 */
package com.zalnetia.weile.activity.swipe;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SwipeViewPage extends ViewPager {
	public SwipeTouchListener swipeTouchListener;

	public interface SwipeTouchListener {
		public void onSwipeTouchEvent(MotionEvent event);
	}

	public SwipeViewPage(Context context) {
		super(context);
	}

	public SwipeViewPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result = super.onTouchEvent(ev);
		if (swipeTouchListener != null) {
			swipeTouchListener.onSwipeTouchEvent(ev);
		}
		return result;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent ev) {
		return super.onTrackballEvent(ev);
	}

	public void setSwipeTouchEvent(SwipeTouchListener swipeTouchListener) {
		this.swipeTouchListener = swipeTouchListener;
	}

}
