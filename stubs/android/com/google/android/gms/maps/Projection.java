// Stand-in for Google Maps' Projection (play-services-maps is not in the build): a plain linear mapping of the view onto degrees.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    private final CameraPosition camera;
    private final float widthDp;
    private final float heightDp;

    Projection(CameraPosition camera, float widthDp, float heightDp) {
        this.camera = camera;
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    /**
     * The world is 256 dp wide at zoom 0 and doubles with each zoom level; latitude uses the same
     * scale (no Mercator stretch). The region is centred on the camera target.
     */
    public VisibleRegion getVisibleRegion() {
        double degreesPerDp = 360.0 / (256.0 * Math.pow(2.0, camera.zoom));
        double halfLng = widthDp / 2.0 * degreesPerDp;
        double halfLat = heightDp / 2.0 * degreesPerDp;
        LatLng t = camera.target;
        return new VisibleRegion(new LatLngBounds(
                new LatLng(t.latitude - halfLat, t.longitude - halfLng),
                new LatLng(t.latitude + halfLat, t.longitude + halfLng)));
    }
}
