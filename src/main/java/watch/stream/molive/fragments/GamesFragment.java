/*
 * Lists game rooms from the Firebase "game" node in a pull-to-refresh ListView, ordered by
 * "viewer" and capped at 50 children. onCreateView hides the refresh layout behind a progress view
 * and starts the first read through getMoreData; that read's result or error hides the progress
 * view and reveals the list. A pull-to-refresh sets isRefresh, so the next result replaces the
 * rows instead of adding to them. Tapping a row puts the whole rooms list in AppData.mRooms and
 * opens ViewLiveVideoActivity at that row.
 */
package watch.stream.molive.fragments;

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

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link GamesFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class GamesFragment extends Fragment {
    private static final int PAGE_SIZE = 6;
    private String nextVideoID = null;
    private boolean isHaveData = true;
    private int curPage = 0;
    private ArrayList<RoomModel> rooms = new ArrayList<>();
    private RoomAdapter roomAdapter = null;
    private ListView lvRoom = null;
    private SwipeRefreshLayout swipeRefreshLayout;
    private CircularProgressView mProgress;
    /**
     * Set by a refresh and cleared by the next successful read; it decides whether that read
     * clears rooms first.
     */
    private boolean isRefresh = false;
    /**
     * Number of children in the most recent successful read; reset to zero when that read's result
     * arrives.
     */
    private int size = 0;
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment GamesFragment.
     */
    public static GamesFragment newInstance() {
        GamesFragment f = new GamesFragment();
        Bundle b = new Bundle();

        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_hot, container, false);
        lvRoom = (ListView)rootView.findViewById(R.id.list);
        mProgress = (CircularProgressView) rootView.findViewById(R.id.progress);
        roomAdapter = new RoomAdapter(getActivity(), rooms);
        lvRoom.setAdapter(roomAdapter);
        swipeRefreshLayout=(SwipeRefreshLayout)rootView.findViewById(R.id.swipeRefreshLayout);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without a network the spinner stops at once, MainActivity is told, and no read
                // is made.
                if (Utils.isNetworkAvailable(getActivity())) {
                    ((MainActivity) getActivity()).setNetworkAvailable();
                    isRefresh = true;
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
                if(rooms !=null && rooms.size() > id){
                    RoomModel r =rooms.get((int)id);
                    if(r!=null){
                        // AppData.mRooms then refers to this same rooms list, so BlankFragment's
                        // swipes step through it and a later refresh that clears rooms changes it
                        // too.
                        AppData.mRooms = rooms;
                        Intent it = new Intent(getActivity(), ViewLiveVideoActivity.class);
                        it.putExtra("room_id",r);
                        it.putExtra("room_index", (int)id);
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
        // Stays hidden until the first read returns, so the progress view is the only thing shown
        // meanwhile.
        swipeRefreshLayout.setVisibility(View.GONE);
        getMoreData();
        return rootView;
    }
    public void getMoreData() {
        // One-shot read of the 50 children with the lowest "viewer" values, in ascending order;
        // every call reads the same range.
        FirebaseUtil.getVideosRef().child("game")
                .orderByChild("viewer").limitToFirst(50)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot result) {
                        size = 0;
                        // A refresh replaces the old rows, also with an empty result.
                        if (isRefresh) {
                            rooms.clear();
                            isRefresh = false;
                        }
                        if (result.getChildren() != null
                                && result.getChildrenCount() > 0) {
                            // Each child maps to a RoomModel with its snapshot key as vid and
                            // category 2, then goes to the end of rooms. Without a refresh before
                            // it, a second read adds its rows after the existing ones. Example:
                            // with 4 rows held and 4 returned, a plain call leaves 8 rows and a
                            // refresh leaves 4.
                            for (DataSnapshot data : result.getChildren()) {
                                size++;
                                    RoomModel roomModel = data.getValue(RoomModel.class);
                                    roomModel.setVid(data.getKey());
                                    roomModel.setCategory(2);
                                        rooms.add(roomModel);

                            }

                        }
                        // Runs even when no child came back, so a refresh that returned nothing
                        // shows an empty list.
                        roomAdapter.notifyDataSetChanged();
                        if (mProgress!=null)
                            mProgress.setVisibility(View.GONE);
                        // Reveals the list and ends a pull-to-refresh.
                        swipeRefreshLayout.setVisibility(View.VISIBLE);
                        if(swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // A failed read ends the loading: the progress view and the refresh
                        // spinner stop.
                        AppDebug.logError(databaseError.getMessage());
                        if (mProgress!=null)
                            mProgress.setVisibility(View.GONE);
                        swipeRefreshLayout.setVisibility(View.VISIBLE);
                        // Unlike the success path, this leaves isRefresh set after an error, so
                        // the next successful read still clears rooms.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
    }
}
