/*
 * Checks the home screen's room lists under Robolectric: the Hot, New, Games and Explore pages,
 * filled from rooms in the data store. Each test launches MainActivity through home, reads a
 * page's adapter as a list of titles and compares it with list. Changes are written with set and
 * picked up through refresh, which starts a pull-to-refresh as a user would. Tests cover ordering,
 * paging of New six rooms at a time, opening a room's viewer for a result, and the spinner
 * stopping on empty or malformed data.
 */
package watch.stream.molive.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import watch.stream.molive.AppData;
import watch.stream.molive.Model.RoomModel;
import watch.stream.molive.MoliveTestCase;
import watch.stream.molive.R;
import watch.stream.molive.activities.MainActivity;

public class ListsTest extends MoliveTestCase {

    private static List<String> titles(View page, int list) {
        // Every adapter item is a RoomModel; titles are taken in adapter order.
        ListAdapter adapter = (ListAdapter) ((AdapterView<?>) page.findViewById(list)).getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(((RoomModel) adapter.getItem(i)).getTitle());
        }
        return titles;
    }

    /**
     * Builds a plain list, so assertEquals compares it element by element with the titles read
     * back.
     */
    private static List<String> list(String... titles) {
        List<String> out = new ArrayList<>();
        for (String t : titles) {
            out.add(t);
        }
        return out;
    }

    /** Pulls to refresh, as a user does: the spinner shows until the page has loaded. */
    private static void refresh(View page) {
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) page.findViewById(R.id.swipeRefreshLayout);
        // setRefreshing only shows the spinner and does not call the listener, so the listener
        // stored in mListener is called directly.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        // Runs the load so the spinner can stop before the caller checks it.
        idle();
    }

    private static boolean spinning(View page) {
        return ((SwipeRefreshLayout) page.findViewById(R.id.swipeRefreshLayout)).isRefreshing();
    }

    private MainActivity home() {
        MainActivity home = launch(MainActivity.class, intent(MainActivity.class)).get();
        // Lets the first load of every page finish.
        idle();
        return home;
    }

    /** Nine more idol rooms, newest last: Room 1 .. Room 9. */
    private static void addRooms() {
        for (int i = 1; i <= 9; i++) {
            Map<String, Object> author = new HashMap<>();
            author.put("uid", "n" + i);
            author.put("full_name", "Streamer " + i);
            Map<String, Object> room = new HashMap<>();
            room.put("title", "Room " + i);
            // key_sort differs only in its last digit, so the rooms sort by i; viewer is stored
            // negated as -i, like the other counts.
            room.put("key_sort", "-Nd0bbbb00000000000" + i);
            room.put("viewer", -i);
            room.put("author", author);
            set("videos/idol/n" + i, room);
        }
    }

    @Test
    public void hotListsIdolRoomsByViewersRelaysThemAndOpensTheViewer() {
        MainActivity home = home();
        View hot = page(home, HotFragment.class);
        assertEquals(list("Evening songs", "Cooking pho", "Guitar practice"), titles(hot, R.id.list));
        assertEquals(titles(hot, R.id.list), titles(page(home, ExploreFragment.class), R.id.gv_hot));
        ((AdapterView<?>) hot.findViewById(R.id.list)).performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult watch = shadowOf(home).getNextStartedActivityForResult();
        // The viewer is started for a result with LEAVED_ROOM and receives both the room and its
        // index; AppData.mRooms now holds the Hot list in the same order.
        assertEquals(MainActivity.LEAVED_ROOM, watch.requestCode);
        assertEquals("u4", ((RoomModel) watch.intent.getSerializableExtra("room_id")).getVid());
        assertEquals(1, watch.intent.getIntExtra("room_index", -1));
        assertEquals("Cooking pho", AppData.mRooms.get(1).getTitle());
    }

    @Test
    public void newListsSixRoomsAPageNewestFirstAndRefreshStartsOver() {
        addRooms();
        MainActivity home = home();
        View page = page(home, NewFragment.class);
        assertEquals(list("Room 9", "Room 8", "Room 7", "Room 6", "Room 5", "Room 4"), titles(page, R.id.listNewStream));
        assertEquals(list("Room 9", "Room 8", "Room 7", "Room 6", "Room 5", "Room 4"), titles(page(home, ExploreFragment.class), R.id.gv_new));
        ((AdapterView<?>) page.findViewById(R.id.listNewStream)).setSelection(5);
        idle();
        assertEquals(12, titles(page, R.id.listNewStream).size());
        assertEquals("Room 3", titles(page, R.id.listNewStream).get(6));
        // Position 6 is Room 3 and position 11 is Evening songs, one of the starting rooms.
        assertEquals("Evening songs", titles(page, R.id.listNewStream).get(11));
        set("videos/idol/n9", null);
        // After Room 9 is deleted, a refresh starts from the top: Room 8 comes first and 11 rows
        // remain, twelve less the deleted room.
        refresh(page);
        assertEquals(list("Room 8", "Room 7", "Room 6", "Room 5", "Room 4", "Room 3"), titles(page, R.id.listNewStream).subList(0, 6));
        assertEquals(11, titles(page, R.id.listNewStream).size());
    }

    @Test
    public void aNewPageThatFailsEndsTheLoadingAndARefreshDropsAPendingPage() {
        addRooms();
        MainActivity home = home();
        NewFragment fragment = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof NewFragment) {
                fragment = (NewFragment) f;
            }
        }
        View page = fragment.getView();
        // Requests the next page, then refreshes before it arrives; the list keeps only the
        // refreshed first page.
        fragment.getMoreData();
        refresh(page);
        assertEquals(list("Room 9", "Room 8", "Room 7", "Room 6", "Room 5", "Room 4"), titles(page, R.id.listNewStream));

        Map<String, Object> room = new HashMap<>();
        room.put("key_sort", "-Nd0cccc000000000001");
        // A room whose author is a plain string rather than a map; the refresh must still stop the
        // spinner.
        room.put("author", "nobody");
        set("videos/idol/bad", room);
        refresh(page);
        assertFalse(spinning(page));
    }

    @Test
    public void aRefreshThatFindsNoRoomsEmptiesEachListAndStopsTheSpinner() {
        MainActivity home = home();
        set("videos", null);
        for (Class<?> tab : Arrays.asList(HotFragment.class, NewFragment.class, GamesFragment.class, ExploreFragment.class)) {
            refresh(page(home, tab));
            assertFalse(spinning(page(home, tab)));
        }
        assertEquals(list(), titles(page(home, HotFragment.class), R.id.list));
        assertEquals(list(), titles(page(home, NewFragment.class), R.id.listNewStream));
        assertEquals(list(), titles(page(home, GamesFragment.class), R.id.list));
    }

    @Test
    public void gamesListsGameRoomsAsCategoryTwo() {
        MainActivity home = home();
        AdapterView<?> games = (AdapterView<?>) page(home, GamesFragment.class).findViewById(R.id.list);
        assertEquals(list("Ranked match"), titles(page(home, GamesFragment.class), R.id.list));
        games.performItemClick(null, 0, 0);
        RoomModel room = (RoomModel) shadowOf(home).getNextStartedActivityForResult().intent.getSerializableExtra("room_id");
        // The started viewer gets gm1 with category 2.
        assertEquals(2, room.getCategory());
        assertEquals("gm1", room.getVid());
    }

    @Test
    public void exploreShowsCountriesMoreSwitchesTabsAndRefreshReloadsBothGrids() {
        MainActivity home = home();
        View explore = page(home, ExploreFragment.class);
        // The country grid has six entries.
        assertEquals(6, ((AdapterView<?>) explore.findViewById(R.id.gv_countries)).getAdapter().getCount());
        // From the Explore tab at index 3, the more links switch to New at 1 and Hot at 0.
        home.getViewPager().setCurrentItem(3);
        explore.findViewById(R.id.tv_more_new).performClick();
        assertEquals(1, home.getViewPager().getCurrentItem());
        explore.findViewById(R.id.tv_hot_more).performClick();
        assertEquals(0, home.getViewPager().getCurrentItem());
        set("videos/idol/u2", null);
        refresh(explore);
        assertEquals(list("Evening songs", "Cooking pho"), titles(explore, R.id.gv_hot));
        assertEquals(list("Cooking pho", "Evening songs"), titles(explore, R.id.gv_new));
    }
}
