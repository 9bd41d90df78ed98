/* Stand-in for the AMap search SDK (com.amap.api.services.geocoder): looks addresses up in the
 * stand-in's places (core.Place). A name lookup succeeds (code 0) with the points of the places whose
 * name or address holds it, in the city given; a point lookup succeeds with the address of the
 * nearest place within the radius, or with one whose parts are all unknown (null) when there is
 * none. Results arrive on the main thread. */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.Place;

import java.util.ArrayList;
import java.util.List;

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
        List<GeocodeAddress> found = new ArrayList<GeocodeAddress>();
        for (Place p : Place.find(query.getLocationName(), query.getCity(), null, 0)) {
            found.add(new GeocodeAddress(p.formatAddress(), p.point));
        }
        final GeocodeResult result = new GeocodeResult(query, found);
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
        List<Place> near = Place.find(null, null, query.getPoint(), query.getRadius());
        Place p = near.isEmpty() ? null : near.get(0);
        final RegeocodeResult result = new RegeocodeResult(query, p == null ? new RegeocodeAddress(null, null, null, null,
                null) : new RegeocodeAddress(p.formatAddress(), p.province, p.city, p.district, null));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                l.onRegeocodeSearched(result, 0);
            }
        });
    }
}
