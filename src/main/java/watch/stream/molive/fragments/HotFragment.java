/*
 * Shows a list of rooms read once per load from the "idol" node of the videos reference, ordered
 * by the "viewer" child and capped at 50, and opens the player for a tapped room. onCreateView
 * builds the list and starts the first load. A pull-to-refresh marks the next reply as a refresh,
 * so getMoreData's callback clears the shared rooms list before filling it. The first six rooms of
 * each reply also go to the host through OnReceivedHotRoomListner, and onHotRefresh tells the host
 * before a refreshed load. The host must implement that interface, and the refresh handler also
 * casts it to MainActivity.
 */
package watch.stream.molive.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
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
import watch.stream.molive.utils.Utils;

public class HotFragment extends Fragment {
    /**
     * The same list object is given to RoomAdapter and, on a tap, to AppData.mRooms, so it is
     * changed in place and each change is followed by notifyDataSetChanged.
     */
    private ArrayList<RoomModel> rooms = new ArrayList<>();
    private RoomAdapter roomAdapter = null;
    private ListView lvRoom = null;
    private OnReceivedHotRoomListner listener;
    private int curtPage = 1;
    private boolean isHaveData = true;
    /**
     * Set by a pull-to-refresh and cleared by the next successful reply, which then drops the old
     * rooms instead of appending to them.
     */
    private boolean isRefresh = false;
    /**
     * Counts the children of the current reply and is reset to zero at the start of each reply.
     */
    private int size = 0;
    private SwipeRefreshLayout swipeRefreshLayout;
    private CircularProgressView mProgress;

    /**
     * Callbacks to the host activity; onReceivedRoom is called for at most six rooms per reply, in
     * query order.
     */
    public interface OnReceivedHotRoomListner {
        void onReceivedRoom(RoomModel room);
        void onHotRefresh();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time, so listener is set before any view callback below can use it.
        if (!(context instanceof OnReceivedHotRoomListner))
            throw new RuntimeException(context.toString() + " must implement TaskCallbacks");

        listener = (OnReceivedHotRoomListner) context;
    }

    // newInstance constructor for creating fragment with arguments
    public static HotFragment newInstance() {
        // The arguments are an empty Bundle; nothing in this fragment reads them.
        HotFragment f = new HotFragment();
        Bundle b = new Bundle();
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_hot, container, false);
        lvRoom = (ListView) rootView.findViewById(R.id.list);
        mProgress = (CircularProgressView) rootView.findViewById(R.id.progress);
        roomAdapter = new RoomAdapter(getActivity(), rooms);
        lvRoom.setAdapter(roomAdapter);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without a network the spinner is stopped at once, because no reply would come to
                // end it, and MainActivity is told the network is unavailable.
                if (Utils.isNetworkAvailable(getActivity())) {
                    ((MainActivity) getActivity()).setNetworkAvailable();
                    // Must be set before getMoreData so that the reply clears the old list.
                    isRefresh = true;
                    listener.onHotRefresh();
                    getMoreData();
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    ((MainActivity) getActivity()).setNetworkUnAvailable();
                }
            }
        });

        lvRoom.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (rooms != null || rooms.size() >= id) {
                    final RoomModel r = rooms.get((int) id);
                    if (r != null) {
                        // The room goes as the room_id extra and its index as room_index, with the
                        // whole list stored in AppData.mRooms, so the index points into that list.
                        AppData.mRooms = rooms;
                        Intent it = new Intent(getActivity(), ViewLiveVideoActivity.class);
                        it.putExtra("room_id", r);
                        it.putExtra("room_index", (int) id);
                        // Started from the activity, so the LEAVED_ROOM result goes to
                        // MainActivity and not to this fragment.
                        getActivity().startActivityForResult(it, MainActivity.LEAVED_ROOM);
                    }
                }
            }
        });

        lvRoom.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                return true;
            }
        });


        // The list area stays hidden until the first reply or failure makes it visible.
        swipeRefreshLayout.setVisibility(View.GONE);
        getMoreData();

        return rootView;
    }

    public void getMoreData() {
        // limitToFirst on the viewer order keeps the 50 rooms with the lowest viewer values, in
        // ascending order of viewer.
        FirebaseUtil.getVideosRef().child("idol").orderByChild("viewer").limitToFirst(50).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot result) {
                size = 0;
                // A refresh replaces the old list, also with an empty result.
                if (isRefresh) {
                    rooms.clear();
                    isRefresh = false;
                }
                if (result.getChildren() != null && result.getChildrenCount() > 0)
                    for (DataSnapshot data : result.getChildren()) {
                        size++;
                        RoomModel roomModel = data.getValue(RoomModel.class);
                        // The node key becomes the room's vid, and category 1 is set on every room
                        // read here.
                        roomModel.setVid(data.getKey());
                        roomModel.setCategory(1);

                        // size counts from 1, so rooms 1 to 6 of this reply go to the host; a
                        // reply of 10 rooms sends the first 6 and lists all 10.
                        if (size <= 6) {
                            listener.onReceivedRoom(roomModel);
                        }

                        // Unless isRefresh was set, rooms are appended to what the list already
                        // holds.
                        rooms.add(roomModel);
                    }
                roomAdapter.notifyDataSetChanged();
                if (mProgress != null)
                    mProgress.setVisibility(View.GONE);
                swipeRefreshLayout.setVisibility(View.VISIBLE);
                // Ends the spinner started by a pull; during the first load none is running.
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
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
}
