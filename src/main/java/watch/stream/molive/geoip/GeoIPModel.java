/*
 * Filled from the JSON fields of the same names; a missing field stays 0.0.
 */
package watch.stream.molive.geoip;

/**
 * Where the GeoIP service places the device.
 */
public class GeoIPModel {
    private double latitude;
    private double longitude;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
