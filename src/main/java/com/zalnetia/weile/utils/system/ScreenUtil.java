/*
 * Reads screen size and display density, converts dp and sp to pixels, measures views, and places
 * views inside a RelativeLayout by top margin. Methods given a null context, and the overloads
 * without one, use the system display metrics.
 */
package com.zalnetia.weile.utils.system;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/** 屏幕尺寸与单位换算 */
public class ScreenUtil {

	private static DisplayMetrics metrics(Context context) {
		if (context != null) {
			return context.getResources().getDisplayMetrics();
		}
		return Resources.getSystem().getDisplayMetrics();
	}

	public static int getScreenWidth(Context context) {
		return metrics(context).widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return metrics(context).heightPixels;
	}

	/** dp 转 px（系统显示参数） */
	public static int dip2px(float dpValue) {
		// Adds 0.5 before truncating so the result rounds: 3dp at density 1.5 is 4.5, plus 0.5
		// gives 5.
		return (int) (dpValue * metrics(null).density + 0.5f);
	}

	public static int dip2px(Context context, float dpValue) {
		return (int) (dpValue * metrics(context).density + 0.5f);
	}

	/** sp 转 px */
	public static int sp2px(float spValue) {
		// scaledDensity also follows the user's font-size setting, so sp sizes grow with it.
		return (int) (spValue * metrics(null).scaledDensity + 0.5f);
	}

	/** 状态栏高度 */
	public static int getStatusBarHeight(Context context) {
		Resources res = context.getResources();
		int id = res.getIdentifier("status_bar_height", "dimen", "android");
		// Returns 0 when the platform defines no status_bar_height dimension.
		return id > 0 ? res.getDimensionPixelSize(id) : 0;
	}

	/** 测量控件高度（未布局时也可用） */
	public static int getHeight(View view) {
		// UNSPECIFIED lets the view take its natural height without a parent limit, which is why
		// it works before layout.
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(spec, spec);
		return view.getMeasuredHeight();
	}

	/** 把控件放到父 RelativeLayout 的 y 处，并加上对齐规则 */
	public static void setLayoutY(View view, int y, int rule) {
		// New params replace any existing ones, so earlier margins, rules and sizes are lost.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.topMargin = y;
		lp.addRule(rule);
		view.setLayoutParams(lp);
	}

	/** 同 setLayoutY，但保留控件原有的宽高 */
	public static void setLayoutY2(View view, int y, int rule) {
		ViewGroup.LayoutParams old = view.getLayoutParams();
		// Only width and height carry over; old margins and rules are still dropped.
		RelativeLayout.LayoutParams lp = old == null
				? new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
				: new RelativeLayout.LayoutParams(old.width, old.height);
		lp.topMargin = y;
		lp.addRule(rule);
		view.setLayoutParams(lp);
	}
}
