/*
 * Tests the home screen and the screens it leads to against the seeded data, with u3 as the
 * expected user. It covers the splash hand-off, the tab-to-page mapping, the offline banner, menu
 * and toolbar actions, live gift catalogue updates, both sign-out paths, feedback saving, and a
 * viewer joining and leaving a room. Navigation is checked by reading the next intent from the
 * starting activity's shadow instead of running the target. Database state is checked through set
 * and value on paths. home waits for the location lookup, so each test starts from a settled
 * screen.
 */
package watch.stream.molive.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.red5pro.streaming.R5Stream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

import watch.stream.molive.AppData;
import watch.stream.molive.MoliveTestCase;
import watch.stream.molive.R;
import watch.stream.molive.fragments.HotFragment;

public class HomeTest extends MoliveTestCase {

    /**
     * Launches MainActivity and waits until the geo lookup has filled AppData.mGeoIp, so later
     * assertions do not race that callback.
     */
    private MainActivity home() throws Exception {
        MainActivity home = launch(MainActivity.class, intent(MainActivity.class)).get();
        await(() -> AppData.mGeoIp != null);
        return home;
    }

    private static void assertStarted(Activity from, Class<?> screen) {
        // Each call takes the next intent from the shadow's queue, so checks made one after
        // another see intents in the order they were started. If nothing was started, the null
        // intent makes this throw.
        assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theSplashOpensHomeForASignedInUserAndStaysForASignedOutOne() {
        SplashScreen splash = launch(SplashScreen.class, intent(SplashScreen.class)).get();
        assertStarted(splash, MainActivity.class);
        assertTrue(splash.isFinishing());
        // Once signed out, the splash neither forwards nor finishes.
        FirebaseAuth.getInstance().signOut();
        splash = launch(SplashScreen.class, intent(SplashScreen.class)).get();
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void tabsShowTheirPagesAroundTheLockedSlot() throws Exception {
        MainActivity home = home();
        ViewGroup tabs = (ViewGroup) home.findViewById(R.id.tabs);
        ViewPager pager = home.getViewPager();
        // Five children: two tabs on each side of a centre slot that has no label view.
        assertEquals(5, tabs.getChildCount());
        assertEquals(0, ((ViewGroup) tabs.getChildAt(2)).getChildCount());
        assertEquals("Games", ((TextView) ((ViewGroup) tabs.getChildAt(3)).getChildAt(0)).getText().toString());
        // Tab 3 maps to page 2 because the centre slot has no page: tabs 0 and 1 go to pages 0 and
        // 1, tab 3 to page 2 and tab 4 to page 3.
        tabs.getChildAt(3).performClick();
        assertEquals(2, pager.getCurrentItem());
        // Clicking the centre slot leaves the pager where it was.
        tabs.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        tabs.getChildAt(4).performClick();
        assertEquals(3, pager.getCurrentItem());
        // The mapping also runs backwards: moving the pager to page 1 selects tab 1 and deselects
        // the others.
        pager.setCurrentItem(1);
        assertTrue(tabs.getChildAt(1).isSelected());
        assertFalse(tabs.getChildAt(4).isSelected());
    }

    @Test
    public void theOfflineBannerShowsWithoutANetwork() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the connectivity check sees no network at all.
        shadowOf(cm).setActiveNetworkInfo(null);
        FirebaseAuth.getInstance().signOut();
        MainActivity home = launch(MainActivity.class, intent(MainActivity.class)).get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_network_unavailable).getVisibility());
    }

    @Test
    public void theStreamButtonAndTheProfileItemOpenTheirScreens() throws Exception {
        MainActivity home = home();
        home.findViewById(R.id.stream).performClick();
        assertStarted(home, StreamingActivity.class);
        // The profile opens for a result and carries the signed-in id; the second log-out test
        // feeds a result back through this same request.
        shadowOf(home).clickMenuItem(R.id.menu_profile);
        ShadowActivity.IntentForResult profile = shadowOf(home).getNextStartedActivityForResult();
        assertEquals("u3", profile.intent.getStringExtra("user_id"));
        assertEquals(MainActivity.PROFILE_REQUEST_CODE, profile.requestCode);
    }

    @Test
    public void theMenuButtonSlidesTheMenuInAndOut() throws Exception {
        MainActivity home = home();
        Toolbar toolbar = (Toolbar) home.findViewById(R.id.toolbar);
        View menuButton = null;
        // The toolbar's navigation control is found by its type; if there were several
        // ImageButtons, the last one would be used.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                menuButton = toolbar.getChildAt(i);
            }
        }
        menuButton.performClick();
        assertTrue(home.getSlidingMenu().isMenuShowing());
        menuButton.performClick();
        assertFalse(home.getSlidingMenu().isMenuShowing());
    }

    @Test
    public void theUserRecordFillsTheMenuAndGiftsFollowTheCatalogueOnceAfterARecreation() throws Exception {
        // The controller is kept so the activity can be recreated after its first load. The gift
        // count must then move by exactly one for each change, which shows the listeners were not
        // registered twice.
        ActivityController<MainActivity> controller = launch(MainActivity.class, intent(MainActivity.class));
        idle();
        controller.recreate();
        idle();
        MainActivity home = controller.get();
        assertEquals("An", AppData.mUser.getNickname());
        assertEquals("An", ((TextView) home.findViewById(R.id.menu_frame).findViewById(R.id.tv_name)).getText().toString());
        assertEquals(7, AppData.mGift.size());
        set("gifts/g7", null);
        // Deleting g7 drops the catalogue from 7 to 6. Adding g8 appends it at index 6 and brings
        // the count back to 7.
        assertEquals(6, AppData.mGift.size());
        Map<String, Object> gift = new HashMap<>();
        gift.put("id", "g8");
        gift.put("name", "Balloon");
        gift.put("price", 2);
        set("gifts/g8", gift);
        assertEquals("Balloon", AppData.mGift.get(6).getName());
        assertEquals(7, AppData.mGift.size());
    }

    @Test
    public void logOutFromTheMenuReturnsToTheSplashSignedOut() throws Exception {
        MainActivity home = home();
        // Logging out from the menu signs out, starts the splash and finishes home.
        home.findViewById(R.id.menu_log_out).performClick();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertStarted(home, SplashScreen.class);
        assertTrue(home.isFinishing());
    }

    @Test
    public void logOutFromTheProfileSignsOutWithTheHomeScreensOwnClient() throws Exception {
        MainActivity home = home();
        shadowOf(home).clickMenuItem(R.id.menu_profile);
        ShadowActivity.IntentForResult profile = shadowOf(home).getNextStartedActivityForResult();
        PrintStream stderr = System.err;
        ByteArrayOutputStream errors = new ByteArrayOutputStream();
        // Handling the result must not print "Already managing" to stderr, so stderr is captured
        // while the result is delivered.
        System.setErr(new PrintStream(errors, true));
        try {
            // RESULT_OK is the code the profile's log-out returns, as ProfileTest asserts.
            shadowOf(home).receiveResult(profile.intent, Activity.RESULT_OK, new Intent());
        } finally {
            // Restoring stderr in finally keeps the capture from leaking into later tests even if
            // delivery throws.
            System.setErr(stderr);
        }
        assertFalse(errors.toString(), errors.toString().contains("Already managing"));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertStarted(home, SplashScreen.class);
        assertTrue(home.isFinishing());
    }

    @Test
    public void menuRowsOpenTheirScreens() throws Exception {
        MainActivity home = home();
        home.findViewById(R.id.menu_feedback).performClick();
        assertStarted(home, FeedbackActivity.class);
        home.findViewById(R.id.menu_privacy_policy).performClick();
        assertStarted(home, PrivacyPolicyActivity.class);
        home.findViewById(R.id.menu_user_agreement).performClick();
        assertStarted(home, UserAgreementActivity.class);
        home.findViewById(R.id.menu_about).performClick();
        assertStarted(home, OurCompanyActivity.class);
        Activity about = launch(OurCompanyActivity.class, intent(OurCompanyActivity.class)).get();
        assertEquals(about.getString(R.string.text_about), ((TextView) about.findViewById(R.id.tv_text)).getText().toString());
    }

    @Test
    public void feedbackIsSavedUnderTheUserAndBlankFeedbackIsRefused() {
        FeedbackActivity feedback = launch(FeedbackActivity.class, intent(FeedbackActivity.class)).get();
        EditText text = (EditText) feedback.findViewById(R.id.et_feedback);
        // Text made only of whitespace counts as blank, so nothing is written under feedback/u3.
        text.setText("  ");
        feedback.findViewById(R.id.btn_send_feedback).performClick();
        assertNull(value("feedback/u3"));
        text.setText("More rooms please");
        feedback.findViewById(R.id.btn_send_feedback).performClick();
        idle();
        // Feedback is stored as a child map under the user, so only its values are checked, not
        // the generated key.
        assertTrue(((Map<?, ?>) value("feedback/u3")).containsValue("More rooms please"));
        assertEquals(feedback.getString(R.string.succ_feedback), ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void aViewerWhoJoinsAndLeavesLeavesTheCountWhereItWas() throws Exception {
        set("videos/idol/u2/viewer", 0);
        // Publishes a live stream named u2, so the viewer screen opened below has something to
        // play.
        R5Stream streamer = new R5Stream(null);
        streamer.publish("u2", R5Stream.RecordType.Live);
        MainActivity home = home();
        ListView hot = (ListView) page(home, HotFragment.class).findViewById(R.id.list);
        // Position 2 is the third of the three rooms in AppData.mRooms, and its index goes into
        // the intent as room_index.
        hot.performItemClick(null, 2, 2);
        ShadowActivity.IntentForResult watching = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(2, watching.intent.getIntExtra("room_index", -1));
        assertEquals(3, AppData.mRooms.size());
        // The viewer screen is launched by hand with the captured intent, because Robolectric did
        // not start it.
        ViewLiveVideoActivity viewer = launch(ViewLiveVideoActivity.class, watching.intent).get();
        idleFor(1500);
        // Joining takes the stored count from 0 to -1, because counts run negative as viewers
        // join.
        assertEquals(-1L, value("videos/idol/u2/viewer"));
        viewer.findViewById(R.id.iv_exit_live_video).performClick();
        // The viewer's result intent is delivered back to home. After leaving, the count returns
        // to 0 and u3 is removed from the room's viewers.
        shadowOf(home).receiveResult(watching.intent, Activity.RESULT_OK, shadowOf(viewer).getResultIntent());
        idle();
        assertEquals(0L, value("videos/idol/u2/viewer"));
        assertNull(value("videoViewers/u2/u3"));
        streamer.stop();
    }

    @Test
    public void aFailedLocationLookupLeavesNoLocation() throws Exception {
        // With geoIp stopped the lookup cannot succeed. The sleep lets the failing request come
        // back before the main looper is drained.
        geoIp.stop();
        launch(MainActivity.class, intent(MainActivity.class));
        Thread.sleep(500);
        idle();
        assertNull(AppData.mGeoIp);
    }
}
