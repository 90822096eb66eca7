/*
 * Shows one page of the live-room viewer, and on a swipe it blurs in the neighbouring room's
 * author picture. newInstance stores the room in the arguments bundle and onCreate reads it back,
 * so the fragment is meant to be created through newInstance. onCreateView wires a swipe detector
 * to the host activity's switch layout. The listener is attached only when the host is
 * ViewLiveVideoActivity and returns a layout. Each swipe start reads the host's current room
 * index, steps it through AppData.mRooms with wrap-around, and hands the result to
 * updpateSwipeLoading, which records the chosen room in index and roomModel.
 */
package watch.stream.molive.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.kaedea.widget.swipeloadingview.DefaultTouchEventHandler;
import com.kaedea.widget.swipeloadingview.SwipeDetectorView;
import com.kaedea.widget.swipeloadingview.SwipeHandlerFactory;
import com.kaedea.widget.swipeloadingview.core.ISwipeHandler;

import watch.stream.molive.AppData;
import watch.stream.molive.Model.RoomModel;
import watch.stream.molive.R;
import watch.stream.molive.abs.BaseOnSwipeListenerImpl;
import watch.stream.molive.activities.ViewLiveVideoActivity;
import watch.stream.molive.widget.BlurLive.BlurredLayout;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link BlankFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class BlankFragment extends Fragment {
    /**
     * Belongs to the host activity; here it serves as the loading view that the swipe handler
     * shows.
     */
    private BlurredLayout switchLayout;
    private RoomModel roomModel;
    private int index = 0;
    private Handler mHandler;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment BlankFragment.
     */
    public static BlankFragment newInstance(RoomModel roomModel) {
        BlankFragment f = new BlankFragment();
        Bundle b = new Bundle();
        b.putSerializable("room_model", roomModel);

        f.setArguments(b);
        return f;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the bundle set in newInstance; without arguments this call fails.
        roomModel = (RoomModel) getArguments().getSerializable("room_model");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View rootView = inflater.inflate(R.layout.fragment_blank, container, false);
        mHandler = new Handler();

        SwipeDetectorView swipeDetectorLayout = (SwipeDetectorView) rootView.findViewById(R.id.swipe_loading);
        ISwipeHandler iSwipeHandler = SwipeHandlerFactory.createDefaultSwipeHandler(swipeDetectorLayout, new
                DefaultTouchEventHandler.OnActionListner() {
                    @Override
                    public void onActionDown() {

                    }

                    @Override
                    public void onActionUp() {

                    }
                });
        FragmentActivity activity = getActivity();
        if (activity instanceof ViewLiveVideoActivity) {
            switchLayout = ((ViewLiveVideoActivity) activity).getSwitchLayout();
        }
        // When the host is not ViewLiveVideoActivity, or returns no layout, the swipe handler gets
        // no loading view or listener, so swipes change nothing here.
        if (switchLayout != null) {
            iSwipeHandler.setLoadingView(switchLayout);
            iSwipeHandler.setOnSwipeListener(new BaseOnSwipeListenerImpl() {
                @Override
                public void onSwipeStart(int direction) {
                    switchLayout.setVisibility(View.VISIBLE);
                    if (getActivity() instanceof ViewLiveVideoActivity) {
                        // The index comes from the activity, not from this fragment's index field,
                        // so each swipe starts from the room currently shown. Example with 5
                        // rooms: index 0 with direction 3 gives 4, index 4 with direction 1 gives
                        // 0, and any other direction keeps the index.
                        int index = ((ViewLiveVideoActivity) getActivity()).getRoomIndex();
                        // step to the previous room, wrapping to the last one
                        if (direction == 3)
                            if (index == 0)
                                index = AppData.mRooms.size() - 1;
                            else
                                index -= 1;

                        // step to the next room, wrapping to the first one
                        if (direction == 1)
                            if (index == AppData.mRooms.size() - 1)
                                index = 0;
                            else
                                index += 1;
                        updpateSwipeLoading(index);

                        }
                    super.onSwipeStart(direction);
                }

                @Override
                public void onSwipeFinish(int direction) {


                }
            });
        }

        return rootView;
    }

    /**
     * Looks up the room at index in AppData.mRooms and, if one is found, records it and blurs its
     * author's profile picture into switchLayout, with streaming_background as the drawable
     * argument. Any exception is swallowed and the fields stay unchanged; one example is index -1,
     * reached when AppData.mRooms is empty and direction is 3.
     */
    private void updpateSwipeLoading(final int index) {
        try {
            RoomModel roomModel = AppData.mRooms.get(index);
            if (roomModel != null) {
                this.index = index;
                this.roomModel = roomModel;
                if (roomModel.getAuthor() != null)
                    switchLayout.addBlurView(roomModel.getAuthor().getProfile_picture(), R.drawable.streaming_background);
            }
        } catch (Exception ex) {
        }
    }

}
