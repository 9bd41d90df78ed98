/* Stand-in for the AMap search SDK (com.amap.api.services.geocoder): there is no address data
 * here. A name lookup succeeds (code 0) with no points; a point lookup succeeds with an address
 * whose parts are all unknown (null). Results arrive on the main thread. */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class GeocodeSearch {

    /** Coordinates in AMap's own (GCJ-02) system. */
    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {
        void onGeocodeSearched(GeocodeResult result, int rCode);

        void onRegeocodeSearched(RegeocodeResult result, int rCode);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationNameAsyn(GeocodeQuery query) {
        final OnGeocodeSearchListener l = listener;
        if (l == null) {
            return;
        }
        final GeocodeResult result = new GeocodeResult(query, new ArrayList<GeocodeAddress>());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                l.onGeocodeSearched(result, 0);
            }
        });
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        final OnGeocodeSearchListener l = listener;
        if (l == null) {
            return;
        }
        final RegeocodeResult result = new RegeocodeResult(query,
                new RegeocodeAddress(null, null, null, null, null));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                l.onRegeocodeSearched(result, 0);
            }
        });
    }
}
