package su.priritia.pivnoidvor.model

/**
 * The user's own position on the map: x is the latitude, y the longitude.
 */
class MeOnMap(val x: Double, val y: Double)
