/*
 * Adds pull-to-refresh and load-more to a ScrollView by inserting tip TextViews at the start and
 * end of its inner layout and watching raw touches. The touch listener measures drag distance and
 * moves the header or footer through idle, pulling, ready and updating. Releasing in ready starts
 * updating and notifies both listener kinds, while releasing short of the threshold resets that
 * side. While either side is updating, further drags change nothing until the caller ends it with
 * finshRefresh, stopRefresh or the complete methods.
 */
package com.zalnetia.weile.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * ScrollView 的下拉刷新、上拉加载：在内容布局的首尾加上提示行，
 * 在顶部下拉（或在底部上拉）超过阈值后松手即通知监听器，数据回来后调用 finshRefresh 等方法收起。
 */
public class PullToRefresh {

	/** 回调：下拉刷新与上拉加载 */
	public interface OnUpdatingListener {
		/** 下拉刷新；未覆写时转给 onUpdating() */
		default void onHeaderUpdating(PullToRefresh pullToRefresh) {
			onUpdating();
		}

		/** 上拉加载更多 */
		default void onFooterUpdating(PullToRefresh pullToRefresh) {
		}

		/** 只关心下拉刷新的监听器覆写这一个 */
		default void onUpdating() {
		}
	}

	/** 回调：actionTag 为 ACTION_HEADER 或 ACTION_FOOTER */
	public interface OnHeaderUpdatingListener {
		void onHeaderUpdating(int actionTag);

		/** 上拉加载更多 */
		void onUpdatingForget(int actionTag);
	}

	public static final int ACTION_HEADER = 1;
	public static final int ACTION_FOOTER = 2;

	/**
	 * Header and footer each hold one of these values; STATE_UPDATING on either side blocks new
	 * pulls on both.
	 */
	private static final int STATE_IDLE = 0;
	private static final int STATE_PULLING = 1;
	private static final int STATE_READY = 2;
	private static final int STATE_UPDATING = 3;

	private final ScrollView scrollView;
	private final ViewGroup innerLayout;
	private final Context context;
	private final TextView headerView;
	private final TextView footerView;
	private final int threshold;

	private OnUpdatingListener updatingListener;
	private OnHeaderUpdatingListener headerListener;
	/**
	 * While false, upward drags are not tracked and the footer tip stays hidden.
	 */
	private boolean footerUsed = true;
	private int headerState = STATE_IDLE;
	private int footerState = STATE_IDLE;
	private float downY;
	private boolean tracking;
	/**
	 * Shown under the header prompt once onHeaderRefreshComplete has run; null until then.
	 */
	private String lastUpdated;

	public PullToRefresh(ScrollView scrollView, ViewGroup innerLayout, Context context) {
		this.scrollView = scrollView;
		this.innerLayout = innerLayout;
		this.context = context;
		// Threshold is 60 dp in pixels, e.g. 180 px at density 3.0.
		this.threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
		headerView = makeTipView();
		// The header stays hidden until a pull shows it, while the footer is visible from the
		// start with its idle text.
		headerView.setVisibility(View.GONE);
		footerView = makeTipView();
		footerView.setText("上拉加载更多");
		// Index 0 puts the header before the existing content, and addView without an index
		// appends the footer after it, so both scroll with the content.
		innerLayout.addView(headerView, 0);
		innerLayout.addView(footerView);
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				handleTouch(event);
				// Returning false leaves the event to ScrollView, so normal scrolling continues
				// while the pull is tracked.
				return false;
			}
		});
	}

	private TextView makeTipView() {
		TextView tv = new TextView(context);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		tv.setPadding(0, pad, 0, pad);
		tv.setGravity(Gravity.CENTER);
		tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return tv;
	}

	private boolean atTop() {
		// Counts as top at scroll position 0 and also for any negative value.
		return scrollView.getScrollY() <= 0;
	}

	private boolean atBottom() {
		View child = scrollView.getChildAt(0);
		// Example: scrollY 1200 plus height 800 reaches a 2000 px child, so this is the bottom.
		// With no child it also counts as bottom.
		return child == null || scrollView.getScrollY() + scrollView.getHeight() >= child.getHeight();
	}

	private void handleTouch(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			tracking = true;
			break;
		case MotionEvent.ACTION_MOVE:
			// If the DOWN never arrived here, the first MOVE serves as the gesture's start point.
			if (!tracking) {
				downY = event.getY();
				tracking = true;
			}
			// dy is positive when the finger moves down. Example: down at y=100 and move to y=300
			// gives dy 200, which passes a 180 px threshold and shows the release prompt.
			float dy = event.getY() - downY;
			if (headerState != STATE_UPDATING && footerState != STATE_UPDATING) {
				if (dy > 0 && atTop()) {
					headerState = dy > threshold ? STATE_READY : STATE_PULLING;
					showHeaderText(headerState == STATE_READY ? "松开立即刷新" : "下拉刷新");
				} else if (dy < 0 && footerUsed && atBottom()) {
					// -dy turns the upward distance into a positive number for the threshold test.
					footerState = -dy > threshold ? STATE_READY : STATE_PULLING;
					footerView.setText(footerState == STATE_READY ? "松开加载更多" : "上拉加载更多");
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			tracking = false;
			// Header and footer are checked separately. READY starts updating, PULLING resets to
			// idle, and UPDATING is left for the caller to end.
			if (headerState == STATE_READY) {
				startHeaderUpdating();
			} else if (headerState == STATE_PULLING) {
				setHeaderUpdatingComplete();
			}
			if (footerState == STATE_READY) {
				startFooterUpdating();
			} else if (footerState == STATE_PULLING) {
				setFooterUpdatingComplete();
			}
			break;
		default:
			break;
		}
	}

	private void showHeaderText(String text) {
		headerView.setVisibility(View.VISIBLE);
		// With lastUpdated set, the header reads two lines: the prompt, then the stored text.
		headerView.setText(lastUpdated == null ? text : text + "\n" + lastUpdated);
	}

	private void startHeaderUpdating() {
		// The state is set before the listeners run, so drags made during an update change
		// nothing.
		headerState = STATE_UPDATING;
		showHeaderText("正在刷新...");
		if (updatingListener != null) {
			updatingListener.onHeaderUpdating(this);
		}
		if (headerListener != null) {
			headerListener.onHeaderUpdating(ACTION_HEADER);
		}
	}

	private void startFooterUpdating() {
		footerState = STATE_UPDATING;
		footerView.setText("正在加载...");
		if (updatingListener != null) {
			updatingListener.onFooterUpdating(this);
		}
		if (headerListener != null) {
			// The footer reaches the int-based listener through onUpdatingForget with
			// ACTION_FOOTER.
			headerListener.onUpdatingForget(ACTION_FOOTER);
		}
	}

	/**
	 * Both setters share a name, and the argument type decides which slot is filled. Each slot
	 * holds one listener, and a new one replaces the old.
	 */
	public void setOnHeaderUpdatingListener(OnUpdatingListener listener) {
		this.updatingListener = listener;
	}

	public void setOnHeaderUpdatingListener(OnHeaderUpdatingListener listener) {
		this.headerListener = listener;
	}

	/** 是否启用上拉加载 */
	public void setFooterIsUsed(boolean used) {
		footerUsed = used;
		// Disabling hides the footer tip, but a footer already in progress keeps its state.
		footerView.setVisibility(used ? View.VISIBLE : View.GONE);
	}

	/** 代码触发一次下拉刷新；scrollToTop 为 true 时先滚到顶部 */
	public void headerUpdating(boolean scrollToTop) {
		if (scrollToTop) {
			scrollView.scrollTo(0, 0);
		}
		// Unlike a touch release, no state is checked here, so listeners are notified even if an
		// update is already running.
		startHeaderUpdating();
	}

	/** 只显示正在刷新，不通知监听器 */
	public void startRefresh() {
		// Shows progress without calling listeners; ending it still needs
		// setHeaderUpdatingComplete or finshRefresh.
		headerState = STATE_UPDATING;
		showHeaderText("正在刷新...");
	}

	public void setHeaderUpdatingComplete() {
		headerState = STATE_IDLE;
		// Returns the header to idle and hides it; the stored lastUpdated text is kept.
		headerView.setVisibility(View.GONE);
	}

	public void setFooterUpdatingComplete() {
		footerState = STATE_IDLE;
		// Resets only the text; visibility stays as setFooterIsUsed left it.
		footerView.setText("上拉加载更多");
	}

	/** 收起刷新与加载 */
	public void finshRefresh() {
		setHeaderUpdatingComplete();
		setFooterUpdatingComplete();
	}

	public void stopRefresh() {
		finshRefresh();
	}

	/** 收起下拉刷新，并记下提示文字与刷新时间，下次下拉时显示 */
	public void onHeaderRefreshComplete(int textResId, String time) {
		// The stored text is the resource string, a space, then time (or "" when time is null); it
		// shows on the header's second line from the next pull.
		lastUpdated = context.getString(textResId) + " " + (time == null ? "" : time);
		setHeaderUpdatingComplete();
	}
}
