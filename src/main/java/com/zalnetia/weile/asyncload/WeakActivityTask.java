/*
 * Background work that holds its activity weakly; getActivity returns null once the activity is
 * collected.
 */
package com.zalnetia.weile.asyncload;

import android.app.Activity;

import java.lang.ref.WeakReference;

public abstract class WeakActivityTask<T> implements BackgroundWork<T> {

    private WeakReference<Activity> activityRef;

    public WeakActivityTask(Activity activity) {
        activityRef = new WeakReference<Activity>(activity);
    }

    public Activity getActivity() {
        return activityRef == null ? null : activityRef.get();
    }
}
