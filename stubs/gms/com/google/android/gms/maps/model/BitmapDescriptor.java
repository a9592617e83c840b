/* Stand-in for Google Play services (see README): the real client hands its work to the Play services app, which no host here has. */
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
    /**
     * The resource id is public here, while the real descriptor exposes none.
     */
    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
