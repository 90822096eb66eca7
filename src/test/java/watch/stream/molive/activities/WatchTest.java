/*
 * Drives the live-room viewer screen under Robolectric and checks what it writes to the data
 * store, what it shows and how it reacts to touches. Every test except the first starts through
 * watch. Watch publishes u1 live, puts the signed-in user, the gifts and the room list into
 * AppData, launches the screen on one room and waits for it to load. endStream stops that
 * publisher afterwards. Taps and swipes go through touch and drag at a spot no list covers, chat
 * goes through the input dialog via chatInput, and stored values are read back with value and
 * onlyChild. Viewer counts are stored negated, so a stored -13 shows on screen as 13.
 */
package watch.stream.molive.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.red5pro.streaming.R5Stream;

import io.vov.vitamio.widget.VideoView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import watch.stream.molive.AppData;
import watch.stream.molive.Model.RoomModel;
import watch.stream.molive.MoliveTestCase;
import watch.stream.molive.R;
import watch.stream.molive.fragments.BlankFragment;
import watch.stream.molive.fragments.LiveStreamViewFragment;
import watch.stream.molive.widget.BlurLive.BlurView;

public class WatchTest extends MoliveTestCase {
    /**
     * Publisher started by watch. It is kept so endStream can stop it after each test; one test
     * stops it early to end the broadcast.
     */
    private R5Stream streamer;
    /**
     * Lifecycle controller of the screen that watch launched, used to close the screen and to push
     * configuration changes.
     */
    private ActivityController<ViewLiveVideoActivity> controller;

    /** Opens room vids[index] of a list, as the home lists do, with u1 streaming live. */
    private ViewLiveVideoActivity watch(int index, String... vids) {
        // Publishes u1 live whatever vids are listed, so rooms for u1 always have a running stream
        // to play.
        streamer = new R5Stream(null);
        streamer.publish("u1", R5Stream.RecordType.Live);
        AppData.mUser = user("u3");
        // addAll appends to the static gift list that the gift panel shows.
        AppData.mGift.addAll(gifts());
        AppData.mRooms = rooms(vids);
        // The room travels as the room_id extra and its position as room_index, the same pair the
        // home lists send. Swipes then step through AppData.mRooms from that position.
        Intent it = intent(ViewLiveVideoActivity.class).putExtra("room_id", AppData.mRooms.get(index)).putExtra("room_index", index);
        controller = launch(ViewLiveVideoActivity.class, it);
        // 1.5 s of idle time lets the stream start and the room data load before any assertion,
        // which is why the progress view is already gone.
        idleFor(1500);
        return controller.get();
    }

    /**
     * Runs after every test, including the first, which never calls watch and leaves streamer
     * null.
     */
    @After
    public void endStream() {
        if (streamer != null) {
            streamer.stop();
        }
    }

    /**
     * Every event carries down time and event time 0 and no meta state, so the gestures here
     * differ only in action and coordinates.
     */
    private static void touch(Activity activity, int action, float x, float y) {
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Drags from a spot of the 320 x 470 screen that no list takes. */
    private static void drag(Activity activity, float dx, float dy) {
        // (290, 235) is the start point on the 320 x 470 screen; a negative dy drags upward, which
        // is the direction that moves to the next room.
        touch(activity, MotionEvent.ACTION_DOWN, 290, 235);
        // The half-way move gives the gesture an intermediate position before it reaches the end
        // point.
        touch(activity, MotionEvent.ACTION_MOVE, 290 + dx / 2, 235 + dy / 2);
        touch(activity, MotionEvent.ACTION_MOVE, 290 + dx, 235 + dy);
        // Holds the finger at the end point before release, then gives the screen 600 ms to settle
        // so callers can read the room index.
        idleFor(200);
        touch(activity, MotionEvent.ACTION_UP, 290 + dx, 235 + dy);
        idleFor(600);
    }

    /** Types into the chat input bar that the chat button opens, and sends. */
    protected static void chatInput(View screen, String text, boolean bullet) {
        // Opens the input dialog; getLatestDialog relies on it being the most recent dialog shown.
        screen.findViewById(R.id.btn_live_video_chat).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.et_chat_input)).setText(text);
        // The selected state of iv_input_bullet decides whether the text goes out as a bullet
        // instead of a chat line.
        input.findViewById(R.id.iv_input_bullet).setSelected(bullet);
        input.findViewById(R.id.btn_input_send).performClick();
        idle();
    }

    /**
     * Children at such paths have generated keys, so the helper asserts there is exactly one and
     * takes its value without knowing the key. A second child fails the assertion.
     */
    private static Map<?, ?> onlyChild(String path) {
        Map<?, ?> children = (Map<?, ?>) value(path);
        assertEquals(1, children.size());
        return (Map<?, ?>) children.values().iterator().next();
    }

    /**
     * Builds a like in the shape stored at videoLastLikes: the liker's uid and an ARGB heart
     * colour.
     */
    private static Map<String, Object> like(String uid, int color) {
        Map<String, Object> like = new HashMap<>();
        like.put("uid", uid);
        like.put("heart_color", color);
        return like;
    }

    /**
     * Colour of the newest heart added; the list must not be empty, or get throws.
     */
    private static int color(List<View> hearts) {
        return ((ColorDrawable) hearts.get(hearts.size() - 1).getBackground()).getColor();
    }

    @Test
    public void invalidExtrasClose() {
        AppData.mUser = user("u3");
        // A room with a vid but no author is an invalid extra; create alone must already leave the
        // screen finishing.
        RoomModel noAuthor = new RoomModel();
        noAuthor.setVid("u1");
        Intent it = intent(ViewLiveVideoActivity.class).putExtra("room_id", noAuthor);
        assertTrue(Robolectric.buildActivity(ViewLiveVideoActivity.class, it).create().get().isFinishing());
    }

    @Test
    public void playsTheStreamAndRegistersTheViewer() {
        ViewLiveVideoActivity activity = watch(0, "u1", "u4");
        // Joining writes u3's avatar link under the room's viewers.
        assertEquals("https://img.molive.example/avatars/u3.png", value("videoViewers/u1/u3"));
        assertEquals(-13L, value("videos/idol/u1/viewer"));
        assertEquals(-41L, value("videos/idol/u1/viewer_total"));
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
        // The screen turns the stored -13 back into the positive count 13.
        assertEquals("13", ((TextView) activity.findViewById(R.id.tv_room_views_num)).getText().toString());
    }

    @Test
    public void aViewerStartsTheCountsOfARoomWithoutThemAndLeavesARemovedRoomRemoved() {
        set("videos/idol/u1/viewer", null);
        set("videos/idol/u1/viewer_total", null);
        // With both counts missing, the first viewer sets each to -1, that is, a count of one.
        watch(0, "u1");
        assertEquals(-1L, value("videos/idol/u1/viewer"));
        assertEquals(-1L, value("videos/idol/u1/viewer_total"));
        set("videos/idol/u1", null);
        launch(ViewLiveVideoActivity.class, intent(ViewLiveVideoActivity.class).putExtra("room_id", AppData.mRooms.get(0)));
        idleFor(1500);
        assertNull(value("videos/idol/u1"));
    }

    @Test
    public void aClosedScreenLetsGoOfTheRoomTheBalanceAndTheCalls() {
        ViewLiveVideoActivity activity = watch(0, "gm1");
        TextView diamonds = (TextView) activity.findViewById(R.id.tv_diamonds);
        List<View> hearts = added(activity.findViewById(R.id.heart_layout));
        VideoView video = (VideoView) activity.findViewById(R.id.video_stream_3rd);
        // Runs the full close sequence. After destroy, none of the changes below may reach the
        // screen's views or its player.
        controller.pause().stop().destroy();
        set("users/u3/diamond", 7);
        set("videoLastLikes/gm1", like("u2", 0xFF123456));
        // The balance change to 7 did not reach the old diamonds text, which still reads 120; the
        // like did not add a heart either.
        assertEquals("120", diamonds.getText().toString());
        assertEquals(0, hearts.size());
        TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // Setting the shadow phone to idle notifies any phone-state listener still registered; the
        // closed screen's video must stay stopped.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(video.isPlaying());
    }

    @Test
    public void playsAThirdPartyRoomFromItsSource() {
        ViewLiveVideoActivity activity = watch(0, "gm1");
        assertEquals("https://img.molive.example/avatars/u3.png", value("videoViewers/gm1/u3"));
        // gm1 is a game room: its counts live under videos/game rather than videos/idol, and the
        // stored -26 reads as 26 viewers.
        assertEquals(-26L, value("videos/game/gm1/viewer"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_components_container).getVisibility());
    }

    @Test
    public void showsTheEndScreenWhenTheStreamStopsAndASwipeLeavesIt() {
        ViewLiveVideoActivity activity = watch(0, "u1", "u2");
        // Stopping the publisher ends the broadcast; 200 ms is enough for the end screen to
        // appear.
        streamer.stop();
        idleFor(200);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_live_ended).getVisibility());
        // The end screen names the author and shows 40 as its viewer figure.
        assertEquals("Linh", ((TextView) activity.findViewById(R.id.tv_live_name)).getText().toString());
        assertEquals("40", ((TextView) activity.findViewById(R.id.tv_live_viewer)).getText().toString());
        // A 150 px upward swipe still works from the end screen and moves on to u2 at index 1.
        drag(activity, 0, -150);
        assertEquals(1, activity.getRoomIndex());
    }

    @Test
    public void exitReturnsTheRoom() {
        ViewLiveVideoActivity activity = watch(0, "u1");
        // Exit hands the watched room back as RESULT_OK with the same room_id extra, for the
        // caller that started the screen for a result.
        activity.findViewById(R.id.iv_exit_live_video).performClick();
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("u1", ((RoomModel) shadow.getResultIntent().getSerializableExtra("room_id")).getVid());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void chatIsPostedAndShownAndEmptyTextIsRefused() {
        ViewLiveVideoActivity activity = watch(0, "u1");
        // A single space counts as empty text, so nothing is written under chats/u1.
        chatInput(activity.findViewById(android.R.id.content), " ", false);
        assertNull(value("chats/u1"));
        // Closes the latest dialog before the next attempt opens the input bar again.
        ShadowDialog.getLatestDialog().dismiss();
        chatInput(activity.findViewById(android.R.id.content), "hello", false);
        Map<?, ?> chat = onlyChild("chats/u1");
        assertEquals("hello", chat.get("message"));
        // The stored author block comes from the signed-in user u3, whose full name is An.
        assertEquals("An", ((Map<?, ?>) chat.get("author")).get("full_name"));
        RecyclerView chats = (RecyclerView) activity.findViewById(R.id.rc_chat_msgs);
        assertEquals(1, chats.getAdapter().getItemCount());
        // A chat whose author has only a uid, with no name or level fields.
        Map<String, Object> nameless = new HashMap<>();
        nameless.put("message", "hey");
        nameless.put("author", Collections.singletonMap("uid", "u2"));
        set("chats/u1/zz", nameless);
        // Measuring and laying out the list binds its rows, which findViewHolderForAdapterPosition
        // needs in order to return a holder.
        chats.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        chats.layout(0, 0, 320, 400);
        // The second row's level text is empty for an author with no level.
        assertEquals("", ((TextView) chats.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_chat_lv)).getText().toString());
    }

    @Test
    public void aTapLikesInTheViewersColourAndOthersLikesShowInTheirs() {
        ViewLiveVideoActivity activity = watch(0, "u1");
        List<View> hearts = added(activity.findViewById(R.id.heart_layout));
        // A down and up with no movement at the free spot counts as a tap, which the screen treats
        // as a like.
        touch(activity, MotionEvent.ACTION_DOWN, 290, 235);
        touch(activity, MotionEvent.ACTION_UP, 290, 235);
        idle();
        Map<?, ?> like = (Map<?, ?>) value("videoLastLikes/u1");
        assertEquals("u3", like.get("uid"));
        assertEquals(1, hearts.size());
        // The stored colour comes back as a Long, so the heart's int colour is widened before
        // comparing; they must match.
        assertEquals((long) color(hearts), like.get("heart_color"));

        set("videoLastLikes/u1", like("u2", 0xFF123456));
        assertEquals(2, hearts.size());
        assertEquals(0xFF123456, color(hearts));
    }

    /** The cells of the gift panel's first page, X where a cell shows as selected. */
    private static String highlight(Activity activity) {
        // The gift pager's first child is the grid of the first page, one cell per gift.
        GridView page = (GridView) ((ViewGroup) activity.findViewById(R.id.rv_gift_panel)).getChildAt(0);
        StringBuilder cells = new StringBuilder();
        for (int i = 0; i < page.getChildCount(); i++) {
            // 'X' marks a selected cell, so "X....." means the first of six cells is highlighted.
            cells.append(page.getChildAt(i).isSelected() ? 'X' : '.');
        }
        return cells.toString();
    }

    @Test
    public void theHighlightedGiftIsTheOneSent() throws Exception {
        ViewLiveVideoActivity activity = watch(0, "u1");
        // Opening the panel highlights the first gift by default.
        activity.findViewById(R.id.btn_give_gift).performClick();
        idleFor(300);
        assertEquals("X.....", highlight(activity));
        ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.rv_gift_panel)).getChildAt(0)).getChildAt(2).performClick();
        set("users/u3/diamond", 119);
        assertEquals("..X...", highlight(activity));
        activity.findViewById(R.id.btn_send_gift).performClick();
        await(() -> value("giftMessages/u1") != null);
        assertEquals("Star", onlyChild("giftMessages/u1").get("nameGift"));
        // Sending Star takes the balance from 119 to 109, so Star costs 10 diamonds. The
        // receiver's candy and u3's donate total for u1 are checked as well.
        assertEquals(109L, value("users/u3/diamond"));
        assertEquals(360L, value("users/u1/candy"));
        assertEquals(70L, value("donate_total/u1/u3/total"));

        activity.findViewById(R.id.btn_give_gift).performClick();
        idleFor(300);
        // Reopening the panel resets the highlight to the first gift. Sending it takes 109 to 108,
        // a cost of one.
        assertEquals("X.....", highlight(activity));
        activity.findViewById(R.id.btn_send_gift).performClick();
        await(() -> ((Map<?, ?>) value("giftMessages/u1")).size() == 2);
        assertEquals(108L, value("users/u3/diamond"));
    }

    @Test
    public void aGiftInAGameRoomReachesItsOwner() throws Exception {
        ViewLiveVideoActivity activity = watch(0, "gm1");
        activity.findViewById(R.id.btn_give_gift).performClick();
        idleFor(300);
        activity.findViewById(R.id.btn_send_gift).performClick();
        await(() -> value("giftMessages/gm1") != null);
        assertEquals("Rose", onlyChild("giftMessages/gm1").get("nameGift"));
        // In a game room the gift goes to the room author u2. u2 gains candy and the donate total
        // is kept under u2, while no users/gm1 record is created.
        assertEquals(81L, value("users/u2/candy"));
        assertEquals(1L, value("donate_total/u2/u3/total"));
        assertNull(value("users/gm1"));
    }

    @Test
    public void aGiftAboveTheBalanceIsRefused() {
        set("users/u3/diamond", 0);
        ViewLiveVideoActivity activity = watch(0, "u1");
        activity.findViewById(R.id.btn_give_gift).performClick();
        idleFor(300);
        activity.findViewById(R.id.btn_send_gift).performClick();
        // With a zero balance even the default gift is refused with a toast.
        assertEquals(activity.getString(R.string.send_gift_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aGiftTheServerRefusesIsNotPushed() throws Exception {
        ViewLiveVideoActivity activity = watch(0, "u1");
        // Replaces the token after the room has loaded, so the gift request goes out with a token
        // that does not match.
        AppData.mToken = "forged";
        activity.findViewById(R.id.btn_give_gift).performClick();
        idleFor(300);
        activity.findViewById(R.id.btn_send_gift).performClick();
        // Waits until the request task reaches FINISHED, then idle runs whatever it posted to the
        // main looper before the store is read.
        await(() -> ((AsyncTask<?, ?, ?>) activity.sendGiftRequest).getStatus() == AsyncTask.Status.FINISHED);
        idle();
        assertNull(value("giftMessages/u1"));
        // No gift message was pushed and the balance stays at 120.
        assertEquals(120L, value("users/u3/diamond"));
    }

    @Test
    public void aBulletCostsADiamondAndWithoutOneGoesOutAsChat() throws Exception {
        ViewLiveVideoActivity activity = watch(0, "u1");
        List<View> bullets = added(activity.findViewById(R.id.chat_bullet));
        chatInput(activity.findViewById(android.R.id.content), "wow", true);
        // chat_bullet gets one view per bullet shown, labelled with name, colon and text.
        assertEquals("An: wow", ((TextView) bullets.get(0)).getText().toString());
        await(() -> value("bullets/u1") != null);
        assertEquals("wow", onlyChild("bullets/u1").get("message"));
        // One diamond per bullet: 120 becomes 119.
        assertEquals(119L, value("users/u3/diamond"));

        set("users/u3/diamond", 0);
        // Replaces the cached user after the balance is zeroed.
        AppData.mUser = user("u3");
        chatInput(activity.findViewById(android.R.id.content), "free", true);
        // With no diamond left, the bullet is posted as an ordinary chat under chats/u1.
        assertEquals("free", onlyChild("chats/u1").get("message"));
    }

    @Test
    public void swipesMoveToTheNextAndPreviousRoomsWrappingAndShortOnesStay() {
        ViewLiveVideoActivity activity = watch(0, "u1", "u2", "u4");
        // A 50 px drag is too short and leaves the screen at index 0.
        drag(activity, 0, -50);
        assertEquals(0, activity.getRoomIndex());
        // 150 px up moves to the next room at index 1 and removes u3 from u1's viewers.
        drag(activity, 0, -150);
        assertEquals(1, activity.getRoomIndex());
        assertNull(value("videoViewers/u1/u3"));
        // Two downward drags go from index 1 to 0, then wrap from 0 to the last room at index 2.
        drag(activity, 0, 150);
        drag(activity, 0, 150);
        assertEquals(2, activity.getRoomIndex());
    }

    @Test
    public void aDragStartedWhileAShortOneSlidesBackKeepsItsPreview() {
        ViewLiveVideoActivity activity = watch(0, "u1", "u2");
        // This first drag covers 50 px and is released without idling, so its slide back is still
        // running when the next drag begins.
        touch(activity, MotionEvent.ACTION_DOWN, 290, 235);
        touch(activity, MotionEvent.ACTION_MOVE, 290, 210);
        touch(activity, MotionEvent.ACTION_MOVE, 290, 185);
        touch(activity, MotionEvent.ACTION_UP, 290, 185);
        touch(activity, MotionEvent.ACTION_DOWN, 290, 235);
        // The second drag covers 150 px in two moves with a pause between them; the next room's
        // preview must stay visible through it.
        touch(activity, MotionEvent.ACTION_MOVE, 290, 160);
        idleFor(300);
        touch(activity, MotionEvent.ACTION_MOVE, 290, 85);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.switch_view).getVisibility());
        touch(activity, MotionEvent.ACTION_UP, 290, 85);
        idleFor(600);
        assertEquals(1, activity.getRoomIndex());
    }

    @Test
    public void sidewaysSwipesHideAndShowTheOverlay() {
        ViewLiveVideoActivity activity = watch(0, "u1");
        View overlay = activity.findViewById(R.id.fl_components_container);
        // A 150 px rightward drag hides the overlay and a leftward one shows it again. dy is zero,
        // so the room does not change.
        drag(activity, 150, 0);
        assertEquals(View.GONE, overlay.getVisibility());
        drag(activity, -150, 0);
        assertEquals(View.VISIBLE, overlay.getVisibility());
    }

    @Test
    public void sharesTheLinkOfTheRoomOnScreen() {
        ViewLiveVideoActivity activity = watch(0, "u1", "u2");
        // getNextStartedActivity removes the intent it returns, so each check reads the intent
        // started by the click just before it.
        activity.findViewById(R.id.btn_share_fb).performClick();
        // The Facebook share address ends with the room's vid and author uid, URL-encoded.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith(android.net.Uri.encode("vid=u1&uid=u1")));
        // After moving to u2, every share target must use u2's link rather than the first room's.
        drag(activity, 0, -150);
        String link = "https://molive.example/live?vid=u2&uid=u2";
        activity.findViewById(R.id.btn_share_fb).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith(android.net.Uri.encode(link)));
        activity.findViewById(R.id.btn_share_twitter).performClick();
        // Twitter gets the link at the start of its text parameter.
        assertTrue(shadowOf(activity).getNextStartedActivity().getData().getQueryParameter("text").startsWith(link));
        activity.findViewById(R.id.btn_share_others).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Other apps get a chooser whose inner intent carries the link as EXTRA_TEXT.
        assertEquals(link, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theGiftGridFollowsTheOrientation() {
        ViewLiveVideoActivity activity = watch(0, "u1");
        ViewGroup pager = (ViewGroup) activity.findViewById(R.id.rv_gift_panel);
        activity.findViewById(R.id.btn_give_gift).performClick();
        idleFor(500);
        // Switches the qualifiers, then hands the new configuration to the controller as a
        // rotation would.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(new Configuration(activity.getResources().getConfiguration()));
        idle();
        // Landscape pages lay out 5 columns, portrait pages 3.
        assertEquals(5, ((GridView) pager.getChildAt(0)).getNumColumns());
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange(new Configuration(activity.getResources().getConfiguration()));
        idle();
        assertEquals(3, ((GridView) pager.getChildAt(0)).getNumColumns());
    }

    @Test
    public void theRoomFragmentChatsAndShowsOthersLikesInTheirColour() {
        ViewLiveVideoActivity activity = watch(0, "u1", "u2");
        LiveStreamViewFragment fragment = LiveStreamViewFragment.newInstance(AppData.mRooms.get(0));
        // commitNow attaches the fragment at once, so its view exists for the checks below.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.fl_components_container, fragment).commitNow();
        idle();
        // The fragment's own chat button and dialog post to the same chats/u1 path as the screen.
        chatInput(fragment.getView(), "from the fragment", false);
        assertEquals("from the fragment", onlyChild("chats/u1").get("message"));
        List<View> hearts = added(fragment.getView().findViewById(R.id.heart_layout));
        set("videoLastLikes/u1", like("u2", 0xFF654321));
        assertEquals(0xFF654321, color(hearts));
    }

    /**
     * A 300 px upward swipe, from y=400 to y=100, sent straight to the given view rather than
     * through the activity.
     */
    private static void swipe(View detector) {
        detector.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 400, 0));
        detector.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 300, 100, 0));
        detector.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 300, 100, 0));
        idle();
    }

    @Test
    public void theRoomFragmentSwipesAgainAndLetsGoOfTheRoomWhenRemoved() {
        ViewLiveVideoActivity activity = watch(0, "u1", "u2");
        FragmentManager fragments = activity.getSupportFragmentManager();
        // Adds and removes a fragment while no user is signed in; this must not throw.
        AppData.mUser = null;
        LiveStreamViewFragment fragment = LiveStreamViewFragment.newInstance(AppData.mRooms.get(0));
        fragments.beginTransaction().add(R.id.fl_components_container, fragment).commitNow();
        fragments.beginTransaction().remove(fragment).commitNow();
        AppData.mUser = user("u3");
        fragment = LiveStreamViewFragment.newInstance(AppData.mRooms.get(0));
        fragments.beginTransaction().add(R.id.fl_components_container, fragment).commitNow();
        idle();
        // Two swipes in a row on the loading view; the second must still be handled.
        swipe(fragment.getView().findViewById(R.id.swipe_loading));
        swipe(fragment.getView().findViewById(R.id.swipe_loading));
        TextView diamonds = (TextView) fragment.getView().findViewById(R.id.tv_diamonds);
        List<View> hearts = added(fragment.getView().findViewById(R.id.heart_layout));
        // After removal, the balance and like updates below must not reach the removed fragment's
        // views.
        fragments.beginTransaction().remove(fragment).commitNow();
        set("users/u3/diamond", 7);
        set("videoLastLikes/u1", like("u2", 0xFF654321));
        assertEquals("120", diamonds.getText().toString());
        assertEquals(0, hearts.size());
    }

    @Test
    public void theBlankFragmentPreviewsTheNextRoomOnASwipe() {
        ViewLiveVideoActivity activity = watch(0, "u1", "u2");
        BlankFragment fragment = BlankFragment.newInstance(AppData.mRooms.get(0));
        activity.getSupportFragmentManager().beginTransaction().add(R.id.fl_components_container, fragment).commitNow();
        View detector = fragment.getView();
        // Moves up 400 px from y=900 without lifting, so the preview is checked mid-gesture.
        detector.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 900, 0));
        detector.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 300, 500, 0));
        ViewGroup preview = (ViewGroup) activity.findViewById(R.id.switch_view);
        assertEquals(View.VISIBLE, preview.getVisibility());
        // The preview's top child is a BlurView.
        assertTrue(preview.getChildAt(preview.getChildCount() - 1) instanceof BlurView);
    }
}
