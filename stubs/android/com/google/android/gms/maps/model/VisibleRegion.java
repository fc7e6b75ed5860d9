// Stand-in for Google Maps' VisibleRegion (play-services-maps is not in the build): the bounds a Projection sees.
package com.google.android.gms.maps.model;

public final class VisibleRegion {

    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
