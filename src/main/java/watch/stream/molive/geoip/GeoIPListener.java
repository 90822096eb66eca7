/*
 * Receives GeoIP's single result on the main thread: a location, or failure.
 */
package watch.stream.molive.geoip;

public interface GeoIPListener {
    void onGeoIPSuccess(GeoIPModel geoIPModel);

    void onGeoIPFailed();
}
