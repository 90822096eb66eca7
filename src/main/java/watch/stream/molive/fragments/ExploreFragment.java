/*
 * Shows the explore tab: a grid of countries filled locally, plus two grids of hot and new rooms
 * read from the Firebase "idol" node. onCreateView builds adapters over the countries, roomsHot
 * and roomsNew lists, and every later change goes through those same list objects followed by a
 * notify. Rooms arrive in two ways: a pull-to-refresh clears both lists and issues two one-shot
 * reads, and outside callers of addHotRoom and addNewItem clear isLoad so the next visible resume
 * redraws the grids. Tapping a room hands its whole list to AppData.mRooms before opening
 * ViewLiveVideoActivity.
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
import android.widget.GridView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

import watch.stream.molive.AppData;
import watch.stream.molive.AppDebug;
import watch.stream.molive.Model.CountryCodeModel;
import watch.stream.molive.Model.RoomModel;
import watch.stream.molive.R;
import watch.stream.molive.activities.MainActivity;
import watch.stream.molive.activities.ViewLiveVideoActivity;
import watch.stream.molive.adapter.ExploreCountryAdapter;
import watch.stream.molive.adapter.ExploreRoomAdapter;
import watch.stream.molive.utils.FirebaseUtil;
import watch.stream.molive.utils.Utils;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ExploreFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ExploreFragment extends Fragment {
    private ArrayList<CountryCodeModel> countries = new ArrayList<>();
    private ExploreCountryAdapter countryAdapter = null;
    private GridView gridCountries = null;
    private TextView tvSearch, tvMoreHot;
    private TextView tvMoreNew;

    private ArrayList<RoomModel> roomsNew = new ArrayList<>();
    private ArrayList<RoomModel> roomsHot = new ArrayList<>();

    private ExploreRoomAdapter userNewAdapter = null;
    private ExploreRoomAdapter userHotAdapter = null;
    private GridView gridUserNew = null;
    private GridView gridUserHot = null;
    /**
     * Cleared by addHotRoom and addNewItem and set by loadData; while it is true, a resume does
     * not notify the adapters again.
     */
    public boolean isLoad = false;
    public boolean isLoadNewRoom = false;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment ExploreFragment.
     */
    public static ExploreFragment newInstance() {
        ExploreFragment f = new ExploreFragment();
        Bundle b = new Bundle();

        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Showing a page that is already resumed brings no new onResume from the lifecycle, so it
        // is called here to reach loadData on that tab switch.
        if (isVisibleToUser && isResumed()) {
            AppDebug.logError(String.valueOf(isResumed()));
            onResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getUserVisibleHint()) {
            loadData();
        }
    }

    /**
     * Notifies both room adapters at most once per batch of added rooms. Before onCreateView the
     * adapters are null, and then only the flag flips.
     */
    public void loadData() {
        if (!isLoad) {
            if (userNewAdapter != null)
                userNewAdapter.notifyDataSetChanged();
            if (userHotAdapter != null)
                userHotAdapter.notifyDataSetChanged();
            isLoad = true;
        }
    }

    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View rootView = inflater.inflate(R.layout.fragment_explore, container, false);
        /// ho tro grid view counties
        gridCountries = (GridView) rootView.findViewById(R.id.gv_countries);
        countryAdapter = new ExploreCountryAdapter(getActivity(), countries);
        gridCountries.setAdapter(countryAdapter);
        tvSearch = (TextView) rootView.findViewById(R.id.tv_search);
        //grid view user
        tvMoreHot = (TextView) rootView.findViewById(R.id.tv_hot_more);
        tvMoreHot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Switches MainActivity's pager to page 0; if the host is another activity, the
                // cast throws and the tap is ignored.
                try {
                    ((MainActivity) getActivity()).getViewPager().setCurrentItem(0);
                } catch (Exception e) {

                }
            }
        });
        tvMoreNew = (TextView) rootView.findViewById(R.id.tv_more_new);
        tvMoreNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    ((MainActivity) getActivity()).getViewPager().setCurrentItem(1);
                } catch (Exception e) {

                }
            }
        });

        gridUserNew = (GridView) rootView.findViewById(R.id.gv_new);
        gridUserHot = (GridView) rootView.findViewById(R.id.gv_hot);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);

        userNewAdapter = new ExploreRoomAdapter(getActivity(), roomsNew);
        userHotAdapter = new ExploreRoomAdapter(getActivity(), roomsHot);
        gridUserNew.setAdapter(userNewAdapter);
        gridUserHot.setAdapter(userHotAdapter);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (Utils.isNetworkAvailable(getActivity())) {
                    ((MainActivity)getActivity()).setNetworkAvailable();
                    // Both lists are emptied before the reads start, so the grids show only what
                    // these two reads return.
                    roomsHot.clear();
                    roomsNew.clear();
                    // Hot rooms are the 6 children with the lowest "viewer" values, appended in
                    // the query's ascending order.
                    getData(FirebaseUtil.getVideosRef().child("idol").orderByChild("viewer").limitToFirst(6),
                            roomsHot, userHotAdapter, false);
                    // New rooms are the 6 children with the highest "key_sort" values. Prepending
                    // each one reverses their order, so values arriving as 1, 2, 3 are shown as 3,
                    // 2, 1.
                    getData(FirebaseUtil.getVideosRef().child("idol").orderByChild("key_sort").limitToLast(6),
                            roomsNew, userNewAdapter, true);
                }else{
                    swipeRefreshLayout.setRefreshing(false);
                    ((MainActivity)getActivity()).setNetworkUnAvailable();
                }

            }
        });


        gridUserHot.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (roomsHot != null && roomsHot.size() > id) {
                    RoomModel r = roomsHot.get((int) id);
                    if (r != null) {
                        // AppData.mRooms now refers to this same list object, which BlankFragment
                        // steps through on swipes; a later refresh that clears roomsHot empties it
                        // too.
                        AppData.mRooms = roomsHot;
                        Intent it = new Intent(getActivity(), ViewLiveVideoActivity.class);
                        it.putExtra("room_id", r);
                        it.putExtra("room_index", (int) id);
                        // The room and its index go to the viewer as extras, and the result comes
                        // back to the host activity under MainActivity.LEAVED_ROOM.
                        getActivity().startActivityForResult(it, MainActivity.LEAVED_ROOM);
                    }
                }
            }
        });
        gridUserNew.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (roomsNew != null && roomsNew.size() > id) {
                    RoomModel r = roomsNew.get((int) id);
                    if (r != null) {
                        AppData.mRooms = roomsNew;
                        Intent it = new Intent(getActivity(), ViewLiveVideoActivity.class);
                        it.putExtra("room_id", r);
                        it.putExtra("room_index", (int) id);
                        getActivity().startActivityForResult(it, MainActivity.LEAVED_ROOM);
                    }
                }
            }
        });


        InitCountries();

        return rootView;
    }

    /**
     * Appends without notifying; the grid updates on the next loadData, which the cleared flag
     * allows.
     */
    public void addHotRoom(RoomModel room) {
        roomsHot.add(room);
        isLoad = false;
    }

    /**
     * Empties the hot grid at once; unlike addHotRoom, it notifies directly and leaves isLoad
     * alone.
     */
    public void refreshHotGridview() {
        roomsHot.clear();
        if (userHotAdapter != null)
            userHotAdapter.notifyDataSetChanged();
    }

    public void addNewItem(ArrayList<RoomModel> rooms) {
        roomsNew.addAll(rooms);
        isLoad = false;
    }


    public void refreshNewGridview() {
        roomsNew.clear();
        if (userNewAdapter != null)
            userNewAdapter.notifyDataSetChanged();
    }

    /**
     * One-shot read whose children are appended to listRoom, or prepended when isReverse is set.
     * The refresh indicator is cleared when the result or the error arrives.
     */
    public void getData(Query ref, final ArrayList<RoomModel> listRoom, final ExploreRoomAdapter adapter,
     final boolean isReverse) {
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Each child becomes a RoomModel with its snapshot key as vid and category 1. A
                // child that fails to map is logged and skipped, and the adapter is notified after
                // every added room.
                if (dataSnapshot.getChildren() != null && dataSnapshot.getChildrenCount() > 0) {
                    for (DataSnapshot data : dataSnapshot.getChildren()) {
                        try {
                            RoomModel room = data.getValue(RoomModel.class);
                            room.setVid(data.getKey());
                            room.setCategory(1);
                            if(isReverse)
                                listRoom.add(0, room);
                            else
                                listRoom.add(room);
                            adapter.notifyDataSetChanged();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
                // A refresh makes two of these reads, so whichever finishes first stops the
                // spinner.
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A failed read leaves the lists as they were, which after a refresh means empty,
                // and only stops the spinner.
                AppDebug.logError(databaseError.getMessage());
                swipeRefreshLayout.setRefreshing(false);
            }
        });

    }

    /**
     * Fills countries with six identical VN entries and hands the list to the adapter. It needs
     * countryAdapter, so it runs from onCreateView after the adapter exists.
     */
    public void InitCountries() {
        // Clearing first keeps the grid at six entries when the view is created again.
        if (countries != null && countries.size() > 0)
            countries.clear();

        CountryCodeModel ct = new CountryCodeModel();
        ct.setCountryCode("VN");
        ct.setName("VietNam");
        countries.add(ct);

        CountryCodeModel ct1 = new CountryCodeModel();
        ct1.setCountryCode("VN");
        ct1.setName("VietNam");
        countries.add(ct1);
        CountryCodeModel ct2 = new CountryCodeModel();
        ct2.setCountryCode("VN");
        ct2.setName("VietNam");
        countries.add(ct2);

        CountryCodeModel ct3 = new CountryCodeModel();
        ct3.setCountryCode("VN");
        ct3.setName("VietNam");
        countries.add(ct3);
        CountryCodeModel ct4 = new CountryCodeModel();
        ct4.setCountryCode("VN");
        ct4.setName("VietNam");
        countries.add(ct4);

        CountryCodeModel ct5 = new CountryCodeModel();
        ct5.setCountryCode("VN");
        ct5.setName("VietNam");
        countries.add(ct5);
        countryAdapter.swapData(countries);


    }

}
