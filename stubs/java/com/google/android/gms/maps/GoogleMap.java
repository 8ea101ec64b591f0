// Stand-in for play-services-maps (not served): the map, keeping its markers, camera, visible region and type in memory (nothing is drawn).
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the real map, it can be constructed directly and exposes getMarkers, removeMarker and
 * listener getters.
 */
public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    private static final double MAX_ZOOM = 21;

    private final List<Marker> markers = new ArrayList<>();
    private int mapType = MAP_TYPE_NORMAL;
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2);
    private OnCameraIdleListener cameraIdleListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    /** The markers on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return markers;
    }

    public void removeMarker(Marker marker) {
        markers.remove(marker);
    }

    public void clear() {
        markers.clear();
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /** The box the camera shows around its target: the view is one tile, 360 / 2^zoom degrees of longitude wide. */
    public Projection getProjection() {
        // The real projection depends on view size, but here zoom 2 gives a box of ±45° longitude
        // and ±21.25° latitude.
        double halfLongitude = Math.min(180, 180 / Math.pow(2, cameraPosition.zoom));
        double halfLatitude = Math.min(90, 85 / Math.pow(2, cameraPosition.zoom));
        LatLng target = cameraPosition.target;
        return new Projection(new VisibleRegion(new LatLngBounds(
                new LatLng(Math.max(-90, target.latitude - halfLatitude), target.longitude - halfLongitude),
                new LatLng(Math.min(90, target.latitude + halfLatitude), target.longitude + halfLongitude))));
    }

    public void moveCamera(CameraUpdate update) {
        if (update.bounds != null) {
            // The highest zoom at which the box fits in the view.
            double longitudeSpan = update.bounds.northeast.longitude - update.bounds.southwest.longitude;
            double latitudeSpan = update.bounds.northeast.latitude - update.bounds.southwest.latitude;
            // Unlike the real map, it ignores view size and padding, so a 90° by 10° box gives
            // log2(min(4, 17)) = zoom 2.
            double zoom = Math.log(Math.min(360 / longitudeSpan, 170 / latitudeSpan)) / Math.log(2);
            cameraPosition = new CameraPosition(new LatLng((update.bounds.southwest.latitude + update.bounds.northeast.latitude) / 2,
                    (update.bounds.southwest.longitude + update.bounds.northeast.longitude) / 2), (float) Math.min(MAX_ZOOM, zoom));
        } else {
            cameraPosition = new CameraPosition(update.target, update.zoom >= 0 ? update.zoom : cameraPosition.zoom);
        }
        // The real map calls this listener later, after the camera settles, not inside the call.
        if (cameraIdleListener != null) {
            cameraIdleListener.onCameraIdle();
        }
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        // It jumps without animating and calls onFinish before returning, unlike the real map.
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public OnMarkerClickListener getOnMarkerClickListener() {
        return markerClickListener;
    }

    public OnInfoWindowClickListener getOnInfoWindowClickListener() {
        return infoWindowClickListener;
    }

    public InfoWindowAdapter getInfoWindowAdapter() {
        return infoWindowAdapter;
    }
}
