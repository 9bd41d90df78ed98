/*
 * Saves a refresh time passed in as text to a private preferences file, replacing any earlier
 * value under the same key.
 */
package com.zalnetia.weile.view.swipemenulistview;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the time of the last pull-to-refresh.
 */
public class RefreshTime {

    private static final String PREFS_NAME = "refresh_time";
    private static final String KEY_TIME = "time";

    private RefreshTime() {
    }

    public static void setRefreshTime(Context context, String time) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // commit writes synchronously before returning, and its success flag is ignored.
        prefs.edit().putString(KEY_TIME, time).commit();
    }
}
