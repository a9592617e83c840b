/* Stand-in for Google Play services (see README): the real client hands its work to the Play services app, which no host here has. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** Each update is the camera position that it leads to. */
public class CameraUpdateFactory {
    public static CameraPosition newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraPosition(latLng, zoom);
    }

    public static CameraPosition newCameraPosition(CameraPosition cameraPosition) {
        return cameraPosition;
    }

    /** Centres the bounds, at the zoom where their longer side spans the view; padding is left out. */
    public static CameraPosition newLatLngBounds(LatLngBounds bounds, int padding) {
        LatLng sw = bounds.southwest, ne = bounds.northeast;
        double span = Math.max(ne.latitude - sw.latitude, ne.longitude - sw.longitude);
        LatLng centre = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
        // The real update fits the map's pixel size and the padding. Here the zoom is
        // log2(360/span), at most 21.
        return new CameraPosition(centre, (float) Math.min(21, Math.log(360 / span) / Math.log(2)));
    }
}
