/*
 * Shows one live room inside a host activity that must be ViewLiveVideoActivity. It binds the
 * room's viewer count, owner candies, viewer avatars, chat, likes, gifts and bullet messages to
 * Firebase listeners, and it posts the user's own chat, likes, gifts and bullets. initRoomInfo
 * attaches those listeners and stores each reference with its listener, and removeListener
 * detaches them, so refreshLiveStreamLayout can swap rooms and onDestroyView can tear down. Gifts
 * and bullets first go to an HTTP API through AppRequest tasks. They are written to Firebase only
 * after an acknowledgement code of 1, while the sender sees them locally at once. Swipes move
 * through AppData.mRooms, alternating between two blurred loading views.
 */
package watch.stream.molive.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.kaedea.widget.swipeloadingview.DefaultTouchEventHandler;
import com.kaedea.widget.swipeloadingview.SwipeDetectorView;
import com.kaedea.widget.swipeloadingview.SwipeHandlerFactory;
import com.kaedea.widget.swipeloadingview.core.ISwipeHandler;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;
import com.vietkite.inads.task.InAdsRequestTask;

import java.util.ArrayList;
import java.util.Random;

import tyrantgit.widget.HeartLayout;

import watch.stream.molive.AppData;
import watch.stream.molive.AppDebug;
import watch.stream.molive.Model.ACKResult;
import watch.stream.molive.Model.Author;
import watch.stream.molive.Model.GiftMessageModel;
import watch.stream.molive.Model.GiftModel;
import watch.stream.molive.Model.LastLikeVideoModel;
import watch.stream.molive.Model.MessageModel;
import watch.stream.molive.Model.RoomModel;
import watch.stream.molive.Model.UserModel;
import watch.stream.molive.R;
import watch.stream.molive.abs.BaseOnSwipeListenerImpl;
import watch.stream.molive.activities.ExchangeDiamondActivity;
import watch.stream.molive.activities.PopupProfileActivity;
import watch.stream.molive.activities.ViewLiveVideoActivity;
import watch.stream.molive.adapter.GiftAdapter;
import watch.stream.molive.adapter.RoomChatAdapter;
import watch.stream.molive.adapter.ViewerAdapter;
import watch.stream.molive.async.AppRequest;
import watch.stream.molive.divider.SpacesItemDecoration;
import watch.stream.molive.implment.DefaultChildEventListener;
import watch.stream.molive.implment.DefaultValueEventListener;
import watch.stream.molive.sharing.ShareProviderLib;
import watch.stream.molive.utils.FirebaseUtil;
import watch.stream.molive.utils.ToastUtils;
import watch.stream.molive.utils.Utils;
import watch.stream.molive.widget.BlurLive.BlurredLayout;
import watch.stream.molive.widget.ChatBulletLayout;
import watch.stream.molive.widget.ChatInputView;
import watch.stream.molive.widget.GiftCountLayout;
import watch.stream.molive.widget.GridViewPager;
import watch.stream.molive.widget.ImageDraweeView;

/**
 * Also acts as the click listener for every button it wires; onClick dispatches on the view id.
 */
public class LiveStreamViewFragment extends Fragment implements View.OnClickListener{

    /**
     * Created lazily by showLoading and reused for every later call.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Passes the room through the arguments bundle, which the framework restores when it recreates
     * the fragment, so onCreate can read it back under the same key.
     */
    public static LiveStreamViewFragment newInstance(RoomModel roomModel){
      LiveStreamViewFragment f = new LiveStreamViewFragment();
        Bundle b = new Bundle();
        b.putSerializable("room_model", roomModel);
        f.setArguments(b);
        return f;
    }

    private RoomModel roomModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mUser copies the AppData.mUser reference once, here; a later reassignment of
        // AppData.mUser is not seen through this field, while the gift and bullet code reads
        // AppData.mUser directly.
        roomModel = (RoomModel)getArguments().getSerializable("room_model");
        mUser = AppData.mUser;
    }

    private View rootView;
    private static final String TAG = "LiveStreamViewFragment";
    private BlurredLayout switchLayout, switchLayout2;
    private CircularProgressView progressBar;
    private LinearLayout llMove;
    private RelativeLayout animator;
    private RelativeLayout heartlayout;
    private ImageDraweeView ivRoomOwnerAvatar;
    private TextView tvRoomOwnerName, tvRoomViewers, tvCandies;
    private UserModel mRoomOwner, mUser;
    private LinearLayout llShare, llLiveVideoOwner;
    private RecyclerView lvLiveVideoMember, recyclerViewChats;
    /**
     * Avatar strings of present viewers, newest first, shared with viewerAdapter; every change
     * must be followed by notifyDataSetChanged.
     */
    private ArrayList<String> viewers = new ArrayList<>();
    /**
     * Chat lines shown in the room, both from Firebase and from local gift notices; shared with
     * chatAdapter.
     */
    private ArrayList<MessageModel> msgs = new ArrayList<>();
    private ViewerAdapter viewerAdapter = null;
    private Handler mHandler;
    private RoomChatAdapter chatAdapter = null;
    private ChatBulletLayout bulletLayout;
    private GiftCountLayout giftCountLayout;

    /**
     * Empty until a share button first builds it through initShareLink.
     */
    private String mShareLink = "";
    private ImageView btnShare, btnBullet ;
    private TextView btnShareFB, btnShareTW, btnShareOther;
    private View btnLiveChat;
    LinearLayout llChatArea;
    private EditText editLiveChat;
    private Button btnSend;
    private RelativeLayout llLiveChatOpt;
    private HeartLayout heartLayout;
    /**
     * Random colour picked once per view creation and used for every heart this user sends, both
     * locally and in the like record.
     */
    private int heartColor =0;
    /**
     * Target room index stored by updateSwipeLoading at swipe start and read by onSwipeFinish.
     */
    private int index=0;
    /**
     * Time of the last down event on the swipe view, used to tell a tap from a longer press.
     */
    private long timeHeart =0;

    private boolean isSwipping = false;

    /**
     * Selects the current loading view: switchLayout while true, switchLayout2 while false.
     * Flipped on each finished swipe.
     */
    private boolean isFirstSwitch = true;

    private Random mRandom = new Random();

    private ISwipeHandler iSwipeHandler;

    private ImageView btnOpenGiftPanel;
    private LinearLayout llGiftPanel;
    private TextView btnSendGift,btnRecharge;
    private TextView tvDiamonds;
    GridViewPager mGridPager;
    private GiftAdapter mGiftAdapter = null;
    /**
     * Index into AppData.mGift of the chosen gift; -1 means none, and each opening of the panel
     * resets it to 0.
     */
    private int itemSelected = 0;


    /**
     * Each ref is paired with a listener field below, so removeListener can detach exactly what
     * initRoomInfo attached.
     */
    private DatabaseReference viewerRef, lastLikeRef, chatRef, giftRef, candyRef, bulletRef;
    private ValueEventListener viewerEvent;
    private ChildEventListener chatEvent, giftEvent,videoViewerEvent, bulletEvent;
    private ValueEventListener lastLikeEvent, candyEvent;
    private DatabaseReference videoViewerRef;
    private DatabaseReference userDiamond;
    private ValueEventListener diamondEvent;

    /**
     * Push keys created when the room's listeners attach, used as a lower bound so only gifts and
     * bullets sent afterwards are shown.
     */
    private String timeGift, timeBullet;


    // Touch time
    private long currentTouchTime = 0;
    /**
     * Determines if given points are outside view bounds
     * @param view
     * @param x
     * @param y
     * @return true - if x, y is outside the bounds of given view or the view is null
     */
    private boolean touchOutsideViewBounds(View view, float x, float y){
        // Starts as outside, so a null view never blocks the caller's hide logic.
        boolean res = true;
        if(view != null) {
            int scrcoords[] = new int[2];
            view.getLocationOnScreen(scrcoords);
            // Converts the raw screen point into the parent coordinates that getLeft and getRight
            // use. Example: a view at screen x 100 with left 20 and right 100 receives raw x 150
            // as 150 + 20 - 100 = 70, which lies inside 20..100.
            x += view.getLeft() - scrcoords[0];
            y += view.getTop() - scrcoords[1];

            if (x < view.getLeft() || x >= view.getRight()
                    || y < view.getTop() || y > view.getBottom())
                res = true;
            else
                res = false;
        }
        return res;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        AppDebug.logError("fragment: "+roomModel.getVid());



        rootView = inflater.inflate(R.layout.fragment_view_live_video, container, false);

        ivRoomOwnerAvatar = (ImageDraweeView)rootView.findViewById(R.id.iv_room_owner_avatar);
        // nextInt(255) gives 0 to 254 for each channel.
        heartColor =Color.rgb(mRandom.nextInt(255), mRandom.nextInt(255), mRandom.nextInt(255));
        heartlayout = (RelativeLayout) rootView.findViewById(R.id.heartlayout);
        animator = (RelativeLayout)rootView.findViewById(R.id.rl_live_video_less_gift_animation);
        animator.setVisibility(View.GONE);
        bulletLayout = (ChatBulletLayout)rootView.findViewById(R.id.chat_bullet);
        giftCountLayout = (GiftCountLayout)rootView.findViewById(R.id.gift_count);




        tvRoomOwnerName = (TextView)rootView.findViewById(R.id.tv_room_owner_name);
        tvRoomViewers = (TextView) rootView.findViewById(R.id.tv_room_views_num);
        mHandler = new Handler();
        viewerAdapter = new ViewerAdapter(getActivity(), viewers);
        chatAdapter = new RoomChatAdapter(getActivity(), msgs);
        lvLiveVideoMember = (RecyclerView)rootView.findViewById(R.id.lv_live_video_members);



        // Viewer avatars scroll horizontally in one row.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL, false);
        tvCandies = (TextView)rootView.findViewById(R.id.tv_room_owner_candies);

        lvLiveVideoMember.setLayoutManager(layoutManager);
        lvLiveVideoMember.setAdapter(viewerAdapter);

        recyclerViewChats = (RecyclerView)rootView.findViewById(R.id.rc_chat_msgs);
        LinearLayoutManager lmChats = new LinearLayoutManager(getActivity());
        // Stacks from the bottom, so the newest message sits just above the input row.
        lmChats.setStackFromEnd(true);
        recyclerViewChats.setLayoutManager(lmChats);
        recyclerViewChats.setAdapter(chatAdapter);

        recyclerViewChats.addItemDecoration(new SpacesItemDecoration(10));


        heartLayout = (HeartLayout)rootView.findViewById(R.id.heart_layout);

        btnShare = (ImageView) rootView.findViewById(R.id.btn_share);
        btnShare.setOnClickListener(this);

        btnLiveChat = rootView.findViewById(R.id.btn_live_video_chat);
        btnLiveChat.setOnClickListener(this);

        btnBullet = (ImageView) rootView.findViewById(R.id.iv_bullet);
        btnBullet.setOnClickListener(this);

        btnSend= (Button) rootView.findViewById(R.id.btn_live_chat_send);
        btnSend.setOnClickListener(this);




        btnShareFB = (TextView)rootView.findViewById(R.id.btn_share_fb);
        btnShareFB.setOnClickListener(this);

        btnShareTW = (TextView)rootView.findViewById(R.id.btn_share_twitter);
        btnShareTW.setOnClickListener(this);

        btnOpenGiftPanel = (ImageView)rootView.findViewById(R.id.btn_give_gift);
        btnOpenGiftPanel.setOnClickListener(this);
        btnShareOther = (TextView)rootView.findViewById(R.id.btn_share_others);
        btnShareOther.setOnClickListener(this);

        llShare = (LinearLayout)rootView.findViewById(R.id.ll_share);


        //add swipe view
        SwipeDetectorView swipeDetectorLayout = (SwipeDetectorView)rootView.findViewById(R.id.swipe_loading);

        // The touch handler times each press, so a quick tap sends a heart and a longer press
        // sends none.
        iSwipeHandler = SwipeHandlerFactory.createDefaultSwipeHandler(swipeDetectorLayout, new DefaultTouchEventHandler.OnActionListner() {
            @Override
            public void onActionDown() {

                timeHeart = System.currentTimeMillis();
            }

            @Override
            public void onActionUp() {
                // a short tap sends a heart
                if(System.currentTimeMillis()-timeHeart<=100) {

                    // A gap of 100 ms or less between down and up counts as a tap. The heart shows
                    // locally at once and is also written so other viewers see it.
                    heartLayout.addHeart(heartColor);
                    updateLikeVideo(roomModel.getVid());

                }
            }
        });
        iSwipeHandler.setAnimationDuration(100);

        FragmentActivity activity = getActivity();

        // The host must be ViewLiveVideoActivity, or these casts throw. Without its switch layout
        // no swipe listener is set, and swiping never changes room. Its blurred background is the
        // second loading view, used on every other swipe.
        switchLayout = ((ViewLiveVideoActivity)activity).getSwitchLayout();
        switchLayout2 = (BlurredLayout) activity.findViewById(R.id.blurred);

        progressBar = ((ViewLiveVideoActivity)activity).getProgressBar();

        if(switchLayout != null) {
            // switchLayout is the first loading view, matching isFirstSwitch starting as true.
            iSwipeHandler.setLoadingView(switchLayout);
            iSwipeHandler.setOnSwipeListener(new BaseOnSwipeListenerImpl() {
                @Override
                public void onSwipeStart(int mode) {
                    // Raises whichever blurred layout isFirstSwitch marks as current above the
                    // other one.
                    getCurrentLoadingView().bringToFront();
                    // This local shadows the index field; updateSwipeLoading copies it into the
                    // field for onSwipeFinish.
                    int index = ((ViewLiveVideoActivity)getActivity()).getRoomIndex();
                    // Load the image when the SwipeLoadingView start swipping

                    if(mode==3){
                        // Mode 3 steps back and mode 1 steps forward, each wrapping around. With 5
                        // rooms, index 0 in mode 3 becomes 4, and index 4 in mode 1 becomes 0. Any
                        // other mode keeps the index.
                        if(index==0){
                            index = AppData.mRooms.size()-1;
                        }else{
                            index--;
                        }
                    }
                    if(mode==1){
                        if(index==AppData.mRooms.size()-1){
                            index = 0;
                        }else{
                            index++;
                        }
                    }
                    // Loads the target room's owner picture into the loading view before the base
                    // swipe handling runs.
                    updateSwipeLoading(index);
                    super.onSwipeStart(mode);
                }

                @Override
                public void onSwipeFinish(int mode) {

                    try {

                        // index here is the field set by updateSwipeLoading, not the local from
                        // onSwipeStart; a missing room throws and is only logged.
                        RoomModel newRoom = AppData.mRooms.get(index);
                        if (newRoom != null) {
                            // Hands the swipe handler the other layout before isFirstSwitch flips,
                            // so after the flip getCurrentLoadingView returns the layout now in
                            // use.
                            setLoadingVew();
                            isFirstSwitch = !isFirstSwitch;
                            // Puts the host's progress bar above the loading view.
                            progressBar.bringToFront();

                        }



                    } catch (Exception ex) {
                        ex.printStackTrace();

                    }
                }
            });

        }


        llChatArea = (LinearLayout)rootView.findViewById(R.id.ll_text_chat_area);
        llLiveChatOpt = (RelativeLayout)rootView.findViewById(R.id.rl_live_chat_opt);
        llLiveVideoOwner = (LinearLayout) rootView.findViewById(R.id.ll_live_video_owner);
        llLiveVideoOwner.setOnClickListener(this);
        editLiveChat = (EditText) rootView.findViewById(R.id.edit_live_chat);
        // Only the IME send action posts; true is returned for every other action as well, so
        // those are consumed too. Empty text shows the error and returns false.
        editLiveChat.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_SEND){

                    String content = v.getText().toString();
                    if(TextUtils.isEmpty(content)){
                        editLiveChat.setError(getString(R.string.chat_send_error));
                        editLiveChat.requestFocus();
                        return false;
                    }
                    // The content was already read, so clearing the field here does not affect
                    // what is sent.
                    if(v.hasFocus()){
                        v.setText("");
                    }
                    addChat(content);
                }
                return true;
            }
        });





        initRoomInfo();
        // Builds the gift panel and starts the diamond balance listener. Neither depends on the
        // room, so refreshLiveStreamLayout does not redo them.
        InitSendGift(rootView);

        return rootView;
    }

    /**
     * Switches this view to another room without recreating it. The new model is stored first
     * because initRoomInfo reads roomModel. The old listeners are removed before the lists are
     * cleared, so the old room's events stop before the lists are emptied.
     */
    public void refreshLiveStreamLayout(RoomModel newRoom){

        roomModel = newRoom;
        removeListener();
        viewers.clear();
        viewerAdapter.notifyDataSetChanged();
        msgs.clear();
        chatAdapter.notifyDataSetChanged();

        initRoomInfo();


    }

    /**
     * Detaches the room listeners in a single try block, nulling each ref and listener pair, then
     * resets the bullet and gift-count overlays. The diamond listener is not touched here.
     */
    private void removeListener() {
        try {
            viewerRef.removeEventListener(viewerEvent);
            viewerRef = null;
            viewerEvent = null;
            lastLikeRef.removeEventListener(lastLikeEvent);
            lastLikeRef = null;
            lastLikeEvent = null;
            videoViewerRef.removeEventListener(videoViewerEvent);
            videoViewerRef = null;
            videoViewerEvent = null;
            chatRef.removeEventListener(chatEvent);
            chatEvent = null;
            chatRef = null;
            candyRef.removeEventListener(candyEvent);
            candyRef = null;
            candyEvent = null;
            giftRef.removeEventListener(giftEvent);
            giftRef = null;
            giftEvent = null;
            bulletRef.removeEventListener(bulletEvent);
            bulletRef = null;
            bulletEvent = null;
            bulletLayout.reset();
            giftCountLayout.reset();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * The room and diamond listeners end with the view they fill.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        removeListener();
        // userDiamond stays null when AppData.mUser was null during setup, so it is checked first.
        if (userDiamond != null) {
            userDiamond.removeEventListener(diamondEvent);
        }
    }

    /**
     * Fills the loading view that shows next with the target room's owner picture: switchLayout
     * while isFirstSwitch is true, otherwise switchLayout2. onSwipeFinish then flips the flag, so
     * the two layouts alternate. An error such as an out-of-range index throws before the field is
     * set and is ignored.
     */
    private void updateSwipeLoading(int index) {

        try {
            RoomModel roomModel = AppData.mRooms.get(index);
            if (roomModel != null) {
                // Stored only for a room that exists, for onSwipeFinish to read.
                this.index = index;
                if (roomModel.getAuthor() != null) {
                    if(isFirstSwitch) {
                        switchLayout.addBlurView(roomModel.getAuthor().getProfile_picture(), R.drawable.streaming_background);
                    }else{
                        switchLayout2.addBlurView(roomModel.getAuthor().getProfile_picture(), R.drawable.streaming_background);
                    }
                }

            }
        }catch (Exception ex){

        }
    }




    private void updateLikeVideo(String vid){


        // Nothing is written while mUser is null.
        if(mUser == null) {

            return;
        }

        // There is one slot per video: setValue replaces the previous like, so others only see the
        // newest one. The colour is this fragment's fixed heartColor, so other viewers can draw
        // the same colour.
        LastLikeVideoModel likeVideoModel = new LastLikeVideoModel(mUser.getUid(), heartColor);


        // Only failures are logged; the caller has already drawn the heart locally.
        FirebaseUtil.getVideoLastLikesRef().child(vid).setValue(likeVideoModel, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError firebaseError, DatabaseReference firebase) {
                if (firebaseError != null) {
                    Log.e("Heart", firebaseError.getMessage());
                }

            }
        });


    }

    //touch handle
    public void dispatchTouchEvent(MotionEvent event){
        // A press of under 300 ms from down to up counts as a tap. Only taps close panels, so
        // drags and long presses leave them open.
        if(event.getAction()==MotionEvent.ACTION_DOWN){
            currentTouchTime = System.currentTimeMillis();

        }else if(event.getAction() == MotionEvent.ACTION_UP) {
            if (System.currentTimeMillis() - currentTouchTime < 300) {

                // Read before any panel changes, to learn whether the chat field holds focus.
                View view = getActivity().getCurrentFocus();

                // A tap anywhere outside the open gift panel slides it away and brings back the
                // chat options row.
                if(llGiftPanel.getVisibility() == View.VISIBLE) {
                    if (touchOutsideViewBounds(llGiftPanel, event.getRawX(), event.getRawY())) {
                        setHideView(llGiftPanel);
                        llLiveChatOpt.setVisibility(View.VISIBLE);
                    }
                }
                // The share panel closes only when the tap misses both the panel and its toggle
                // button, so a tap on the button is left to onClick.
                if(touchOutsideViewBounds(btnShare, event.getRawX(), event.getRawY())
                        && touchOutsideViewBounds(llShare, event.getRawX(), event.getRawY())
                        && llShare.getVisibility()==View.VISIBLE){

                    llShare.setVisibility(View.GONE);
                }
                // With focus on the chat field, a tap outside the field, the bullet toggle and the
                // send button closes the chat area, clears the bullet toggle, restores the options
                // row and hides the keyboard. Each point is moved into the view's parent space the
                // same way touchOutsideViewBounds does it.
                if (view instanceof EditText) {
                    View w = getActivity().getCurrentFocus();

                    int scrcoords[] = new int[2];
                    w.getLocationOnScreen(scrcoords);
                    float x = event.getRawX() + w.getLeft() - scrcoords[0];
                    float y = event.getRawY() + w.getTop() - scrcoords[1];

                    scrcoords = new int[2];
                    btnBullet.getLocationOnScreen(scrcoords);
                    float x_btnBullet = event.getRawX() + btnBullet.getLeft() - scrcoords[0];
                    float y_btnBullet = event.getRawY() + btnBullet.getTop() - scrcoords[1];

                    btnSend.getLocationOnScreen(scrcoords);
                    float x_btnSend = event.getRawX() + btnSend.getLeft() - scrcoords[0];
                    float y_btnSend = event.getRawY() + btnSend.getTop() - scrcoords[1];

                    if (event.getAction() == MotionEvent.ACTION_UP
                            && (x < w.getLeft() || x >= w.getRight()
                            || y < w.getTop() || y > w.getBottom())
                            && (x_btnBullet < btnBullet.getLeft() || x_btnBullet >= btnBullet.getRight()
                            || y_btnBullet < btnBullet.getTop() || y_btnBullet > btnBullet.getBottom())
                            && (x_btnSend < btnSend.getLeft() || x_btnSend >= btnSend.getRight()
                            || y_btnSend < btnSend.getTop() || y_btnSend > btnSend.getBottom())
                            ) {

                        llChatArea.setVisibility(View.GONE);
                        btnBullet.setSelected(false);
                        llLiveChatOpt.setVisibility(View.VISIBLE);
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getActivity().getWindow().getCurrentFocus().getWindowToken(), 0);
                    }


                }

            }
            currentTouchTime = System.currentTimeMillis();

        }
    }


    // Swipe loading view


    public void hideView(View view) {

            // Moves the view down by the swipe detector's height, out of sight, without changing
            // its visibility.
            ViewCompat.setTranslationY(view, iSwipeHandler.getSwipeDetectorHeight());

    }

    public void hideAllLoadingView(){

        // The layout that is not current is the one that was used for the previous room.
        hideView(getOtherLoadingView());
    }

    private void setLoadingVew(){
        // Picks the layout opposite to getCurrentLoadingView; onSwipeFinish calls it just before
        // isFirstSwitch flips.
        if(isFirstSwitch) {
            iSwipeHandler.setLoadingView(switchLayout2);
        }else{
            iSwipeHandler.setLoadingView(switchLayout);
        }
    }

    private BlurredLayout getCurrentLoadingView(){
        return isFirstSwitch?switchLayout:switchLayout2;
    }

    private BlurredLayout getOtherLoadingView(){
        return isFirstSwitch?switchLayout2:switchLayout;
    }

    /**
     * Shows the room's cached viewer count, and a candy count of 0, until the listeners deliver
     * live values. It then attaches seven listeners, each stored so removeListener can detach it.
     */
    private void initRoomInfo(){



        loadViewers(roomModel.getViewer());
        loadCandies(0);



        ivRoomOwnerAvatar.setImageUrl(roomModel.getAuthor().getProfile_picture());
        tvRoomOwnerName.setText(roomModel.getAuthor().getFull_name());

        String path ="idol";
        // Category 2 reads the viewer count from the game branch; every other value reads the idol
        // branch.
        if(roomModel.getCategory()==2){
            path ="game";
        }

        viewerRef = FirebaseUtil.getVideosRef().child(path).child(roomModel.getVid()).child("viewer");
        viewerEvent = viewerRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // A null value keeps the last count shown; a value that is not a Long fails the
                // cast and is only logged.
                if (dataSnapshot.getValue() != null) {
                    try {
                        AppDebug.logError(dataSnapshot.getValue().toString());
                        loadViewers((Long) dataSnapshot.getValue());
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


        final String uid = roomModel.getAuthor().getUid();

        // Listens to the author's whole user record. Its candy field drives the count, and the
        // record becomes mRoomOwner for the owner popup.
        candyRef = FirebaseUtil.getUsersRef().child(uid);

        candyEvent = candyRef.addValueEventListener(new DefaultValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if(dataSnapshot.getValue()!=null){
                    try {

                        UserModel userModel = dataSnapshot.getValue(UserModel.class);
                        if(userModel !=null) {
                            loadCandies(userModel.getCandy());
                            // Fills in the uid from the snapshot key when the stored record lacks
                            // one.
                            if(userModel.getUid()==null)
                                userModel.setUid(dataSnapshot.getKey());
                            mRoomOwner = userModel;
                        }

                    }catch (Exception ex){

                        ex.printStackTrace();
                    }

                }

            }
        });







        // Every viewer writes to this one slot, so each change fires here once and draws one
        // heart.
        lastLikeRef = FirebaseUtil.getVideoLastLikesRef().child(roomModel.getVid());

        lastLikeEvent = lastLikeRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot.getValue() != null) {
                    try{
                        // skip likes sent by the current user
                        if(mUser==null || (mUser.getUid()!=null && mUser.getUid().equals(dataSnapshot.child("uid").getValue())))
                        return;

                    try {


                        // Firebase returns numbers as Long, so the value is unboxed to long and
                        // then narrowed to int. A missing heart_color unboxes null and throws, and
                        // the catch draws a random colour instead.
                        int heartcolor = (int) (long) dataSnapshot.child("heart_color").getValue();
                        heartLayout.addHeart(heartcolor);
                    }catch (Exception ex){

                        heartLayout.addHeart(Color.rgb(mRandom.nextInt(255), mRandom.nextInt(255), mRandom.nextInt(255)));
                    }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


        // Children hold viewer avatar strings. Additions go to the front of the list, and removals
        // drop the first equal string.
        videoViewerRef = FirebaseUtil.getVideoViewerRef().child(roomModel.getVid());

        videoViewerEvent = videoViewerRef.addChildEventListener(new DefaultChildEventListener(){
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                try {
                    if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                        String avatar = (String) dataSnapshot.getValue();

                        if(!TextUtils.isEmpty(avatar)){

                            // Newest viewer first; an empty avatar is skipped.
                            viewers.add(0, avatar);

                            viewerAdapter.notifyDataSetChanged();
                        }
                    }
                }catch (Exception ex){

                }
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                try {
                    if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                        String avatar = (String) dataSnapshot.getValue();

                        if(!TextUtils.isEmpty(avatar)){
                            // Removes one matching entry, so if two viewers share an avatar and
                            // one leaves, one entry remains.
                            viewers.remove(avatar);
                            viewerAdapter.notifyDataSetChanged();
                        }
                    }
                }catch (Exception ex){

                }
            }
        });


        chatRef = FirebaseUtil.getChatsRef().child(roomModel.getVid());

        // limitToLast(10) first delivers the ten latest messages, then each new one. Only
        // additions are handled, so msgs keeps every message received while this room is shown.
        chatEvent = chatRef.limitToLast(10).addChildEventListener(new DefaultChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                try {
                    MessageModel msg = dataSnapshot.getValue(MessageModel.class);
                    msgs.add(msg);
                    chatAdapter.notifyDataSetChanged();
                    // Scrolls to the newest line after every addition.
                    recyclerViewChats.scrollToPosition(msgs.size() - 1);
                }catch (Exception ex){
                }
            }
        });

        giftRef = FirebaseUtil.getGiftMessageRef().child(roomModel.getVid());

        // keys pushed before this one are older messages and are skipped
        timeGift=giftRef.push().getKey();

        // push() only generates a key on the client and writes nothing. Push keys sort by creation
        // time, so comparing strings against timeGift drops the older gifts that the limit query
        // delivers first.
        giftEvent = giftRef.limitToLast(10).addChildEventListener(new DefaultChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                try {

                    if(timeGift.compareTo(dataSnapshot.getKey())>0)
                        return;
                    GiftMessageModel giftMessage = dataSnapshot.getValue(GiftMessageModel.class);
                    // The sender's own gifts are skipped because startSendGiftRequest has already
                    // shown them locally.
                    if (giftMessage != null && !mUser.getUid().equals(giftMessage.getIdFan())) {
                        sentGiftMessage(giftMessage);
                    }
                }catch (Exception ex){
                    AppDebug.logError(ex.getMessage());
                }
            }
        });

        bulletRef = FirebaseUtil.getBulletRef().child(roomModel.getVid());
        timeBullet=bulletRef.push().getKey();

        // Same cutoff as for gifts: only bullets pushed after timeBullet are shown.
        bulletEvent = bulletRef.limitToLast(10).addChildEventListener(new DefaultChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                try {
                    if(timeBullet.compareTo(dataSnapshot.getKey())>0)
                        return;
                    MessageModel bulletMsg = dataSnapshot.getValue(MessageModel.class);
                    // Own bullets are skipped because startSendBulletRequest draws them at once.
                    if(mUser.getUid().equals(bulletMsg.getAuthor().getUid()))
                        return;
                    try{
                    bulletLayout.addMessage(bulletMsg);}catch (Exception ex){

                    }
                }catch (Exception ex){
                    AppDebug.logError(ex.getMessage());
                }
            }
        });



    }


    /**
     * Shows a gift in two places: the gift counter overlay, and a chat line made of the send_a
     * text plus the gift name, credited to the fan's name with no uid. Used both for other users'
     * gifts from Firebase and for the user's own gifts before the server answers.
     */
    private void sentGiftMessage(GiftMessageModel giftMessage){

        try {
            giftCountLayout.addAuthorGift(giftMessage);
            String msg = getString(R.string.send_a) + " " + giftMessage.getNameGift();

            Author author = new Author();
            author.setFull_name(giftMessage.getNameFan());
            MessageModel comment = new MessageModel(author, msg);
            msgs.add(comment);
            chatAdapter.notifyDataSetChanged();
            recyclerViewChats.scrollToPosition(msgs.size() - 1);
        }catch (Exception ex){

        }

    }



    /**
     * Builds the link once from the share_link format, using the room vid and the author uid, then
     * reuses it. With no author the link stays empty, and the share buttons only close the panel.
     */
    private void initShareLink(RoomModel roomModel) {
        if (TextUtils.isEmpty(mShareLink) && roomModel != null) {
            String id = roomModel.getVid();

            if (roomModel.getAuthor() != null) {
                String uid = roomModel.getAuthor().getUid();
                mShareLink = String.format(getString(R.string.share_link), id, uid);
            }
        }
    }

    /**
     * Posts plain chat under the room vid. The message is not added to msgs here; it appears when
     * the chat listener reports it.
     */
    void addChat(String msg) {
        if(mUser == null ){

            Toast.makeText(getActivity(), getString(R.string.err_get_user), Toast.LENGTH_SHORT).show();
            return;
        }

        // The author carries only the uid and the nickname.
        Author author =new Author(mUser.getUid(),mUser.getNickname());
        final MessageModel comment = new MessageModel(author, msg);
        FirebaseUtil.getChatsRef().child(roomModel.getVid()).push().setValue(comment, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError error, DatabaseReference firebase) {
                if (error != null) {
                    Toast.makeText(getActivity(), getString(R.string.err_add_msg), Toast.LENGTH_SHORT).show();

                }
            }
        });
    }
    @Override
    public void onClick(View v) {
        // Every clickable view wired in this class is routed here by its id.
        switch (v.getId()){
            case R.id.btn_recharge:
                Intent intent = new Intent(getActivity(), ExchangeDiamondActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_send_gift:
                // -1 means no gift is chosen; showSendGift resets the choice to 0.
                if(itemSelected == -1){
                    ToastUtils.showShortToast(getActivity(), R.string.select_gift);
                    break;
                }
                if(AppData.mGift !=null) {
                    try {
                        // An index past the end of the list throws, and the catch drops the whole
                        // send silently.
                        GiftModel gift = AppData.mGift.get(itemSelected);

                        if (gift != null) {


                            // The balance check uses the diamond count stored on AppData.mUser.
                            if(AppData.mUser.getDiamond()< gift.getPrice()){
                                ToastUtils.showShortToast(getActivity(), R.string.send_gift_failed);
                                break;
                            }else {
                                // The room vid is passed as streamerID. The panel closes right
                                // after the request starts; the gift itself is shown locally
                                // inside startSendGiftRequest.
                                startSendGiftRequest(AppData.mToken, roomModel.getVid(), AppData.mUser.getNickname(), AppData.mUser.getUid(), gift);
                                setHideView(llGiftPanel);
                                llLiveChatOpt.setVisibility(View.VISIBLE);
                            }

                        }
                    }catch(Exception ex){

                    }
                }
                break;
            case R.id.ll_live_video_owner:
                Intent it = new Intent(getActivity(), PopupProfileActivity.class);
                // mRoomOwner stays null until the author's record first arrives through the candy
                // listener.
                it.putExtra("user", mRoomOwner);
                it.putExtra("room_viewer", roomModel.getViewer());
                startActivity(it);
                break;
            case R.id.btn_live_video_chat:


                // A checked bullet option with at least one diamond goes through the bullet
                // request; otherwise the text is sent as normal chat.
                ChatInputView.OnChatInputListener listener = new ChatInputView.OnChatInputListener() {
                    @Override
                    public void onMessageSent(String message,boolean isChecked) {

                        if(isChecked&&AppData.mUser.getDiamond()>=1) {
                            startSendBulletRequest(AppData.mToken,roomModel.getVid(),message);
                        }else {

                            addChat(message);
                        }
                    }

                    @Override
                    public void onCountChanged(int count) {

                    }
                };

                // The host is cast to AppCompatActivity for the chat input.
                ChatInputView.getInstant(listener,(AppCompatActivity) getActivity());

                break;
            case R.id.btn_share:
                if(llShare.getVisibility()==View.VISIBLE){
                    llShare.setVisibility(View.GONE);

                }else{
                    llShare.setVisibility(View.VISIBLE);
                }



                break;
            case R.id.btn_give_gift:
                // Toggles between the gift panel and the chat options row, so only one of them is
                // shown at a time.
                if(llGiftPanel.getVisibility() == View.VISIBLE){
                    setHideView(llGiftPanel);
                    setVisibleView(llLiveChatOpt);
                }else {
                    setHideView(llLiveChatOpt);
                    showSendGift();
                }
                break;
            case R.id.btn_share_fb:
                initShareLink(roomModel);
                if(!TextUtils.isEmpty(mShareLink)){
                    ShareProviderLib.shareFacebookApp(getActivity(), mShareLink);
                }
                llShare.setVisibility(View.GONE);

                break;
            case R.id.btn_share_twitter:
                initShareLink(roomModel);
                if(!TextUtils.isEmpty(mShareLink)){
                    TweetComposer.Builder builder = new TweetComposer.Builder(getActivity())
                            .text(mShareLink +" #Molive #Streaming");
                    builder.show();
                }
                llShare.setVisibility(View.GONE);

                break;
            case R.id.btn_share_others:
                initShareLink(roomModel);
                if(!TextUtils.isEmpty(mShareLink)){
                    ShareProviderLib.getInstance().CreateShareProvider(getActivity(),mShareLink).show();
                }
                llShare.setVisibility(View.GONE);

                break;

            case R.id.iv_bullet:
                    // Toggles whether the send button posts a bullet instead of a chat line.
                    btnBullet.setSelected(!btnBullet.isSelected());

                break;
            case R.id.btn_live_chat_send:
                // Same empty-text check as the IME send action.
                String noidung = editLiveChat.getText().toString();
                if(TextUtils.isEmpty(noidung)){
                    editLiveChat.setError(getString(R.string.chat_send_error));
                    editLiveChat.requestFocus();
                    return;
                }
                if(editLiveChat.hasFocus()){
                    editLiveChat.setText("");

                }

                // A bullet needs the toggle on and at least one diamond; otherwise the text falls
                // back to chat. The toggle is cleared after every send.
                if(btnBullet.isSelected()&&AppData.mUser.getDiamond()>=1) {
                    startSendBulletRequest(AppData.mToken,roomModel.getVid(),noidung);
                }else {
                    addChat(noidung);
                }
                btnBullet.setSelected(false);

                break;
        }

    }

    private void loadCandies(long candies){
        // A 0 is shown until the author's record arrives.
        tvCandies.setText(candies+"");
    }

    private void loadViewers(long views_num){
        // Shows the magnitude but keeps the raw value in the model, which the owner popup passes
        // on. Example: -3 shows as 3 and stays -3 in roomModel.
        tvRoomViewers.setText(Math.abs(views_num)+"");
        roomModel.setViewer(views_num);
    }

    /**
     * Reloads the gift list from AppData.mGift on every opening and selects the first item, so
     * itemSelected matches the highlighted cell.
     */
    private void showSendGift() {
        mGiftAdapter.swapData(AppData.mGift);
        itemSelected = 0;
        mGridPager.onItemSelect(itemSelected, -1);
        setVisibleView(llGiftPanel);
    }

    /**
     * Registers this fragment for the recharge and send buttons. The adapter reports selections
     * both to itemSelected and to the pager.
     */
    private void InitSendGift(View rootView) {

        llGiftPanel = (LinearLayout) rootView.findViewById(R.id.ll_gift_panel);
        mGridPager = (GridViewPager) rootView.findViewById(R.id.rv_gift_panel);
        mGiftAdapter = new GiftAdapter(getActivity(), AppData.mGift);
        btnSendGift = (TextView) rootView.findViewById(R.id.btn_send_gift);
        btnRecharge = (TextView) rootView.findViewById(R.id.btn_recharge);
        tvDiamonds = (TextView) rootView.findViewById(R.id.tv_diamonds);
        btnRecharge.setOnClickListener(this);
        btnSendGift.setOnClickListener(this);
        mGridPager.setAdapter(mGiftAdapter);
        mGiftAdapter.setOnItemSelectedListener(new GiftAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                itemSelected = position;

            }
        });
        mGiftAdapter.setOnItemSelectListener(mGridPager);

        InitListenerExchangeDiamond();

    }

    private void setDiamonds(long diamonds) {

        // tvDiamonds is null until InitSendGift has bound it.
        if (tvDiamonds != null) {

            tvDiamonds.setText(diamonds + "");
        }
    }
    private void InitListenerExchangeDiamond() {

        // Forces a fresh ID token for the current Firebase user and stores it in AppData.mToken
        // when it arrives. Gift and bullet requests read that field, so a send made before then
        // uses whatever token the field already held.
        Task<GetTokenResult> mToken = FirebaseAuth.getInstance().getCurrentUser().getToken(true);

        mToken.addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
            @Override
            public void onSuccess(GetTokenResult getTokenResult) {
                AppData.mToken = getTokenResult.getToken();
            }
        });

        // Without the app-wide user there is no balance to show.
        if (AppData.mUser == null) {
            return;
        }
        // Watches only the user's diamond field, to keep the gift panel's balance current.
        userDiamond = FirebaseUtil.getUsersRef().child(AppData.mUser.getUid()).child("diamond");
        diamondEvent = userDiamond.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot != null) {
                    try {
                        // A missing value unboxes null and throws, and the catch leaves the old
                        // balance shown.
                        setDiamonds((long) dataSnapshot.getValue());
                    } catch (Exception ex) {

                    }

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

    }


    /**
     * Slides the view down over 100 ms and sets GONE only when the animation ends, so
     * getVisibility still reports VISIBLE during the slide.
     */
    void setHideView(final View v) {
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
        animation.setDuration(100);
        v.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                v.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Slides the view up over the animation's own duration; VISIBLE is set only when it ends.
     */
    void setVisibleView(final View v) {
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
        v.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                v.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * At most one request of each kind is tracked; a new one starts only after the previous one
     * has finished.
     */
    SendGiftRequest sendGiftRequest;
    SendBulletRequest sendBulletRequest;

    /**
     * Cancels only a running request, and clears the field so startSendGiftRequest can start
     * again.
     */
    private void cancelSendGiftRequest() {

        if (sendGiftRequest != null && sendGiftRequest.getStatus() == InAdsRequestTask.Status.RUNNING) {
            sendGiftRequest.cancel(true);
            sendGiftRequest = null;
        }
    }

    /**
     * With no network only a toast is shown. Otherwise, when no gift request is pending, the
     * request starts on InAdsRequestTask.QUAD_THREAD_EXECUTOR and the gift is shown at once
     * through sentGiftMessage. A second tap while one is pending is ignored without feedback.
     */
    public void startSendGiftRequest(String token, String streamerID, String nameFan, String idFan, GiftModel giftM)
    {
        if (!Utils.isNetworkAvailable(getActivity())) {
            ToastUtils.showLongToast(getActivity(), R.string.not_internet);
        } else {
            // only start when no request is pending
            if (sendGiftRequest == null  || sendGiftRequest.getStatus() == InAdsRequestTask.Status.FINISHED) {

                sendGiftRequest = (SendGiftRequest) new SendGiftRequest(getActivity(), token, streamerID,nameFan,idFan, giftM).executeOnExecutor(InAdsRequestTask.QUAD_THREAD_EXECUTOR);

                try {

                    GiftMessageModel giftMessage = new GiftMessageModel(AppData.mUser.getUid(), AppData.mUser.getNickname(),
                            AppData.mUser.getAvatar(), giftM.getId(), giftM.getName(), giftM.getImg());
                    sentGiftMessage(giftMessage);
                }catch (Exception ex){

                }

            }
        }
    }

    public void showLoading(String message)
    {
        // Reuses one dialog and updates only its message on later calls.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setIndeterminateDrawable(Utils.getDrawable(getActivity(), R.drawable.progress_indicator));
        }
        mProgressDialog.setMessage(message);
        mProgressDialog.show();
    }

    public void hideLoading()
    {
        // Dismisses only a dialog that exists and is showing, so calling this twice is harmless.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    private void cancelSendBulletRequest() {

        // Cancels only a running request, and clears the field so startSendBulletRequest can start
        // again.
        if (sendBulletRequest != null && sendBulletRequest.getStatus() == InAdsRequestTask.Status.RUNNING) {
            sendBulletRequest.cancel(true);
            sendBulletRequest = null;
        }
    }
    /**
     * Same gating as for gifts. The bullet is drawn locally right away with the user's nickname
     * and avatar, and Firebase receives it only after the server acknowledges it.
     */
    public void startSendBulletRequest(String token, String streamerID, String message)
    {
        if (!Utils.isNetworkAvailable(getActivity())) {
            ToastUtils.showLongToast(getActivity(), R.string.not_internet);
        } else {
            // only start when no request is pending
            if (sendBulletRequest == null || sendBulletRequest.getStatus() == InAdsRequestTask.Status.FINISHED) {

                sendBulletRequest = (SendBulletRequest) new SendBulletRequest(getActivity(), token, streamerID,message).executeOnExecutor(InAdsRequestTask.QUAD_THREAD_EXECUTOR);

                Author author = new Author();
                author.setFull_name(AppData.mUser.getNickname() );
                author.setProfile_picture(AppData.mUser.getAvatar());
                MessageModel messageModel = new MessageModel(author,message);

                bulletLayout.addMessage(messageModel);

            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        AppDebug.logInfo("On Config Change");
        // Any orientation other than landscape takes the second branch; mGridPager is null until
        // InitSendGift runs.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            if(mGridPager!=null)
            mGridPager.resetAdapter(5,1);


        } else {
            if(mGridPager!=null)
                mGridPager.resetAdapter(3,2);


        }



    }

    /**
     * Calls the SendBulletMessage endpoint with the token that getToken supplies.
     */
    private class SendBulletRequest extends AppRequest {
        private ACKResult ackResult;
        private String token;
        private String streamerID;
        private String message;
        private Context mContext;

        public SendBulletRequest(Context ctx, String token, String streamerID, String message) {
            super(ctx);
            this.token = token;
            this.streamerID = streamerID;
            this.message = message;
            mContext = ctx;

        }

        @Override
        public String getApiUrl() {
            // The message is URI-encoded so spaces and & keep the query string intact. Example: a
            // b&c becomes a%20b%26c.
            return String.format(AppData.mApiUrl + "SendBulletMessage?toStreamer=%s&message=%s", streamerID,Uri.encode(message));
        }

        @Override
        public String getToken() {
            return token;
        }

        @Override
        protected String doInBackground(Void... params) {
            // Runs off the main thread. Parses the response into ackResult, which stays null for
            // empty or unparsable text.
            String result = super.doInBackground(params);
            if (!TextUtils.isEmpty(result)) {
                try {
                    Gson gson = new Gson();
                    ackResult = gson.fromJson(result, ACKResult.class);
                } catch (Exception ex) {
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Only code 1 writes the bullet to Firebase. The uid is set so that the sender's own
            // bullet listener skips this copy.
            if (ackResult != null && ackResult.getAckCode()==1) {

                Author author = new Author();
                author.setUid(AppData.mUser.getUid());
                author.setFull_name(AppData.mUser.getNickname() );
                author.setProfile_picture(AppData.mUser.getAvatar());
                MessageModel messageModel = new MessageModel(author,message);

                FirebaseUtil.getBulletRef().child(streamerID).push().setValue(messageModel);
            }


        }
    }

    /**
     * Calls SendGift with the gift id. On acknowledgement code 1 it pushes a gift message under
     * the room vid, so other viewers' gift listeners show it.
     */
    private class SendGiftRequest extends AppRequest {
        private ACKResult ackResult;
        private String token;
        private String streamerID;
        private String nameFan;
        private String idFan;
        private Context mContext;
        private GiftModel giftM;

        public SendGiftRequest(Context ctx, String token, String streamerID, String nameFan, String idFan, GiftModel giftM) {
            super(ctx);
            this.token = token;
            this.streamerID = streamerID;
            this.nameFan = nameFan;
            this.idFan =idFan;
            mContext = ctx;
            this.giftM = giftM;
        }

        @Override
        public String getApiUrl()
        {
            return String.format(AppData.mApiUrl + "SendGift?toStreamer=%s&giftID=%s", streamerID,giftM.getId());
        }

        @Override
        public String getToken()
        {
            return token;
        }

        @Override
        protected String doInBackground(Void... params) {
            String result = super.doInBackground(params);
            if (!TextUtils.isEmpty(result)) {
                try {
                    Gson gson = new Gson();
                    ackResult = gson.fromJson(result, ACKResult.class);
                } catch (Exception ex) {
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (ackResult != null && ackResult.getAckCode()==1 && giftM!=null) {
                // idFan lets the sender's own listener skip this copy, which was already shown
                // locally. The avatar is read from AppData.mUser when the request completes.
                GiftMessageModel giftMessageModel = new GiftMessageModel(idFan, nameFan,AppData.mUser.getAvatar(), giftM.getId(), giftM.getName(), giftM.getImg());


                FirebaseUtil.getGiftMessageRef().child(streamerID).push().setValue(giftMessageModel);
            }


        }
    }
}
