// Stands in for Google Maps' GoogleMap: keeps the markers, polylines and camera given to it (Web Mercator camera).
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    private final View view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 2);

    GoogleMap(View view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines);
        polylines.add(polyline);
        return polyline;
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    public List<Polyline> getPolylines() {
        return polylines;
    }

    /**
     * Moves the camera at once, with no animation; a bounds update before layout uses the display
     * size, where the real map throws, and the fitted zoom is kept between 2 and 21.
     */
    public void animateCamera(CameraUpdate update) {
        if (update.bounds == null) {
            camera = CameraPosition.fromLatLngZoom(update.target, Float.isNaN(update.zoom) ? camera.zoom : update.zoom);
            return;
        }
        double x1 = x(update.bounds.southwest.longitude), x2 = x(update.bounds.northeast.longitude);
        double y1 = y(update.bounds.southwest.latitude), y2 = y(update.bounds.northeast.latitude);
        if (x2 < x1) x2 += 1;
        double zx = log2(Math.max(1, width() - 2 * update.padding) / tile() / (x2 - x1));
        double zy = log2(Math.max(1, height() - 2 * update.padding) / tile() / (y1 - y2));
        float zoom = (float) Math.max(2, Math.min(21, Math.min(zx, zy)));
        camera = CameraPosition.fromLatLngZoom(new LatLng(lat((y1 + y2) / 2), lng((x1 + x2) / 2)), zoom);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        double scale = tile() * Math.pow(2, camera.zoom);
        double cx = x(camera.target.longitude), cy = y(camera.target.latitude);
        double hw = Math.min(0.4999, width() / scale / 2), hh = height() / scale / 2;
        LatLng sw = new LatLng(lat(cy + hh), lng(cx - hw)), ne = new LatLng(lat(cy - hh), lng(cx + hw));
        return new Projection(new VisibleRegion(new LatLngBounds(sw, ne)));
    }

    /**
     * Ignored, so no location layer or dot is shown.
     */
    public void setMyLocationEnabled(boolean enabled) {}

    /**
     * Ignored, so marker clicks never reach a listener.
     */
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {}

    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        // Reports the map as loaded on the next main-looper turn, since no tiles load.
        if (callback != null) new Handler(Looper.getMainLooper()).post(callback::onMapLoaded);
    }

    private DisplayMetrics metrics() {
        return view.getResources().getDisplayMetrics();
    }

    private double tile() {
        return 256 * metrics().density;
    }

    private double width() {
        return view.getWidth() > 0 ? view.getWidth() : metrics().widthPixels;
    }

    private double height() {
        return view.getHeight() > 0 ? view.getHeight() : metrics().heightPixels;
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }

    private static double x(double lng) {
        return (lng + 180) / 360;
    }

    private static double y(double lat) {
        double s = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    private static double lng(double x) {
        return x * 360 - 180;
    }

    private static double lat(double y) {
        y = Math.max(0, Math.min(1, y));
        return 90 - Math.toDegrees(2 * Math.atan(Math.exp((y - 0.5) * 2 * Math.PI)));
    }
}
