/*
 * Result callback that holds its activity weakly; getActivity returns null after collection, so
 * subclasses must check it.
 */
package com.zalnetia.weile.asyncload;

import android.app.Activity;

import java.lang.ref.WeakReference;

public abstract class WeakActivityResult<T> implements ResultCallback<T> {

    private WeakReference<Activity> activityRef;

    public WeakActivityResult(Activity activity) {
        activityRef = new WeakReference<Activity>(activity);
    }

    public Activity getActivity() {
        return activityRef == null ? null : activityRef.get();
    }
}
