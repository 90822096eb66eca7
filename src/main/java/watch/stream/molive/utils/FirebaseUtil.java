/*
 * Maps each kind of app data to a child of the database root, and wraps the videoLocations child
 * in GeoFire for location lookups. Every getter starts again from the default database instance's
 * root, so nothing is cached between calls. setGeoIPVideo writes a room's position under the
 * streamer's uid, and getVideoNearby finds rooms within 50 km of a point.
 */
package watch.stream.molive.utils;

import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.firebase.geofire.GeoQuery;
import com.firebase.geofire.GeoQueryEventListener;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import watch.stream.molive.AppDebug;

/**
 * Where the app keeps its data in the database.
 */
public class FirebaseUtil {
    /**
     * Rooms within this many kilometres count as nearby.
     */
    private static final double NEARBY_RADIUS_KM = 50;

    public static DatabaseReference getBaseRef() {
        // Root reference of the default FirebaseDatabase instance; every other path in this class
        // hangs off it.
        return FirebaseDatabase.getInstance().getReference();
    }

    public static DatabaseReference getUsersRef() {
        return getBaseRef().child("users");
    }

    public static DatabaseReference getVideosRef() {
        return getBaseRef().child("videos");
    }

    public static DatabaseReference getVideoViewerRef() {
        return getBaseRef().child("videoViewers");
    }

    public static DatabaseReference getVideoLastLikesRef() {
        return getBaseRef().child("videoLastLikes");
    }

    public static DatabaseReference getChatsRef() {
        return getBaseRef().child("chats");
    }

    public static DatabaseReference getBulletRef() {
        return getBaseRef().child("bullets");
    }

    public static DatabaseReference getGiftMessageRef() {
        return getBaseRef().child("giftMessages");
    }

    public static DatabaseReference getGiftRef() {
        return getBaseRef().child("gifts");
    }

    public static DatabaseReference getFollowerRef() {
        return getBaseRef().child("follower");
    }

    public static DatabaseReference getFollowingRef() {
        return getBaseRef().child("following");
    }

    public static DatabaseReference getDonateTotalRef() {
        return getBaseRef().child("donate_total");
    }

    public static DatabaseReference getReportRef() {
        return getBaseRef().child("report");
    }

    private static GeoFire getVideoLocations() {
        // A new wrapper on each call; both location helpers use it, so writes and queries share
        // the videoLocations child.
        return new GeoFire(getBaseRef().child("videoLocations"));
    }

    /**
     * Reports the rooms located near (lat, lng) to the listener, as they enter and leave.
     */
    public static GeoQuery getVideoNearby(double lat, double lng, GeoQueryEventListener listener) {
        // GeoFire takes the radius in kilometres, so the query covers a circle of 50 km around the
        // point.
        GeoQuery query = getVideoLocations().queryAtLocation(new GeoLocation(lat, lng), NEARBY_RADIUS_KM);
        // The listener is attached before the query is returned; removing listeners from the
        // returned query is left to the caller.
        query.addGeoQueryEventListener(listener);
        return query;
    }

    /**
     * Records where the room of user uid is streamed from.
     */
    public static void setGeoIPVideo(String uid, double lat, double lng) {
        // The entry is keyed by uid, so a second call for the same user moves that entry instead
        // of adding another.
        getVideoLocations().setLocation(uid, new GeoLocation(lat, lng), new GeoFire.CompletionListener() {
            @Override
            public void onComplete(String key, DatabaseError error) {
                // A failure is only logged and the caller is never told; success does nothing.
                if (error != null) {
                    AppDebug.logError("Location not saved: " + error.getMessage());
                }
            }
        });
    }
}
