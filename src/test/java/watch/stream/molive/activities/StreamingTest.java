/*
 * Tests the broadcaster screen for u3. It covers the title check, the three-second countdown,
 * writing the room, publishing through R5Stream and tagging its location. It also covers leaving
 * before and after going live, a missing camera, and the live room's chat, hearts, gifts, bullets
 * and viewers. studio launches the screen and keeps its controller, start types a title and
 * presses start, and goLive also waits out the countdown and the location write. play opens a
 * separate R5Stream player and returns its connection events, whose first entry shows whether u3
 * is streaming.
 */
package watch.stream.molive.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.firebase.geofire.GeoLocation;
import com.firebase.geofire.GeoQueryEventListener;
import com.google.firebase.database.DatabaseError;
import com.red5pro.streaming.R5Stream;
import com.red5pro.streaming.event.R5ConnectionEvent;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import watch.stream.molive.AppData;
import watch.stream.molive.Model.Author;
import watch.stream.molive.Model.GiftMessageModel;
import watch.stream.molive.Model.MessageModel;
import watch.stream.molive.MoliveTestCase;
import watch.stream.molive.R;
import watch.stream.molive.utils.FirebaseUtil;

public class StreamingTest extends MoliveTestCase {
    /**
     * Kept so tests can drive the lifecycle (pause, stop, destroy) after studio returns.
     */
    private ActivityController<StreamingActivity> controller;

    private StreamingActivity studio() {
        // Fixes the id under which the room is written, videos/idol/u3.
        AppData.mUserID = "u3";
        controller = launch(StreamingActivity.class, intent(StreamingActivity.class));
        idle();
        return controller.get();
    }

    private static StreamingActivity start(StreamingActivity studio) {
        ((EditText) studio.findViewById(R.id.et_stream_name)).setText("My show");
        studio.findViewById(R.id.btn_start_stream).performClick();
        idle();
        return studio;
    }

    private StreamingActivity goLive() throws Exception {
        StreamingActivity studio = start(studio());
        // 3500 ms covers the three one-second countdown ticks plus slack, and then the location
        // write is awaited.
        idleFor(3500);
        await(() -> value("videoLocations/u3") != null);
        return studio;
    }

    private static List<R5ConnectionEvent> play(String name) {
        final List<R5ConnectionEvent> events = new ArrayList<>();
        R5Stream viewer = new R5Stream(null);
        // Every connection event is recorded in order; callers read index 0.
        viewer.setListener(events::add);
        viewer.play(name);
        idle();
        return events;
    }

    @Test
    public void anEmptyTitleIsRefused() {
        StreamingActivity studio = studio();
        studio.findViewById(R.id.btn_start_stream).performClick();
        assertEquals(studio.getString(R.string.err_stream_title), ShadowToast.getTextOfLatestToast());
        assertNull(value("videos/idol/u3"));
    }

    @Test
    public void goingLiveCountsDownWritesTheRoomPublishesAndTagsItsPlace() throws Exception {
        StreamingActivity studio = studio();
        ((EditText) studio.findViewById(R.id.et_stream_name)).setText("My show");
        studio.findViewById(R.id.btn_start_stream).performClick();
        idle();
        // The countdown shows 3 right after start and 2 one second later, and by then the room
        // already holds its title and author.
        assertEquals("3", ((TextView) studio.findViewById(R.id.tv_load)).getText().toString());
        idleFor(1000);
        assertEquals("2", ((TextView) studio.findViewById(R.id.tv_load)).getText().toString());
        assertEquals("My show", value("videos/idol/u3/title"));
        assertEquals("An", value("videos/idol/u3/author/full_name"));
        // Another 2.5 s ends the countdown: the overlay is gone and a player gets START_STREAMING.
        idleFor(2500);
        assertEquals(View.GONE, studio.findViewById(R.id.fl_streaming).getVisibility());
        assertEquals(R5ConnectionEvent.START_STREAMING, play("u3").get(0));

        await(() -> value("videoLocations/u3") != null);
        // The location lookup's latitude tags the room, so a query at nearby coordinates must
        // report u3.
        assertEquals(10.7769, AppData.mGeoIp.getLatitude(), 1e-9);
        final List<String> nearby = new ArrayList<>();
        FirebaseUtil.getVideoNearby(10.78, 106.70, new GeoQueryEventListener() {
            @Override
            public void onKeyEntered(String key, GeoLocation location) {
                nearby.add(key);
            }

            @Override
            public void onKeyExited(String key) {
            }

            @Override
            public void onKeyMoved(String key, GeoLocation location) {
            }

            @Override
            public void onGeoQueryReady() {
            }

            @Override
            public void onGeoQueryError(DatabaseError error) {
            }
        });
        await(() -> nearby.contains("u3"));
        controller.destroy();
    }

    @Test
    public void leavingDuringTheCountdownStartsNoStreamAndLeavesNoRoomListening() {
        StreamingActivity studio = start(studio());
        assertEquals("My show", value("videos/idol/u3/title"));
        // Exiting during the countdown finishes without asking for confirmation.
        studio.findViewById(R.id.iv_exit_live_video).performClick();
        assertTrue(studio.isFinishing());
        controller.pause().stop().destroy();
        // After the full teardown and the countdown time has passed, nothing publishes and the
        // room is gone.
        idleFor(3500);
        assertEquals(R5ConnectionEvent.CLOSE, play("u3").get(0));
        assertNull(value("videos/idol/u3"));
        Map<String, Object> like = new HashMap<>();
        like.put("uid", "u2");
        like.put("heart_color", 0xFF123456);
        set("videoLastLikes/u3", like);
        // A like written after leaving must not change like_total, which shows the like listener
        // was removed.
        assertNull(value("users/u3/like_total"));
    }

    @Test
    public void withoutAFrontCameraNothingIsPublished() {
        // With no camera info registered, the countdown ends in the camera error and nothing is
        // published.
        ShadowCamera.clearCameraInfo();
        start(studio());
        idleFor(3500);
        assertEquals("Camera failed to open", ShadowToast.getTextOfLatestToast());
        assertEquals(R5ConnectionEvent.CLOSE, play("u3").get(0));
    }

    @Test
    public void endingAfterConfirmingRemovesTheRoomAndShowsTheEndScreenOverIt() throws Exception {
        StreamingActivity studio = goLive();
        set("videoViewers/u3/u2", "https://img.molive.example/avatars/u2.png");
        int[] chat = new int[2];
        // The chat button's window position is saved before ending, so that spot can be tapped
        // once the end screen is up.
        studio.findViewById(R.id.btn_live_video_chat).getLocationInWindow(chat);
        studio.findViewById(R.id.iv_exit_live_video).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(studio.getString(R.string.stop_stream), org.robolectric.Shadows.shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the dialog deletes the room and its viewer list.
        assertNull(value("videos/idol/u3"));
        assertNull(value("videoViewers/u3"));
        assertEquals("An", ((TextView) studio.findViewById(R.id.tv_live_name)).getText().toString());
        View end = (View) studio.findViewById(R.id.tv_live_name).getParent().getParent();
        // The end screen sits two levels above the name label and has the room view's full height,
        // so it covers the room.
        assertEquals(studio.findViewById(R.id.rl_view_live_video).getHeight(), end.getHeight());
        // A tap where the chat button was opens nothing: the latest dialog is still the
        // confirmation, so the end screen takes the touch.
        studio.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, chat[0] + 5, chat[1] + 5, 0));
        studio.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, chat[0] + 5, chat[1] + 5, 0));
        idle();
        assertSame(confirm, ShadowDialog.getLatestDialog());
        assertEquals(R5ConnectionEvent.CLOSE, play("u3").get(0));
        // On the end screen, exit finishes without a second confirmation.
        studio.findViewById(R.id.iv_exit_live_video).performClick();
        assertTrue(studio.isFinishing());
    }

    @Test
    public void theStreamersRoomShowsChatHeartsGiftsBulletsAndViewers() throws Exception {
        StreamingActivity studio = goLive();
        RecyclerView chat = (RecyclerView) studio.findViewById(R.id.rc_chat_msgs);
        // Twenty chat messages pushed for u3 all reach the adapter once the looper drains.
        for (int i = 0; i < 20; i++) {
            FirebaseUtil.getChatsRef().child("u3").push().setValue(new MessageModel(new Author("u2", "Minh"), "hi " + i));
        }
        idle();
        assertEquals(20, chat.getAdapter().getItemCount());

        List<View> hearts = added(studio.findViewById(R.id.heart_layout));
        Map<String, Object> like = new HashMap<>();
        like.put("uid", "u2");
        like.put("heart_color", 0xFF00FF00);
        set("videoLastLikes/u3", like);
        // The heart takes the like's colour, and like_total goes to -1, counting down like the
        // viewer count.
        assertEquals(0xFF00FF00, ((ColorDrawable) hearts.get(0).getBackground()).getColor());
        assertEquals(-1L, value("users/u3/like_total"));

        List<View> cards = added(studio.findViewById(R.id.gift_count));
        FirebaseUtil.getGiftMessageRef().child("u3").push().setValue(new GiftMessageModel("u2", "Minh", null, "g3", "Star", null));
        idle();
        // A gift shows one card and also adds a line to the chat, taking it from 20 to 21 items.
        assertEquals(1, cards.size());
        assertEquals(21, chat.getAdapter().getItemCount());

        List<View> bullets = added(studio.findViewById(R.id.chat_bullet));
        FirebaseUtil.getBulletRef().child("u3").push().setValue(new MessageModel(new Author("u2", "Minh"), "go go"));
        idle();
        // A bullet shows the sender and the text as "name: text".
        assertEquals("Minh: go go", ((TextView) bullets.get(0)).getText().toString());

        set("videoViewers/u3/u2", "https://img.molive.example/avatars/u2.png");
        // The viewer list follows adds to and removes from videoViewers. The chat stays scrolled
        // to its last item, position 20 of 21.
        assertEquals(1, ((RecyclerView) studio.findViewById(R.id.lv_live_video_members)).getAdapter().getItemCount());
        assertEquals(20, ((LinearLayoutManager) chat.getLayoutManager()).findLastVisibleItemPosition());
        set("videoViewers/u3/u2", null);
        assertEquals(0, ((RecyclerView) studio.findViewById(R.id.lv_live_video_members)).getAdapter().getItemCount());
        controller.destroy();
    }
}
