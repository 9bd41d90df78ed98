/*
 * Lays a full-screen image over an Activity's content view the first time each image resource is
 * shown, and removes it on tap. The displayed flag blocks a second guide while one is up.
 * closeGuidePage clears that flag and the view, and then the outside listener runs.
 */
package com.zalnetia.weile.utils.common;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zalnetia.weile.utils.system.SharePrefs;

/**
 * 新功能引导图：每张图只显示一次（SharePrefs 中记 "guide_shown_" + 图片资源名），
 * 盖在页面上，点击后关闭并执行 setOutClickListener 设置的监听。
 */
public class GuidePageTool {

	/** 引导图当前是否显示着 */
	public boolean displayed;

	private View.OnClickListener outClickListener;
	private ImageView guideView;

	public void setOutClickListener(View.OnClickListener listener) {
		this.outClickListener = listener;
	}

	/**
	 * Keys by resource entry name, falling back to the numeric id when the name cannot be
	 * resolved.
	 */
	private static String key(Activity activity, int resId) {
		String name;
		try {
			name = activity.getResources().getResourceEntryName(resId);
		} catch (RuntimeException e) {
			name = String.valueOf(resId);
		}
		return "guide_shown_" + name;
	}

	/** 显示引导图；这张图已显示过（或正显示着别的引导）时返回 false */
	public boolean displayGuidePage(Activity activity, int resId) {
		if (displayed || activity == null || SharePrefs.get(activity, key(activity, resId), false)) {
			return false;
		}
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		if (content == null) {
			return false;
		}
		// Recorded as shown before the view is added, so a guide the user leaves without tapping
		// still never returns.
		SharePrefs.set(activity, key(activity, resId), true);
		guideView = new ImageView(activity);
		guideView.setScaleType(ImageView.ScaleType.FIT_XY);
		guideView.setImageResource(resId);
		guideView.setClickable(true);
		guideView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing comes first, so the listener already sees displayed as false and may
				// show the next guide.
				closeGuidePage();
				if (outClickListener != null) {
					outClickListener.onClick(v);
				}
			}
		});
		content.addView(guideView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		displayed = true;
		return true;
	}

	public void closeGuidePage() {
		if (guideView != null && guideView.getParent() instanceof ViewGroup) {
			((ViewGroup) guideView.getParent()).removeView(guideView);
		}
		guideView = null;
		displayed = false;
	}
}
