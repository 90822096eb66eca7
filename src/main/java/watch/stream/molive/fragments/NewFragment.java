/*
 * Shows rooms from the "idol" node ordered by "key_sort", highest first, loading six per page as
 * the list is scrolled and starting again from the top on pull-to-refresh. getMoreData asks for a
 * page ending at nextVideoID, the key_sort of the room held back from the previous page. The reply
 * is reversed, its seventh room is held back as the next start, and the rest are appended to the
 * shared rooms list. nextVideoID, curPage and isHaveData carry the paging state between calls, and
 * a refresh resets the first two before reloading. The first page also goes to the host through
 * OnReceivedNewRoomListner, which the host must implement.
 */
package watch.stream.molive.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

import watch.stream.molive.AppData;
import watch.stream.molive.AppDebug;
import watch.stream.molive.Model.RoomModel;
import watch.stream.molive.R;
import watch.stream.molive.activities.MainActivity;
import watch.stream.molive.activities.ViewLiveVideoActivity;
import watch.stream.molive.adapter.RoomAdapter;
import watch.stream.molive.utils.EndlessScrollListener;
import watch.stream.molive.utils.FirebaseUtil;
import watch.stream.molive.utils.ToastUtils;
import watch.stream.molive.utils.Utils;

public class NewFragment extends Fragment {
    /**
     * Rooms shown per page; each query asks for one more.
     */
    private static final int PAGE_SIZE = 6;
    private OnReceivedNewRoomListner listener;
    /**
     * key_sort value of the held-back room that opens the next page; null means the next load is
     * the first page.
     */
    private String nextVideoID = null;
    /**
     * Becomes false once a page comes back with six rooms or fewer, which stops loads driven by
     * scrolling.
     */
    private boolean isHaveData = true;
    /**
     * Counts non-empty pages since startup or the last refresh, so 1 marks the first page.
     */
    private int curPage = 0;
    private ArrayList<RoomModel> rooms = new ArrayList<>();
    private RoomAdapter roomAdapter = null;
    private ListView lvRoom = null;
    private SwipeRefreshLayout swipeRefreshLayout;
    private CircularProgressView mProgress;

    public static NewFragment newInstance() {
        NewFragment f = new NewFragment();
        Bundle b = new Bundle();
        f.setArguments(b);
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time when the host does not implement the callback interface.
        if (!(context instanceof OnReceivedNewRoomListner))
            throw new RuntimeException(context.toString() + " must implement TaskCallbacks");

        listener = (OnReceivedNewRoomListner) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_new, container, false);

        lvRoom = (ListView) rootView.findViewById(R.id.listNewStream);
        mProgress = (CircularProgressView) rootView.findViewById(R.id.progress);
        roomAdapter = new RoomAdapter(getActivity(), rooms);
        lvRoom.setAdapter(roomAdapter);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (Utils.isNetworkAvailable(getActivity())) {
                    ((MainActivity) getActivity()).setNetworkAvailable();
                    // Resetting these makes the next reply a first page, so it clears the list and
                    // is sent to the host again.
                    nextVideoID = null;
                    curPage = 0;
                    if (listener != null)
                        listener.onNewRefresh();
                    // Installs a new scroll listener and click listener before the reload.
                    initList();
                    getMoreData();
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    ((MainActivity) getActivity()).setNetworkUnAvailable();
                }
            }
        });

        // initList runs before the first load so that scrolling can start later pages.
        initList();
        swipeRefreshLayout.setVisibility(View.GONE);
        getMoreData();
        return rootView;
    }

    public void initList() {
        // This local variable hides the listener field inside initList.
        EndlessScrollListener listener = new EndlessScrollListener() {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                // Each scroll to the end starts one more query while isHaveData is true.
                if (isHaveData) {
                    getMoreData();
                } else
                    AppDebug.logError("Have no Data");
                return true;
            }
        };
        lvRoom.setOnScrollListener(listener);

        lvRoom.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id is used as the index into rooms, and the whole list goes to
                // AppData.mRooms with that index as room_index.
                final RoomModel r = rooms.get((int) id);
                if (r != null) {
                    AppData.mRooms = rooms;
                    Intent it = new Intent(getActivity(), ViewLiveVideoActivity.class);
                    it.putExtra("room_id", r);
                    it.putExtra("room_index", (int) id);
                    getActivity().startActivityForResult(it, MainActivity.LEAVED_ROOM);
                }
            }
        });
    }

    public void getMoreData() {
        AppDebug.logError("Get more data");
        AppDebug.logError("Page: " + curPage + ". NextID: " + nextVideoID);
        Query query;
        // One extra item is fetched to find the start key of the next page
        if (nextVideoID == null) {
            // limitToLast on key_sort returns the seven rooms with the highest key_sort values, in
            // ascending order.
            query = FirebaseUtil.getVideosRef().child("idol").orderByChild("key_sort").limitToLast(PAGE_SIZE + 1);
        } else {
            // endAt includes the held-back room, so it becomes the first room of this page.
            query = FirebaseUtil.getVideosRef().child("idol").orderByChild("key_sort").endAt(nextVideoID).limitToLast(PAGE_SIZE + 1);
        }
        // Captured so the callback can tell whether nextVideoID moved while the query was pending.
        final String startKey = nextVideoID;
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A reply to a query made before a refresh or an earlier reply moved the start key
                // is stale, and is dropped.
                if (!TextUtils.equals(startKey, nextVideoID)) {
                    return;
                }
                // Any other exception while building the page, such as a room that does not map
                // to the model, is caught: the page is skipped and the loading ends.
                try {
                    if (dataSnapshot != null) {
                        ArrayList<RoomModel> subList = new ArrayList<RoomModel>();
                        if (dataSnapshot.getChildrenCount() > 0) {

                            for (DataSnapshot snap : dataSnapshot.getChildren()) {
                                RoomModel roomModel = snap.getValue(RoomModel.class);
                                roomModel.setVid(snap.getKey());
                                roomModel.setCategory(1);
                                // Inserting at index 0 reverses the ascending reply, so subList
                                // runs from highest to lowest key_sort.
                                subList.add(0, roomModel);
                            }
                            // Checked before nextVideoID is updated below, so only a first-page
                            // reply clears the old rooms.
                            if (nextVideoID == null) {
                                rooms.clear();
                                roomAdapter.notifyDataSetChanged();
                            }
                            // Example with key_sort 1 to 20: the first reply holds 14 to 20,
                            // subList is 20 down to 14, 14 is held back and 20 to 15 are shown.
                            // The next query, endAt 14, shows 14 to 9 and holds back 8. Later
                            // endAt 2 returns only 1 and 2, which is six or fewer, so both are
                            // shown and isHaveData becomes false.
                            if (subList.size() > PAGE_SIZE) {
                                nextVideoID = subList.get(PAGE_SIZE).getKey_sort();
                                subList.remove(PAGE_SIZE);
                                isHaveData = true;
                            } else {
                                isHaveData = false;
                            }
                            curPage++;
                            // Only the first page reaches the host; the same subList is also added
                            // to rooms below.
                            if (curPage == 1 && listener != null)
                                listener.onReceivedNewRoom(subList);
                        } else if (curPage == 0) {
                            // An empty first page, after startup or a refresh, empties the list.
                            rooms.clear();
                            // The toast is shown only while the fragment is marked as visible to
                            // the user.
                            if (getUserVisibleHint())
                                ToastUtils.showShortToast(getContext(), R.string.no_room_available);
                        }
                        // After an empty later page subList is empty, so the list stays unchanged.
                        rooms.addAll(subList);
                        roomAdapter.notifyDataSetChanged();
                        if (mProgress != null)
                            mProgress.setVisibility(View.GONE);
                        swipeRefreshLayout.setVisibility(View.VISIBLE);
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                } catch (Exception e) {
                    // Runs the same cleanup as a failed read.
                    onCancelled(DatabaseError.fromException(e));
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A failed read ends the loading: the progress view and the refresh spinner stop.
                AppDebug.logError(databaseError.getMessage());
                if (mProgress != null)
                    mProgress.setVisibility(View.GONE);
                swipeRefreshLayout.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Host callbacks: the first page after startup or a refresh, and a notice before each refresh.
     */
    public interface OnReceivedNewRoomListner {
        void onReceivedNewRoom(ArrayList<RoomModel> rooms);

        void onNewRefresh();
    }
}
