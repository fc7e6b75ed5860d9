/*
 * Holds latitude and longitude as floats, which default to 0, and widens them to doubles for a
 * Maps LatLng.
 */
package su.priritia.pivnoidvor.test

import com.google.android.gms.maps.model.LatLng

class Coordinates {
    var lat = 0f
    var lng = 0f

    constructor()

    constructor(lat: Float, lng: Float) {
        this.lng = lng
        this.lat = lat
    }

    fun asLatLng() = LatLng(lat.toDouble(), lng.toDouble())
}
