/* Stand-in for the DevInit offer wall (com.weilelele): no offers, and the current user has
 * earned nothing. */
package com.weilelele;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class DevInit {

    private static String appId;
    private static String currentUserId;

    private DevInit() {
    }

    public static void initGoogleContext(Context context, String id) {
        appId = id;
    }

    public static void setCurrentUserID(Context context, String userId) {
        currentUserId = userId;
    }

    /** Reports a total of zero for the current user on the main thread. */
    public static void getTotalMoney(Context context, final GetTotalMoneyListener listener) {
        if (listener == null) {
            return;
        }
        final String userId = currentUserId;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.getTotalMoneySuccessed(userId, 0L);
            }
        });
    }

    public static void showOffers(Context context) {
        Log.i("DevInit", "no offers to show");
    }
}
