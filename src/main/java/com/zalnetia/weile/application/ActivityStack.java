package com.zalnetia.weile.application;

import android.app.Activity;

import java.util.Stack;

/**
 * 应用内打开的Activity栈. Screens add themselves in onCreate and remove themselves in onDestroy;
 * the top of the stack is the screen in front.
 */
public class ActivityStack {

	private final Stack<Activity> activities = new Stack<Activity>();

	public synchronized void addActivity(Activity activity) {
		if (activity != null) {
			activities.remove(activity);
			activities.push(activity);
		}
	}

	/**
	 * Takes the activity off the stack without finishing it.
	 */
	public synchronized void removeActivity(Activity activity) {
		if (activity != null) {
			activities.remove(activity);
		}
	}

	/**
	 * Takes the current (top) activity off the stack without finishing it.
	 */
	public synchronized void removeActivity() {
		if (!activities.isEmpty()) {
			activities.pop();
		}
	}

	/**
	 * A reused activity (onNewIntent) moves to the top again.
	 */
	public synchronized void pushActivity(Activity activity) {
		addActivity(activity);
	}

	/**
	 * 当前（最上层）的Activity, or null when none is open.
	 */
	public synchronized Activity currentActivity() {
		if (activities.isEmpty()) {
			return null;
		}
		return activities.peek();
	}

	/**
	 * 关闭所有Activity
	 */
	public synchronized void removeAllActivity() {
		while (!activities.isEmpty()) {
			Activity activity = activities.pop();
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * 关闭除指定类之外的所有Activity
	 */
	public synchronized void removeAllActivityExceptOne(Class<?> keep) {
		for (int i = activities.size() - 1; i >= 0; i--) {
			Activity activity = activities.get(i);
			if (!activity.getClass().equals(keep)) {
				activities.remove(i);
				if (!activity.isFinishing()) {
					activity.finish();
				}
			}
		}
	}
}
