/* Stand-in for the YJF score wall (com.ralvatro.offer.scorewall): no offers, zero score. */
package com.ralvatro.offer.scorewall;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ralvatro.offer.sdk.widget.UpdateScordNotifier;

public class ScoreWallSDK {

    /** sid of a score that belongs to this app. */
    private static final int SID_THIS_APP = 1;

    private static ScoreWallSDK instance;

    private ScoreWallSDK() {
    }

    public static synchronized ScoreWallSDK getInstance(Context context) {
        if (instance == null) {
            instance = new ScoreWallSDK();
        }
        return instance;
    }

    /** Reports a total score of zero on the main thread. */
    public void getScore(Context context, final UpdateScordNotifier notifier) {
        if (notifier == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                notifier.updateScoreSuccess(SID_THIS_APP, 0, 0, null);
            }
        });
    }

    public void showScoreWall() {
        Log.i("ScoreWallSDK", "no offers to show");
    }
}
