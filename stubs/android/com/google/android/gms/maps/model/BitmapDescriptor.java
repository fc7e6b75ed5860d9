// Stand-in for Google Maps' BitmapDescriptor (play-services-maps is not in the build): names the drawable of a pin.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
