/*
 * Load callback that holds its activity only weakly, so a pending load does not keep it alive;
 * getActivity returns null once it is collected.
 */
package com.zalnetia.weile.asyncload;

import android.app.Activity;

import java.lang.ref.WeakReference;

public abstract class WeakActivityCallback<T> implements DataLoader.LoadCallback<T> {

    private WeakReference<Activity> activityRef;

    public WeakActivityCallback(Activity activity) {
        activityRef = new WeakReference<Activity>(activity);
    }

    public Activity getActivity() {
        return activityRef == null ? null : activityRef.get();
    }
}
