/* Stand-in for the YJF offer wall SDK (com.ralvatro.offer.sdk): keeps the app and user ids;
 * there is no offer server to register with. */
package com.ralvatro.offer.sdk;

import android.content.Context;

import com.ralvatro.offer.sdk.widget.UpdateScordNotifier;

public class YjfSDK {

    private static YjfSDK instance;

    private String appId;
    private String coopInfo;
    private UpdateScordNotifier notifier;

    private YjfSDK() {
    }

    public static synchronized YjfSDK getInstance(Context context, UpdateScordNotifier notifier) {
        if (instance == null) {
            instance = new YjfSDK();
        }
        if (notifier != null) {
            instance.notifier = notifier;
        }
        return instance;
    }

    public void initInstance(String appId, String appKey, String devId, String channel) {
        this.appId = appId;
    }

    /** The user id the points belong to. */
    public void setCoopInfo(String coopInfo) {
        this.coopInfo = coopInfo;
    }

    public void recordAppClose() {
    }
}
