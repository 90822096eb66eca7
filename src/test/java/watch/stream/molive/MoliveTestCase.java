/*
 * A base for Robolectric tests. startStandIns runs before each test and stopStandIns after it, so
 * every test gets new local servers, cleared app statics and freshly seeded data. The helpers read
 * and write database paths synchronously by idling the main looper after each call, and turn
 * seeded nodes into models. await polls a condition while idling.
 */
package watch.stream.molive;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import device.MediaScanProvider;
import server.GeoIpServer;
import server.RestServer;
import server.SeedData;
import watch.stream.molive.Model.GiftModel;
import watch.stream.molive.Model.RoomModel;
import watch.stream.molive.Model.UserModel;
import watch.stream.molive.implment.DefaultValueEventListener;

/**
 * What every test starts from, as the host would set it up: the server stand-ins on loopback with
 * the app pointed at them, the seeded database, user u3 signed in, a front camera and the media
 * provider.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MoliveTestCase {
    protected RestServer rest;
    protected GeoIpServer geoIp;

    @Before
    public void startStandIns() throws Exception {
        rest = new RestServer();
        geoIp = new GeoIpServer();
        // Set after the servers are built, since the URLs come from them.
        AppData.mApiUrl = rest.baseUrl();
        AppData.mGeoIpUrl = geoIp.url();
        // AppData's fields are static and outlive a test in the same JVM, so each one is cleared
        // to keep tests apart.
        AppData.mUser = null;
        AppData.mUserID = null;
        AppData.mToken = null;
        AppData.mGeoIp = null;
        AppData.mGift.clear();
        AppData.mRooms = null;
        // The reset comes before the load, so each test sees only the seed and nothing an earlier
        // test wrote.
        FirebaseDatabase.reset();
        SeedData.load();
        FirebaseAuth.getInstance().signIn("u3");
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Camera id 0 reports facing front, so code that looks for a front camera finds one.
        ShadowCamera.addCameraInfo(0, front);
        // Registered under MediaStore's authority, so the app's media queries reach
        // MediaScanProvider.
        Robolectric.setupContentProvider(MediaScanProvider.class, MediaStore.AUTHORITY);
    }

    @After
    public void stopStandIns() {
        rest.stop();
        geoIp.stop();
    }

    protected static void idle() {
        // Runs every task due now on the main looper, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        // Moves the looper clock forward, running delayed tasks such as timed animations and
        // delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds, as answers come from other threads. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        // Up to 250 rounds of 20 ms, about 5 seconds in all; a condition that is already true
        // returns without sleeping.
        for (int i = 0; i < 250 && !condition.call(); i++) {
            Thread.sleep(20);
            idle();
        }
        // Checked once more so a success in the last round passes; otherwise the test fails with
        // "timed out".
        assertTrue("timed out", condition.call());
    }

    protected static Object value(String path) {
        // getValue is null for a path with no data, which is how room tells game rooms from idol
        // rooms.
        return snapshot(path).getValue();
    }

    protected static void set(String path, Object value) {
        FirebaseDatabase.getInstance().getReference().child(path).setValue(value);
        // Idles so the path's listeners run before the test goes on.
        idle();
    }

    protected static UserModel user(String uid) {
        return snapshot("users/" + uid).getValue(UserModel.class);
    }

    /** A seeded room as the lists hand it on: vid and category set. */
    protected static RoomModel room(String vid) {
        boolean game = value("videos/game/" + vid) != null;
        RoomModel room = snapshot("videos/" + (game ? "game/" : "idol/") + vid).getValue(RoomModel.class);
        room.setVid(vid);
        // Category 2 for game rooms, 1 for all others.
        room.setCategory(game ? 2 : 1);
        return room;
    }

    protected static ArrayList<RoomModel> rooms(String... vids) {
        ArrayList<RoomModel> rooms = new ArrayList<>();
        for (String vid : vids) {
            rooms.add(room(vid));
        }
        return rooms;
    }

    /** The views the group gets from now on: hearts and bullets float away within one idle. */
    protected static List<View> added(View group) {
        final List<View> views = new ArrayList<>();
        ((ViewGroup) group).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                views.add(child);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        // The list is live and fills as views are added after this call.
        return views;
    }

    /** The view of the screen's fragment of this class. */
    protected static View page(FragmentActivity screen, Class<?> fragment) {
        // The first fragment of that class wins; null is returned when none is attached.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (fragment.isInstance(f)) {
                return f.getView();
            }
        }
        return null;
    }

    /** The gift catalogue, as MainActivity loads it. */
    protected static ArrayList<GiftModel> gifts() {
        ArrayList<GiftModel> gifts = new ArrayList<>();
        // One model per child of gifts, in the snapshot's child order.
        for (DataSnapshot gift : snapshot("gifts").getChildren()) {
            gifts.add(gift.getValue(GiftModel.class));
        }
        return gifts;
    }

    protected static DataSnapshot snapshot(String path) {
        // A one-slot array lets the anonymous listener hand its snapshot out.
        final DataSnapshot[] out = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new DefaultValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                out[0] = snapshot;
            }
        });
        // Idling delivers the single-value callback; if it hasn't come by then, null is returned.
        idle();
        return out[0];
    }

    protected static <T extends Activity> ActivityController<T> launch(Class<T> screen, Intent intent) {
        // setup drives the activity through create, start, resume and becoming visible.
        return Robolectric.buildActivity(screen, intent).setup();
    }

    protected static Intent intent(Class<?> screen) {
        // An explicit intent for the screen class, built on the test application context.
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }
}
