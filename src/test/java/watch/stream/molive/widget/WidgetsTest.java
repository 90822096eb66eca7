/*
 * Robolectric checks of the molive widgets and adapters. Each test runs on a bare Activity, and
 * the idle helpers of MoliveTestCase drive the main looper. The gift test reads the sender label
 * and the card's running animation to check play order, what reset drops and the side a card
 * leaves by. The adapter tests call getView on fresh and recycled rows, and click follow inside a
 * real ListView. The blur test checks BlurredLayout's child for each image address and blurs a
 * two-tone bitmap.
 */
package watch.stream.molive.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.core.ImagePipelineFactory;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import watch.stream.molive.Model.Author;
import watch.stream.molive.Model.GiftMessageModel;
import watch.stream.molive.Model.MessageModel;
import watch.stream.molive.Model.RoomModel;
import watch.stream.molive.MoliveTestCase;
import watch.stream.molive.R;
import watch.stream.molive.adapter.ExploreRoomAdapter;
import watch.stream.molive.adapter.GiftAdapter;
import watch.stream.molive.adapter.MessageAdapter;
import watch.stream.molive.adapter.RoomAdapter;
import watch.stream.molive.adapter.SearchUserAdapter;
import watch.stream.molive.widget.BlurLive.BlurPostProcessor;
import watch.stream.molive.widget.BlurLive.BlurView;
import watch.stream.molive.widget.BlurLive.BlurredLayout;

public class WidgetsTest extends MoliveTestCase {

    /**
     * All gifts are alike, so cards differ only by the name passed in, which each card shows as
     * its sender.
     */
    private static GiftMessageModel gift(String fan) {
        return new GiftMessageModel("id-" + fan, fan, null, "g1", "Rose", null);
    }

    @Test
    public void giftCardsPlayOneAfterAnotherLeaveTheScreenOnTheirSideAndResetDropsTheWaitingOnes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GiftCountLayout cards = new GiftCountLayout(activity, null);
        activity.setContentView(cards);
        // Both are queued before the looper runs, so only the first is shown and the second waits.
        cards.addAuthorGift(gift("Minh"));
        cards.addAuthorGift(gift("Thao"));
        idle();
        TextView sender = (TextView) cards.findViewById(R.id.tv_sender_name);
        assertEquals("Minh", sender.getText().toString());
        // After 1.5 s the first card has made way for the queued one.
        idleFor(1500);
        assertEquals("Thao", sender.getText().toString());
        idleFor(1500);
        cards.addAuthorGift(gift("Linh"));
        cards.addAuthorGift(gift("An"));
        // Reset comes right after two gifts are queued; 5 s later the first of them still shows,
        // so only the waiting one was dropped.
        cards.reset();
        idleFor(5000);
        assertEquals("Linh", sender.getText().toString());
        // Queuing the dropped sender again shows it at once, so the queue was empty.
        cards.addAuthorGift(gift("An"));
        idle();
        assertEquals("An", sender.getText().toString());
        idleFor(3000);
        View card = (View) sender.getParent();
        Transformation shown = new Transformation();
        // Right edge plus the animation's X shift at or below 0 means the author gift card has
        // left off the left side.
        card.getAnimation().getTransformation(SystemClock.uptimeMillis(), shown);
        float[] matrix = new float[9];
        shown.getMatrix().getValues(matrix);
        assertTrue(card.getRight() + matrix[Matrix.MTRANS_X] <= 0);
        // A gift from addGift leaves the other way: its left edge plus shift ends at or past the
        // layout's width.
        cards.addGift(gift("Thao"), 2);
        idleFor(3000);
        card.getAnimation().getTransformation(SystemClock.uptimeMillis(), shown);
        shown.getMatrix().getValues(matrix);
        assertTrue(card.getLeft() + matrix[Matrix.MTRANS_X] >= cards.getWidth());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsShowTheirDataAndARecycledRowKeepsNothingOfItsLastOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<MessageModel> messages = new ArrayList<>();
        messages.add(new MessageModel(new Author("u1", "Linh"), "hello"));
        MessageAdapter chat = new MessageAdapter(activity, messages);
        // A null convertView makes a new row; later calls pass that row back to test recycling.
        View row = chat.getView(0, null, null);
        assertEquals("Linh", text(row, R.id.tv_chat_lv));
        assertEquals("hello", text(row, R.id.tv_chat_msg));
        // An author with a null name and no author at all must both give an empty name on the
        // reused row, not the leftover one.
        messages.add(new MessageModel(new Author("u2", null), "hey"));
        messages.add(new MessageModel(null, "hi"));
        assertEquals("", text(chat.getView(1, row, null), R.id.tv_chat_lv));
        // Rebinding position 0 restores the name, so position 2's check is not passed by position
        // 1's blank.
        chat.getView(0, row, null);
        assertEquals("", text(chat.getView(2, row, null), R.id.tv_chat_lv));

        ArrayList<RoomModel> rooms = rooms("u1");
        assertEquals("Ho Chi Minh City", text(new RoomAdapter(activity, rooms).getView(0, null, null), R.id.location));
        // A default RoomModel as row 1 reuses room 0's row and must blank the name.
        rooms.add(new RoomModel());
        ExploreRoomAdapter explore = new ExploreRoomAdapter(activity, rooms);
        row = explore.getView(0, null, null);
        assertEquals("Linh", text(row, R.id.name));
        assertEquals("", text(explore.getView(1, row, null), R.id.name));

        GiftAdapter panel = new GiftAdapter(activity, gifts());
        // Each check inflates a new row, so the selection that resetGift clears is held by the
        // adapter.
        assertTrue(panel.getView(0, null, null).isSelected());
        panel.resetGift();
        assertFalse(panel.getView(0, null, null).isSelected());

        row = new SearchUserAdapter(activity, rooms("u1")).getView(0, null, null);
        assertEquals("Linh", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        TextView level = (TextView) row.findViewById(R.id.tv_lv);
        assertEquals("-12", level.getText().toString());
        // The badge fill must match R.color.level_2 for this user.
        assertEquals(activity.getResources().getColor(R.color.level_2), ((GradientDrawable) level.getBackground()).getColor().getDefaultColor());
    }

    @Test
    public void followOnAUserRowTellsTheCallerAndRestylesThatRowOnly() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Laying out the ListView as content lets getChildAt return bound rows.
        final SearchUserAdapter users = new SearchUserAdapter(activity, rooms("u1", "u2", "u4"));
        ListView list = new ListView(activity);
        list.setAdapter(users);
        activity.setContentView(list);
        idle();
        final List<Object> calls = new ArrayList<>();
        users.setOnFollowConfirmedListener(new SearchUserAdapter.OnFollowConfirmedListener() {
            @Override
            public void onFollowConfirmed(int position, SearchUserAdapter.ViewHolder holder) {
                calls.add(position);
                calls.add(holder);
                users.notifyDataSetChanged();
            }
        });
        // The holder the listener gets must be the clicked row's tag.
        View row = list.getChildAt(1);
        row.findViewById(R.id.tv_follow).performClick();
        idle();
        assertEquals(Arrays.asList(1, row.getTag()), calls);
        // After notifyDataSetChanged only row 1 shows the following style; row 0 keeps its text.
        TextView follow = (TextView) list.getChildAt(1).findViewById(R.id.tv_follow);
        assertEquals(activity.getString(R.string.following), follow.getText().toString());
        assertEquals(R.drawable.btn_following_popup_profile_bg, shadowOf(follow.getBackground()).getCreatedFromResId());
        follow = (TextView) list.getChildAt(0).findViewById(R.id.tv_follow);
        assertNotEquals(activity.getString(R.string.following), follow.getText().toString());
        // Binding position 2 into row 1's view restores the follow style, so the followed state
        // goes with the position, not the view.
        follow = (TextView) users.getView(2, list.getChildAt(1), list).findViewById(R.id.tv_follow);
        assertEquals(activity.getString(R.string.follow), follow.getText().toString());
        assertEquals(R.drawable.btn_follow_popup_profile_bg, shadowOf(follow.getBackground()).getCreatedFromResId());
    }

    @Test
    public void theBlurredBackgroundShowsThePlaceholderThenTheBlurredPicture() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BlurredLayout layout = new BlurredLayout(activity);
        activity.setContentView(layout);
        // An empty address gives a plain ImageView with the placeholder.
        layout.addBlurView("", R.drawable.streaming_background);
        assertTrue(layout.getChildAt(0) instanceof ImageView);
        // A real address swaps it for one BlurView, and repeating that address keeps the same
        // instance.
        layout.addBlurView("https://img.molive.example/avatars/u1.png", R.drawable.streaming_background);
        assertEquals(1, layout.getChildCount());
        View blur = layout.getChildAt(0);
        assertTrue(blur instanceof BlurView);
        layout.addBlurView("https://img.molive.example/avatars/u1.png", R.drawable.streaming_background);
        assertSame(blur, layout.getChildAt(0));

        // Black for x below 100, white from 100: the centre pixel (100, 100) is on the edge and
        // must come out blended, while the corner (0, 0) is expected to stay black.
        Bitmap source = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                source.setPixel(x, y, x < 100 ? Color.BLACK : Color.WHITE);
            }
        }
        CloseableReference<Bitmap> out = new BlurPostProcessor(activity).process(source,
                ImagePipelineFactory.getInstance().getPlatformBitmapFactory());
        Bitmap blurred = out.get();
        int edge = blurred.getPixel(blurred.getWidth() / 2, blurred.getHeight() / 2);
        assertNotEquals(Color.BLACK, edge);
        assertNotEquals(Color.WHITE, edge);
        assertEquals(Color.BLACK, blurred.getPixel(0, 0));
    }
}
