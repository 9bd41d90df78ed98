package com.zalnetia.weile.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

/**
 * FragmentActivity base of the order, comment, collect and payment screens: keeps the activity
 * as a Context for its handlers, and lets a screen ask for a translucent status bar or turn the
 * edge swipe that closes it on and off.
 */
public class BaseFragmentActivity extends FragmentActivity {

	/** this activity, for handlers and dialogs that need a Context */
	protected Context activityContext;

	private boolean swipeBackEnable = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityContext = this;
	}

	/** 沉浸式状态栏 */
	public void setTranslucentStatus(boolean on) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			WindowManager.LayoutParams params = getWindow().getAttributes();
			if (on) {
				params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			} else {
				params.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			}
			getWindow().setAttributes(params);
		}
	}

	/** 多页面时只有第一页允许右滑关闭 */
	public void setFirstPageSelected(boolean first) {
		setSwipeBackEnable(first);
	}

	/** 右滑关闭是否可用 */
	public void setSwipeBackEnable(boolean enable) {
		swipeBackEnable = enable;
	}

	/** 窗口样式: true 时窗口不带标题栏; 须在 setContentView 之前调用 */
	public void setWindowStyle(boolean noTitle) {
		if (noTitle) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
	}
}
