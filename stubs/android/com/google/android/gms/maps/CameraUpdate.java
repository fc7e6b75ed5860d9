// Stand-in for Google Maps' CameraUpdate (play-services-maps is not in the build): a change of camera target and/or zoom.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    // null keeps the target; NaN keeps the zoom.
    private final LatLng target;
    private final float zoom;
    private final float zoomBy;

    CameraUpdate(LatLng target, float zoom, float zoomBy) {
        this.target = target;
        this.zoom = zoom;
        this.zoomBy = zoomBy;
    }

    CameraPosition applyTo(CameraPosition from) {
        return new CameraPosition(
                target != null ? target : from.target,
                (Float.isNaN(zoom) ? from.zoom : zoom) + zoomBy);
    }
}
