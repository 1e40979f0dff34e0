// Stand-in for Google Maps (play-services-maps, not served here): camera moves.
package com.google.android.gms.maps;

import android.content.res.Resources;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    /** The closest zoom the map allows. */
    static final float MAX_ZOOM = 21f;

    private CameraUpdateFactory() {
    }

    /** Centres on a point, keeping the zoom. */
    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(from -> new CameraPosition(latLng, from.zoom));
    }

    /** Centres on the bounds at the largest zoom that shows them in width x height pixels less the padding. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        return new CameraUpdate(from -> {
            // at zoom z the Web Mercator world is 256 * 2^z dp wide
            float worldDp = 256f * Resources.getSystem().getDisplayMetrics().density;
            double lngFraction = (bounds.northeast.longitude - bounds.southwest.longitude) / 360;
            double latFraction = (mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude)) / (2 * Math.PI);
            double zoom = Math.min(log2((width - 2 * padding) / (worldDp * lngFraction)),
                    log2((height - 2 * padding) / (worldDp * latFraction)));
            return new CameraPosition(bounds.getCenter(), (float) Math.min(MAX_ZOOM, zoom));
        });
    }

    private static double mercatorY(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
