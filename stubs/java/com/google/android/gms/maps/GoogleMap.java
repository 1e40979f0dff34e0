// Stand-in for Google Maps (play-services-maps, not served here): a map that keeps its markers, camera and
// listeners but draws nothing. Taps on markers are the app's own listener calls.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);
        View getInfoContents(Marker marker);
    }

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2f);
    private OnMarkerClickListener onMarkerClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private View infoWindow;

    GoogleMap() {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, this::showInfoWindow);
        markers.add(marker);
        return marker;
    }

    /** Removes all markers (and the info window shown). */
    public void clear() {
        markers.clear();
        infoWindow = null;
    }

    /** Moves the camera at once to where the animation would end. */
    public void animateCamera(CameraUpdate update) {
        cameraPosition = update.move.apply(cameraPosition);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /** Builds the info window view through the adapter, as the real map does before drawing it. */
    private void showInfoWindow(Marker marker) {
        infoWindow = null;
        if (infoWindowAdapter != null) {
            infoWindow = infoWindowAdapter.getInfoWindow(marker);
            if (infoWindow == null) {
                infoWindow = infoWindowAdapter.getInfoContents(marker);
            }
        }
    }
}
