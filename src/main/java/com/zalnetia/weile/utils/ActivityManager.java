/*
 * Keeps one process-wide stack of registered activities. getAppManager creates the single instance
 * lazily under the class lock. addActivity pushes an activity onto the stack, and finishActivity
 * removes it and finishes it unless it is already finishing.
 */
package com.zalnetia.weile.utils;

import android.app.Activity;

import java.util.Stack;

/** 登记的 Activity 栈 */
public class ActivityManager {

	private static ActivityManager instance;
	private final Stack<Activity> activityStack = new Stack<Activity>();

	private ActivityManager() {
	}

	public static synchronized ActivityManager getAppManager() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/** 从栈中移除并结束 */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
