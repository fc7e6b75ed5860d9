package su.priritia.pivnoidvor.geofences.model;

/**
 * A circular region: centre lat/lng and radius acc in metres.
 */
public class Geo {

    public final double lat;
    public final double lng;
    public final int acc;

    public Geo(double lat, double lng, int acc) {
        this.lat = lat;
        this.lng = lng;
        this.acc = acc;
    }
}
