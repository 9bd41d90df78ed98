/* Stand-in for Baidu Map SDK (com.baidu.mapapi.utils.route): opens the installed Baidu Map app
 * on a route through its baidumap://map/direction link. */
package com.baidu.mapapi.utils.route;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.baidu.mapapi.model.LatLng;

public class BaiduMapRoutePlan {

    private BaiduMapRoutePlan() {
    }

    public static boolean openBaiduMapDrivingRoute(RouteParaOption para, Context context) {
        return open(para, "driving", context);
    }

    public static boolean openBaiduMapTransitRoute(RouteParaOption para, Context context) {
        return open(para, "transit", context);
    }

    public static boolean openBaiduMapWalkingRoute(RouteParaOption para, Context context) {
        return open(para, "walking", context);
    }

    /**
     * The bus strategy in the option is never read here, whereas the Baidu SDK hands it to the map
     * app for a transit route.
     */
    private static boolean open(RouteParaOption para, String mode, Context context) {
        if (para == null || context == null || para.endPoint == null) {
            return false;
        }
        StringBuilder sb = new StringBuilder("baidumap://map/direction?");
        if (para.startPoint != null) {
            sb.append("origin=").append(place(para.startPoint, para.startName)).append('&');
        }
        sb.append("destination=").append(place(para.endPoint, para.endName));
        sb.append("&mode=").append(mode);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sb.toString()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.w("BaiduMapRoutePlan", "Baidu Map app not found", e);
            return false;
        }
    }

    private static String place(LatLng point, String name) {
        String s = "latlng:" + point.latitude + "," + point.longitude;
        if (name != null && name.length() > 0) {
            s += "|name:" + Uri.encode(name);
        }
        return s;
    }
}
