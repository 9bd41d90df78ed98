/*
 * Computes a popup width as the system screen width minus 40dp.
 */
package com.zalnetia.weile.utils.system;

import android.content.res.Resources;

/** 弹出窗口尺寸 */
public class PopupWindowUtil {

	/** 屏幕宽度两侧各留 20dp */
	public static int getWidth() {
		Resources res = Resources.getSystem();
		// At 1080 px wide and density 3, 40dp rounds to 120 px, giving 960.
		return res.getDisplayMetrics().widthPixels - (int) (40 * res.getDisplayMetrics().density + 0.5f);
	}
}
