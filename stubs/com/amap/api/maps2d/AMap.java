/* Stand-in for the AMap 2D map SDK (com.amap.api.maps2d): no tiles are fetched or drawn; the
 * map keeps its markers, route lines and camera, and reports itself loaded once its view is
 * attached to a window. */
package com.amap.api.maps2d;

import android.view.View;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class AMap {

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    /** A line drawn over the map, e.g. one leg of a route. */
    public static final class Line {
        public final List<LatLng> points;
        public final int color;

        Line(List<LatLng> points, int color) {
            this.points = points;
            this.color = color;
        }
    }

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Line> lines = new ArrayList<Line>();
    private LatLng cameraTarget;
    private float cameraZoom = 10f;
    private boolean loaded;
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnMapLoadedListener onMapLoadedListener;
    private OnMarkerClickListener onMarkerClickListener;

    private final Marker.Host markerHost = new Marker.Host() {
        @Override
        public View createInfoWindow(Marker marker) {
            if (infoWindowAdapter == null) {
                return null;
            }
            View window = infoWindowAdapter.getInfoWindow(marker);
            return window != null ? window : infoWindowAdapter.getInfoContents(marker);
        }

        @Override
        public void removeMarker(Marker marker) {
            markers.remove(marker);
        }
    };

    AMap() {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markerHost, options);
        markers.add(marker);
        return marker;
    }

    /** Adds a line through the points; used by the route overlays. */
    public Line addLine(List<LatLng> points, int color) {
        Line line = new Line(new ArrayList<LatLng>(points), color);
        lines.add(line);
        return line;
    }

    public void removeLine(Line line) {
        lines.remove(line);
    }

    /** Removes every marker and line. */
    public void clear() {
        markers.clear();
        lines.clear();
    }

    public void moveCamera(CameraUpdate update) {
        if (update != null && update.target != null) {
            cameraTarget = update.target;
            cameraZoom = update.zoom;
        }
    }

    /** There is no drawing to animate, so this moves at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        this.infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        this.onInfoWindowClickListener = listener;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        this.onMapLoadedListener = listener;
        if (loaded && listener != null) {
            listener.onMapLoaded();
        }
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.onMarkerClickListener = listener;
    }

    void notifyLoaded() {
        if (loaded) {
            return;
        }
        loaded = true;
        if (onMapLoadedListener != null) {
            onMapLoadedListener.onMapLoaded();
        }
    }
}
