/* Stand-in for the AMap 2D map SDK (com.amap.api.maps2d.overlay): shared part of the route
 * overlays. A route is known only by its two ends, so the overlay puts a start and an end marker
 * on the map and a line between them in the route's colour. */
package com.amap.api.maps2d.overlay;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public abstract class RouteOverlay {

    protected final Context context;
    protected final AMap aMap;
    protected final LatLng startPoint;
    protected final LatLng endPoint;
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<AMap.Line> lines = new ArrayList<AMap.Line>();
    private boolean nodeIconVisible = true;

    public RouteOverlay(Context context, AMap aMap, LatLonPoint start, LatLonPoint end) {
        this.context = context;
        this.aMap = aMap;
        this.startPoint = new LatLng(start.getLatitude(), start.getLongitude());
        this.endPoint = new LatLng(end.getLatitude(), end.getLongitude());
    }

    /** Colour of the line this overlay draws. */
    protected abstract int getLineColor();

    public void addToMap() {
        markers.add(aMap.addMarker(new MarkerOptions().position(startPoint).title("起点")
                .icon(getStartBitmapDescriptor())));
        markers.add(aMap.addMarker(new MarkerOptions().position(endPoint).title("终点")
                .icon(getEndBitmapDescriptor())));
        List<LatLng> points = new ArrayList<LatLng>();
        points.add(startPoint);
        points.add(endPoint);
        lines.add(aMap.addLine(points, getLineColor()));
    }

    public void removeFromMap() {
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
        for (AMap.Line line : lines) {
            aMap.removeLine(line);
        }
        lines.clear();
    }

    /** Whether the icons at the route's turning points are shown; a straight line has none. */
    public void setNodeIconVisibility(boolean visible) {
        this.nodeIconVisible = visible;
    }

    /** Centres the camera between the ends, zoomed so that both fit. */
    public void zoomToSpan() {
        double span = Math.max(Math.abs(startPoint.latitude - endPoint.latitude),
                Math.abs(startPoint.longitude - endPoint.longitude));
        float zoom = 18f;
        if (span > 0) {
            zoom = (float) Math.max(3.0, Math.min(18.0, Math.log(360.0 / span) / Math.log(2)));
        }
        LatLng center = new LatLng((startPoint.latitude + endPoint.latitude) / 2,
                (startPoint.longitude + endPoint.longitude) / 2);
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(center, zoom));
    }

    protected BitmapDescriptor getStartBitmapDescriptor() {
        return BitmapDescriptorFactory.defaultMarker(120f);
    }

    protected BitmapDescriptor getEndBitmapDescriptor() {
        return BitmapDescriptorFactory.defaultMarker(0f);
    }

    protected BitmapDescriptor getBusBitmapDescriptor() {
        return BitmapDescriptorFactory.defaultMarker(240f);
    }

    protected BitmapDescriptor getWalkBitmapDescriptor() {
        return BitmapDescriptorFactory.defaultMarker(60f);
    }

    protected BitmapDescriptor getDriveBitmapDescriptor() {
        return BitmapDescriptorFactory.defaultMarker(30f);
    }

    protected int getBusColor() {
        return Color.parseColor("#537edc");
    }

    protected int getWalkColor() {
        return Color.parseColor("#6db74d");
    }

    protected int getDriveColor() {
        return Color.parseColor("#ff7100");
    }
}
