/*
 * Holds the enter and exit animation ids for the next screen change in two static fields; clear
 * sets both back to 0.
 */
package com.zalnetia.weile.utils;

/** 记录下一次页面切换要用的进出动画，用过一次后清除 */
public class AnimationUtil {

	public static int ANIM_IN = 0;
	public static int ANIM_OUT = 0;

	public static void setLayout(int animIn, int animOut) {
		ANIM_IN = animIn;
		ANIM_OUT = animOut;
	}

	public static void clear() {
		ANIM_IN = 0;
		ANIM_OUT = 0;
	}
}
