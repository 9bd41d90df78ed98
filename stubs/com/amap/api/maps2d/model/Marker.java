/* Stand-in for the AMap 2D map SDK (com.amap.api.maps2d.model): a marker on the map. Showing
 * its info window asks the map's InfoWindowAdapter for the window view. */
package com.amap.api.maps2d.model;

import android.view.View;

public final class Marker {

    /** What the marker needs from its map. */
    public interface Host {
        View createInfoWindow(Marker marker);

        void removeMarker(Marker marker);
    }

    private final Host host;
    private LatLng position;
    private String title;
    private Object object;
    private final BitmapDescriptor icon;
    private View infoWindow;

    public Marker(Host host, MarkerOptions options) {
        this.host = host;
        this.position = options.position;
        this.title = options.title;
        this.icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Object getObject() {
        return object;
    }

    /** Any object the app wants to keep with this marker. */
    public void setObject(Object object) {
        this.object = object;
    }

    public void showInfoWindow() {
        infoWindow = host.createInfoWindow(this);
    }

    public void hideInfoWindow() {
        infoWindow = null;
    }

    public boolean isInfoWindowShown() {
        return infoWindow != null;
    }

    public void remove() {
        infoWindow = null;
        host.removeMarker(this);
    }
}
