/*
 * Process-wide state the screens share through static fields: the signed-in user with its id and
 * token, the GeoIP location, the gift catalogue, the rooms and the server addresses. All of it
 * lasts only as long as the process.
 */
package watch.stream.molive;

import java.util.ArrayList;

import watch.stream.molive.Model.GiftModel;
import watch.stream.molive.Model.RoomModel;
import watch.stream.molive.Model.UserModel;
import watch.stream.molive.geoip.GeoIPModel;

/**
 * The app's global state, shared by the screens, and the addresses of its servers.
 */
public class AppData {
    public static UserModel mUser;
    public static String mUserID;
    public static String mToken;
    public static GeoIPModel mGeoIp;
    /**
     * Starts empty, so unlike mRooms it is never null until reassigned.
     */
    public static ArrayList<GiftModel> mGift = new ArrayList<>();
    public static ArrayList<RoomModel> mRooms;
    /**
     * Base address of the REST server; the gift and bullet requests append their endpoint to it.
     */
    public static String mApiUrl = "https://api.host.example/api/molive/";
    /**
     * Address of the GeoIP service, which answers the caller's latitude and longitude.
     */
    public static String mGeoIpUrl = "https://geoip.host.example/json/";
}
