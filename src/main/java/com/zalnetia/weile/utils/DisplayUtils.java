/*
 * Hides or toggles the soft keyboard, and tests whether a touch falls inside a view's area on the
 * screen.
 */
package com.zalnetia.weile.utils;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/** 软键盘与触摸范围 */
public class DisplayUtils {

	/** 收起当前 Activity 的软键盘 */
	public static void hideSoftInput(Activity activity) {
		if (activity == null) {
			return;
		}
		View focus = activity.getCurrentFocus();
		if (focus == null) {
			// With nothing focused, the decor view's window token is used, so the keyboard can
			// still be hidden.
			focus = activity.getWindow().getDecorView();
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	/** 切换软键盘的显示 */
	@SuppressWarnings("deprecation")
	public static void toggleSoftInput(Context context) {
		if (context == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// HIDE_NOT_ALWAYS lets the toggle hide a keyboard that was not forced open.
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/** 触点（屏幕坐标）是否落在 view 的范围内 */
	public static boolean inRangeOfView(View view, MotionEvent ev) {
		if (view == null || ev == null) {
			return false;
		}
		int[] location = new int[2];
		// The view's screen position is compared with getRawX and getRawY, which are also in
		// screen coordinates, so the view's parents do not shift the result.
		view.getLocationOnScreen(location);
		float x = ev.getRawX();
		float y = ev.getRawY();
		// The edges are included: a view at x = 100 that is 50 wide accepts a raw x from 100 to
		// 150.
		return x >= location[0] && x <= location[0] + view.getWidth()
				&& y >= location[1] && y <= location[1] + view.getHeight();
	}
}
