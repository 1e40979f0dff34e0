// Stand-in for Google Maps (play-services-maps, not served here): a marker kept by its GoogleMap.
package com.google.android.gms.maps.model;

import java.util.function.Consumer;

public final class Marker {

    private final LatLng position;
    private final String title;
    private final String snippet;
    private final Consumer<Marker> infoWindow;
    private Object tag;

    /** Made by GoogleMap.addMarker; infoWindow is how the map shows this marker's info window. */
    public Marker(MarkerOptions options, Consumer<Marker> infoWindow) {
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
        this.infoWindow = infoWindow;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void showInfoWindow() {
        infoWindow.accept(this);
    }
}
