/* Stand-in for the Domob offer wall (cn.dm.android): there is no offer server here, so the wall
 * has no offers and every user has zero points. */
package cn.dm.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.dm.android.listener.CheckPointListener;
import cn.dm.android.model.Point;

public class DMOfferWall {

    private static DMOfferWall instance;

    private String publisherId;
    private String userId;

    private DMOfferWall() {
    }

    public static synchronized void init(Context context, String publisherId) {
        getInstance(context).publisherId = publisherId;
    }

    public static synchronized DMOfferWall getInstance(Context context) {
        if (instance == null) {
            instance = new DMOfferWall();
        }
        return instance;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void showOfferWall(Context context) {
        Log.i("DMOfferWall", "no offers to show");
    }

    /** Reports zero points on the main thread. */
    public void checkPoints(final CheckPointListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResponse(new Point(0));
            }
        });
    }
}
