/* Stand-in for the DianRu offer wall (com.yql.dr.sdk): every user has a score of zero. */
package com.yql.dr.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class DRSdk {

    private static String userId;

    private DRSdk() {
    }

    public static void initialize(Context context, boolean debug, String user) {
        userId = user;
    }

    public static void setUserId(String user) {
        userId = user;
    }

    /** Reports a score of zero on the main thread. */
    public static void getScore(Context context, final DRScoreInterface callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.scoreResultCallback(0);
            }
        });
    }
}
