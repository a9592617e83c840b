/* Stand-in for Google Play services (see README): the real client hands its work to the Play services app, which no host here has. */
package com.google.android.gms.maps.model;

public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        // The values are stored as given, whereas the real class clamps latitude and wraps
        // longitude.
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
