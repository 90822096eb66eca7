/*
 * Plays one live room from the shared room list and lets the viewer chat, tap hearts, send bullet
 * messages and gifts, share a link, slide the overlay out sideways, and swipe vertically to the
 * previous or next room. onCreate reads the room and its list index from the intent, builds the
 * views, then calls init3rdVideo, initR5, initRoomInfo, InitSendGift and startPlayStream in that
 * order. A room of type 0 plays through the R5Stream and any other type through the VideoView from
 * its source path. initRoomInfo attaches seven Firebase listeners for the current room, and
 * removeListener detaches them before a swiped-to room gets its own set. Gift and bullet sends go
 * through AppRequest subclasses, and each acknowledged result is then pushed to Firebase for the
 * other viewers.
 */
package watch.stream.molive.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.kaedea.widget.swipeloadingview.core.ISwipeHandler;
import com.red5pro.streaming.R5Connection;
import com.red5pro.streaming.R5Stream;
import com.red5pro.streaming.R5StreamProtocol;
import com.red5pro.streaming.config.R5Configuration;
import com.red5pro.streaming.event.R5ConnectionEvent;
import com.red5pro.streaming.event.R5ConnectionListener;
import com.red5pro.streaming.view.R5VideoView;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;
import com.vietkite.inads.task.InAdsRequestTask;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.CenterLayout;
import io.vov.vitamio.widget.VideoView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.locks.ReentrantLock;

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
import watch.stream.molive.abs.AbstractActionBarActivity;
import watch.stream.molive.adapter.GiftAdapter;
import watch.stream.molive.adapter.RoomChatAdapter;
import watch.stream.molive.adapter.ViewerAdapter;
import watch.stream.molive.async.AppRequest;
import watch.stream.molive.divider.SpacesItemDecoration;
import watch.stream.molive.implment.DefaultAnimationListener;
import watch.stream.molive.implment.DefaultChildEventListener;
import watch.stream.molive.implment.DefaultValueEventListener;
import watch.stream.molive.sharing.ShareProviderLib;
import watch.stream.molive.utils.FirebaseUtil;
import watch.stream.molive.utils.FrameLayoutUtils;
import watch.stream.molive.utils.ToastUtils;
import watch.stream.molive.utils.Utils;
import watch.stream.molive.widget.BlurLive.BlurredLayout;
import watch.stream.molive.widget.ChatBulletLayout;
import watch.stream.molive.widget.ChatInputView;
import watch.stream.molive.widget.GiftCountLayout;
import watch.stream.molive.widget.GridViewPager;
import watch.stream.molive.widget.ImageDraweeView;
import watch.stream.molive.widget.TipView;
import watch.stream.molive.widget.layout.ResizeLayout;

/**
 * Implements OnResizeListener so onResize can refit the switch preview, and OnClickListener so a
 * single onClick switch serves every button registered with this activity as its listener.
 */
public class ViewLiveVideoActivity extends AbstractActionBarActivity implements ResizeLayout.OnResizeListener, View.OnClickListener {
    public static final String TAG = "ViewLiveVideoActivity";
    /**
     * Values held in swipeMode during one drag, where 0 means no direction has been chosen yet.
     * SWIPE_UP_DOWN previews another room, SWIPE_HIDE slides the overlay out to the right and
     * SWIPE_SHOW slides it back in from the right.
     */
    private static final int SWIPE_UP_DOWN = 1;
    private static final int SWIPE_HIDE = 2;
    private static final int SWIPE_SHOW = 3;
    private RelativeLayout llLiveChatOpt;
    LinearLayout llChatArea;
    GridViewPager mGridPager;
    SendGiftRequest sendGiftRequest;
    /**
     * Position of the current room in AppData.mRooms. It stays -1 when there are no extras, reads
     * 0 when the bundle exists without room_index, and moves only when a vertical switch is
     * committed.
     */
    private int index = -1;
    private VideoView m3rdVideoView;
    private CenterLayout m3rdVideoContaner;
    private R5VideoView r5VideoView;
    /**
     * blurredLayout covers the video while a stream loads or after it ends. switchLayout is the
     * full-screen preview of the target room that follows the finger during a vertical swipe.
     */
    private BlurredLayout blurredLayout;
    private BlurredLayout switchLayout;
    private RoomModel roomModel;
    /**
     * viewers holds avatar strings with the newest first and backs ViewerAdapter. msgs holds chat
     * lines in arrival order and backs RoomChatAdapter. Both lists are cleared on every room
     * switch.
     */
    private ArrayList<String> viewers = new ArrayList<>();
    private ArrayList<MessageModel> msgs = new ArrayList<>();
    private ViewerAdapter viewerAdapter = null;
    private RoomChatAdapter chatAdapter = null;
    private View btnLiveChat;
    private Button btnSend;
    private ImageView btnShare;
    private ImageView btnOpenGiftPanel;
    private ImageView btnExit;
    private ImageView btnBullet;
    private HeartLayout heartLayout;
    private TextView btnShareFB;
    private TextView btnShareTW;
    private TextView btnShareOther;
    /**
     * Empty until initShareLink builds it for the current room. The empty string is also the
     * signal that it has not been built yet.
     */
    private String mShareLink = "";
    private RelativeLayout heartlayout;
    private LinearLayout llShare;
    private LinearLayout llGiftPanel;
    private LinearLayout llLiveVideoOwner;
    private RelativeLayout animator;
    private FrameLayout mRootView;
    private ProgressDialog mProgressDialog;
    private FrameLayout flRecyclerChat;
    private ImageDraweeView ivRoomOwnerAvatar;
    private ImageDraweeView endAvatar;
    private TextView endName;
    private TextView endViewer;
    private RelativeLayout endView;
    private TextView tvRoomViewers;
    private TextView tvRoomOwnerName;
    private RecyclerView lvLiveVideoMember;
    private RecyclerView recyclerViewChats;
    private LinearLayout llMove;
    private GiftAdapter mGiftAdapter = null;
    SendBulletRequest sendBulletRequest;
    private TextView btnRecharge;
    private TextView btnSendGift;
    private TextView tvDiamonds;
    private TextView tvCandies;
    private UserModel mRoomOwner;
    private TipView tipView;
    /**
     * Position in AppData.mGift of the gift chosen in the panel. showSendGift sets it back to 0,
     * and the value -1 makes the send button ask for a selection instead of sending.
     */
    private int itemSelected = 0;
    /**
     * Colour of this viewer's own hearts, picked once in onCreate. It is also written with each
     * like so that other viewers draw the heart in the same colour.
     */
    private int heartColor = 0;
    private ISwipeHandler iSwipeHandler;
    private float swipeMode = 0;
    private boolean isSwipping = false;
    /**
     * Held around the blocks of onTouchHandler that read or move the switch preview and
     * isStartSwipe.
     */
    protected ReentrantLock swipeLock;
    /**
     * Set once a vertical drag passes 15 dp and the target room's preview is shown. ACTION_UP
     * commits or cancels a switch only while it is set.
     */
    private boolean isStartSwipe;
    private boolean isFirstSwitch = true;

    /**
     * Each reference is kept together with its listener so that removeListener can detach exactly
     * the listener it attached before the next room's listeners are added.
     */
    private DatabaseReference videoViewerRef;
    private ChildEventListener videoViewerEvent;

    private DatabaseReference lastLikeRef;
    private ValueEventListener lastLikeEvent;

    private DatabaseReference viewerRef;
    private ValueEventListener viewerEvent;

    private DatabaseReference candyRef;
    private ValueEventListener candyEvent;

    private DatabaseReference giftRef;
    private ChildEventListener giftEvent;

    private DatabaseReference bulletRef;
    private ChildEventListener bulletEvent;

    private DatabaseReference chatRef;
    private ChildEventListener chatEvent;

    /**
     * The diamond listener follows the signed-in user rather than the room. removeListener leaves
     * it alone, and only onDestroy detaches it.
     */
    private DatabaseReference refUser;
    private ValueEventListener diamondEvent;

    private Random mRandom = new Random();

    private FrameLayout fl_components_container;
    /**
     * Created once by initR5 and reused for every room of type 0, with play called on the room's
     * vid each time. onDestroy stops it.
     */
    protected R5Stream subscribe;
    // Polls the stream until a frame is available, then registers the viewer and hides the loading views
    Runnable checkLiveStream = new Runnable() {
        @Override
        public void run() {
            try {
                // getStreamImage throws while no frame is available. The catch below then reposts
                // this runnable every 500 ms, so polling continues until a frame arrives or the
                // callbacks are removed.
                subscribe.getStreamImage();
                // Drops any other queued copy of this poll before the viewer is registered, so one
                // confirmed frame registers the viewer once.
                mHandler.removeCallbacks(checkLiveStream);
                insertViewerinRoom(roomModel.getVid(), AppData.mUser);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        blurredLayout.setVisibility(View.GONE);
                    }
                }, 100);
            } catch (Exception ex) {
                AppDebug.logError(ex.getMessage());
                // mHandler is nulled in onDestroy, so this check ends the polling loop after the
                // activity is destroyed.
                if (mHandler != null) {
                    mHandler.removeCallbacks(checkLiveStream);
                    mHandler.postDelayed(checkLiveStream, 500);
                }
            }
        }
    };

    /**
     * Time of the last ACTION_DOWN, or of the last ACTION_UP seen by dispatchTouchEvent. An up
     * within 300 ms of it counts there as a tap.
     */
    private long currentTouchTime = 0;
    /**
     * Both are filled by the one-shot global layout listener in onCreate. screenHeight then sizes
     * the switch preview there and in onResize.
     */
    protected int screenHeight;
    protected int windowTop;
    private EditText editLiveChat;

    public ViewLiveVideoActivity() {
        Log.e(TAG, "ViewLiveVideoActivity: ");
    }

    /**
     * Finishes at once when the room, its vid, the signed-in user or the author uid is missing.
     * Otherwise it wires the views before the init calls because initR5 needs m3rdVideoView,
     * initRoomInfo needs the adapters and lists, and InitSendGift needs the root view.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_live_video);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The room_id extra carries the serialized RoomModel itself, not an id string. The
            // exit button and onBackPressed hand the current room back under the same key.
            roomModel = (RoomModel) bundle.getSerializable("room_id");
            index = bundle.getInt("room_index", 0);
        }
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        Log.e(TAG, "onCreate: " + (frame.right - frame.left));
        Log.e(TAG, "onCreate: " + (frame.bottom - frame.top));
        flRecyclerChat = (FrameLayout) findViewById(R.id.fl_rc_chat);

        // Fills displayMetrics, whose width and height size the switch preview, the overlay
        // container and every slide distance. onConfigurationChanged and onResize refresh it
        // later.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        mRootView = (FrameLayout) findViewById(R.id.rl_view_live_video);
        // Touches on the root go to onTouchHandler with isWatch false, so horizontal drags may
        // hide or show the overlay as well as switch rooms.
        mRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                return ViewLiveVideoActivity.this.onTouchHandler(v, motionEvent, false);
            }
        });

        // Runs on the first layout pass only. It records the window top and screen height, sizes
        // the preview to the full display, and then removes itself, using the older method name
        // below JELLY_BEAN.
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Log.e(TAG, "onGlobalLayout: ");
                Rect r = new Rect();
                ViewLiveVideoActivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                windowTop = r.top;
                screenHeight = displayMetrics.heightPixels;
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) switchLayout.getLayoutParams();
                lp.leftMargin = 0;
                lp.rightMargin = 0;
                lp.width = displayMetrics.widthPixels;
                lp.height = screenHeight;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    mRootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });

        // Pixel thresholds used by onTouchHandler: 15 dp picks a swipe direction and 40 dp commits
        // a horizontal hide or show.
        DpToPx_15 = Utils.convertDpToPixel(15, this);
        DpToPx_40 = Utils.convertDpToPixel(40, this);

        swipeLock = new ReentrantLock();
        fl_components_container = (FrameLayout) findViewById(R.id.fl_components_container);
        // Handler bound to the main thread, so every delayed post in this class runs its UI work
        // on that thread.
        mHandler = new Handler();
        if (roomModel != null) {
            AppDebug.logError(roomModel.getVid());
        }
        // Everything after this dereferences these values, for example the author uid for the
        // candy listener and the user for the viewer entry.
        if (roomModel == null || roomModel.getVid() == null || AppData.mUser == null || roomModel.getAuthor() == null || roomModel.getAuthor().getUid() == null) {
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        } else {
            btnExit = (ImageView) this.findViewById(R.id.iv_exit_live_video);
            // Returns the current room, which differs from the one that opened the screen after a
            // vertical switch, and closes with the same slide as the early finish.
            btnExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent();

                    intent.putExtra("room_id", roomModel);

                    setResult(RESULT_OK, intent);
                    finish();
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                }
            });
            endView = (RelativeLayout) this.findViewById(R.id.rl_live_ended);
            endAvatar = (ImageDraweeView) this.findViewById(R.id.iv_live_avatar);
            endName = (TextView) this.findViewById(R.id.tv_live_name);
            endViewer = (TextView) this.findViewById(R.id.tv_live_viewer);
            progressBar = (CircularProgressView) findViewById(R.id.progress);
            blurredLayout = (BlurredLayout) this.findViewById(R.id.blurred);
            switchLayout = (BlurredLayout) this.findViewById(R.id.switch_view);

            // Blurs the owner's avatar as a cover until the first frame shows, falling back to
            // streaming_background.
            blurredLayout.addBlurView(roomModel.getAuthor().getProfile_picture(), R.drawable.streaming_background);
            m3rdVideoContaner = (CenterLayout) findViewById(R.id.video_stream_3rd_container);
            m3rdVideoView = (VideoView) findViewById(R.id.video_stream_3rd);

            ivRoomOwnerAvatar = (ImageDraweeView) this.findViewById(R.id.iv_room_owner_avatar);

            // nextInt(255) yields 0 to 254, so each channel of the heart colour lies in that
            // range.
            heartColor = Color.rgb(mRandom.nextInt(255), mRandom.nextInt(255), mRandom.nextInt(255));
            heartlayout = (RelativeLayout) this.findViewById(R.id.heartlayout);
            animator = (RelativeLayout) findViewById(R.id.rl_live_video_less_gift_animation);
            animator.setVisibility(View.GONE);
            bulletLayout = (ChatBulletLayout) this.findViewById(R.id.chat_bullet);
            giftCountLayout = (GiftCountLayout) this.findViewById(R.id.gift_count);
            tvRoomOwnerName = (TextView) this.findViewById(R.id.tv_room_owner_name);
            tvRoomViewers = (TextView) this.findViewById(R.id.tv_room_views_num);
            mHandler = new Handler();
            viewerAdapter = new ViewerAdapter(ViewLiveVideoActivity.this, viewers);
            chatAdapter = new RoomChatAdapter(ViewLiveVideoActivity.this, msgs);
            lvLiveVideoMember = (RecyclerView) this.findViewById(R.id.lv_live_video_members);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            tvCandies = (TextView) this.findViewById(R.id.tv_room_owner_candies);
            lvLiveVideoMember.setLayoutManager(layoutManager);
            lvLiveVideoMember.setAdapter(viewerAdapter);
            recyclerViewChats = (RecyclerView) this.findViewById(R.id.rc_chat_msgs);
            final LinearLayoutManager lmChats = new LinearLayoutManager(this);
            // Stacking from the end keeps the newest chat lines at the bottom of the list.
            lmChats.setStackFromEnd(true);
            recyclerViewChats.setLayoutManager(lmChats);
            recyclerViewChats.setAdapter(chatAdapter);
            recyclerViewChats.addItemDecoration(new SpacesItemDecoration(10));
            heartLayout = (HeartLayout) this.findViewById(R.id.heart_layout);

            btnShare = (ImageView) this.findViewById(R.id.btn_share);
            btnShare.setOnClickListener(this);
            btnLiveChat = this.findViewById(R.id.btn_live_video_chat);
            btnLiveChat.setOnClickListener(this);
            btnBullet = (ImageView) this.findViewById(R.id.iv_bullet);
            btnBullet.setOnClickListener(this);
            btnSend = (Button) this.findViewById(R.id.btn_live_chat_send);
            btnSend.setOnClickListener(this);

            btnShareFB = (TextView) this.findViewById(R.id.btn_share_fb);
            btnShareFB.setOnClickListener(this);
            btnShareTW = (TextView) this.findViewById(R.id.btn_share_twitter);
            btnShareTW.setOnClickListener(this);
            btnOpenGiftPanel = (ImageView) this.findViewById(R.id.btn_give_gift);
            btnOpenGiftPanel.setOnClickListener(this);
            btnShareOther = (TextView) this.findViewById(R.id.btn_share_others);
            btnShareOther.setOnClickListener(this);
            llShare = (LinearLayout) this.findViewById(R.id.ll_share);
            llChatArea = (LinearLayout) this.findViewById(R.id.ll_text_chat_area);
            llLiveChatOpt = (RelativeLayout) this.findViewById(R.id.rl_live_chat_opt);
            llLiveVideoOwner = (LinearLayout) this.findViewById(R.id.ll_live_video_owner);
            llLiveVideoOwner.setOnClickListener(this);

            editLiveChat = (EditText) this.findViewById(R.id.edit_live_chat);
            // On the keyboard's send action, empty text shows an error and returns false.
            // Otherwise the field is cleared only while it has focus, and the text is posted
            // through addChat. Every other action also returns true.
            editLiveChat.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEND) {
                        String content = v.getText().toString();
                        if (TextUtils.isEmpty(content)) {
                            editLiveChat.setError(getString(R.string.chat_send_error));
                            editLiveChat.requestFocus();
                            return false;
                        } else {
                            if (v.hasFocus()) {
                                v.setText("");
                            }
                            addChat(content);
                        }
                    }
                    return true;
                }
            });

            // Order matters: the player listeners and the R5Stream must exist before
            // startPlayStream posts playback, and InitSendGift must bind tvDiamonds before its
            // diamond listener fires.
            init3rdVideo();
            initR5();
            initRoomInfo();
            InitSendGift(mRootView);
            startPlayStream();

            // The exit button becomes visible 20 ms after setup.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    btnExit.setVisibility(View.VISIBLE);
                }
            }, 20);
            // Logs a ViewVideo event through the Facebook AppEventsLogger.
            logger = AppEventsLogger.newLogger(this);
            logger.logEvent("ViewVideo");

        }
    }

    /**
     * Returns the current room's position in AppData.mRooms, updated after each committed vertical
     * switch.
     */
    public int getRoomIndex() {
        return index;
    }

    private CircularProgressView progressBar;

    public CircularProgressView getProgressBar() {
        return progressBar;
    }


    /**
     * Reloads the adapter from AppData.mGift, selects the first gift both in itemSelected and in
     * the pager highlight, and slides the panel up.
     */
    private void showSendGift() {
        mGiftAdapter.swapData(AppData.mGift);
        itemSelected = 0;
        mGridPager.onItemSelect(itemSelected, -1);
        setVisibleView(llGiftPanel);
    }

    /**
     * Asks for a forced-refresh ID token and stores it in AppData.mToken for the gift and bullet
     * requests. Because this is asynchronous, a send made before it succeeds uses whatever token
     * AppData already held.
     */
    private void InitListenerExchangeDiamond() {
        Task<GetTokenResult> mToken = FirebaseAuth.getInstance().getCurrentUser().getToken(true);
        mToken.addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
            @Override
            public void onSuccess(GetTokenResult getTokenResult) {
                AppData.mToken = getTokenResult.getToken();
            }
        });
        refUser = FirebaseUtil.getUsersRef().child(AppData.mUser.getUid()).child("diamond");
        diamondEvent = refUser.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot != null) {
                    try {
                        // Firebase returns whole numbers as Long. Any other value makes the cast
                        // throw, the catch swallows it, and the shown balance stays as it was.
                        ViewLiveVideoActivity.this.setDiamonds((long) dataSnapshot.getValue());
                    } catch (Exception ex) {
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    private void setDiamonds(long diamond) {
        if (tvDiamonds != null)
            tvDiamonds.setText(diamond + "");
    }

    /**
     * Binds the gift panel inside the given view. One listener stores the chosen position in
     * itemSelected, and the GridViewPager is registered to highlight it. The diamond listener is
     * attached last, once tvDiamonds exists.
     */
    private void InitSendGift(View view) {
        llGiftPanel = (LinearLayout) view.findViewById(R.id.ll_gift_panel);
        mGridPager = (GridViewPager) view.findViewById(R.id.rv_gift_panel);
        mGiftAdapter = new GiftAdapter(ViewLiveVideoActivity.this, AppData.mGift);
        btnSendGift = (TextView) view.findViewById(R.id.btn_send_gift);
        btnRecharge = (TextView) view.findViewById(R.id.btn_recharge);
        tvDiamonds = (TextView) view.findViewById(R.id.tv_diamonds);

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

    /**
     * Pushes the message under a new time-ordered key in the room's chat node. Nothing is added
     * locally, because the chat listener shows every new child, including the sender's own.
     */
    void addChat(String msgContent) {
        if (AppData.mUser == null) {
            Toast.makeText(this, getString(R.string.err_get_user), Toast.LENGTH_SHORT).show();
        } else {
            Author author = new Author(AppData.mUser.getUid(), AppData.mUser.getNickname());
            MessageModel msg = new MessageModel(author, msgContent);
            FirebaseUtil.getChatsRef().child(roomModel.getVid()).push().setValue(msg, new DatabaseReference.CompletionListener() {
                @Override
                public void onComplete(DatabaseError error, DatabaseReference firebase) {
                    if (error != null) {
                        Toast.makeText(ViewLiveVideoActivity.this, getString(R.string.err_add_msg), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Shows the owner's candy count as a plain number. initRoomInfo first sets it to 0 until the
     * owner node loads.
     */
    private void loadCandies(long candies) {
        tvCandies.setText(candies + "");
    }

    /**
     * Viewer counts are stored negated, since joining subtracts 1, so the absolute value is shown;
     * for example -7 displays as 7. The raw value is kept in roomModel and later passed to the
     * profile popup.
     */
    private void loadViewers(long views_num) {
        tvRoomViewers.setText(Math.abs(views_num) + "");
        roomModel.setViewer(views_num);
    }

    /**
     * Attaches seven listeners for the current roomModel. Each call must be balanced by
     * removeListener before the next, which refreshLiveStreamLayout does. The gift and bullet
     * markers are also regenerated here.
     */
    private void initRoomInfo() {
        Log.e(TAG, "initRoomInfo: " + roomModel.toString());
        loadViewers(roomModel.getViewer());
        loadCandies(0);
        ivRoomOwnerAvatar.setImageUrl(roomModel.getAuthor().getProfile_picture());
        tvRoomOwnerName.setText(roomModel.getAuthor().getFull_name());
        // Rooms of category 2 live under game and all others under idol. insertViewerinRoom and
        // removeViewerinRoom use the same rule.
        String path = "idol";
        if (roomModel.getCategory() == 2) {
            path = "game";
        }
        viewerRef = FirebaseUtil.getVideosRef().child(path).child(roomModel.getVid()).child("viewer");
        viewerEvent = viewerRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() == null) {

                } else {
                    try {
                        AppDebug.logError(dataSnapshot.getValue().toString());
                        loadViewers((long) dataSnapshot.getValue());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

        String uidOwner = roomModel.getAuthor().getUid();
        // Listens to the owner's whole user node, so any field change re-reads the UserModel. The
        // uid is filled from the node key when missing, so the profile popup receives it.
        candyRef = FirebaseUtil.getUsersRef().child(uidOwner);
        candyEvent = candyRef.addValueEventListener(new DefaultValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() == null) {

                } else {
                    try {
                        UserModel userModel = dataSnapshot.getValue(UserModel.class);
                        if (userModel != null) {
                            loadCandies(userModel.getCandy());
                            if (userModel.getUid() == null) {
                                userModel.setUid(dataSnapshot.getKey());
                            }
                            mRoomOwner = userModel;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });

        // One shared node overwritten by every like. Each change made by another user draws a
        // heart in that sender's colour. Own likes are skipped because ACTION_UP already drew
        // them.
        lastLikeRef = FirebaseUtil.getVideoLastLikesRef().child(roomModel.getVid());
        lastLikeEvent = lastLikeRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() == null) {

                } else {
                    try {
                        if (AppData.mUser == null) {
                        } else {
                            if (!String.valueOf(dataSnapshot.child("uid").getValue()).equals(AppData.mUser.getUid())) {
                                try {
                                    // Firebase stores the colour as a Long, hence the double cast.
                                    // A missing or non-numeric colour falls back to a random one.
                                    int heartcolor = (int) (long) dataSnapshot.child("heart_color").getValue();
                                    heartLayout.addHeart(heartcolor);
                                } catch (Exception ex) {
                                    heartLayout.addHeart(Color.rgb(mRandom.nextInt(255), mRandom.nextInt(255), mRandom.nextInt(255)));
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

        videoViewerRef = FirebaseUtil.getVideoViewerRef()
                .child(roomModel.getVid());
        // Children map uid to avatar string. Additions go to the front of the strip.
        // ArrayList.remove(Object) drops only the first entry equal to the removed avatar.
        videoViewerEvent = videoViewerRef.addChildEventListener(new DefaultChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                try {
                    if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                        String avatar = (String) dataSnapshot.getValue();
                        if (!TextUtils.isEmpty(avatar)) {
                            viewers.add(0, avatar);
                            viewerAdapter.notifyDataSetChanged();
                        }
                    }

                } catch (Exception ex) {
                }
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                try {
                    if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                        String avatar = (String) dataSnapshot.getValue();
                        if (!TextUtils.isEmpty(avatar)) {
                            viewers.remove(avatar);
                            viewerAdapter.notifyDataSetChanged();
                        }
                    }

                } catch (Exception ex) {
                }
            }


        });


        chatRef = FirebaseUtil.getChatsRef().child(roomModel.getVid());
        // limitToLast(10) first replays up to ten existing messages and then reports each new one.
        // msgs keeps growing until the next room switch clears it.
        chatEvent = chatRef.limitToLast(10).addChildEventListener(new DefaultChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                try {
                    MessageModel msg = dataSnapshot.getValue(MessageModel.class);
                    msgs.add(msg);
                    chatAdapter.notifyDataSetChanged();
                    recyclerViewChats.scrollToPosition(msgs.size() - 1);
                } catch (Exception ex) {
                }
            }
        });

        giftRef = FirebaseUtil.getGiftMessageRef().child(roomModel.getVid());
        // push().getKey() generates a client-side key that sorts after the existing keys, without
        // writing anything. Gifts whose keys compare lower are the replayed history and are
        // skipped.
        timeGift = giftRef.push().getKey();
        giftEvent = giftRef.limitToLast(10).addChildEventListener(new DefaultChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                try {
                    if (timeGift.compareTo(dataSnapshot.getKey()) <= 0) {
                        GiftMessageModel giftMessageModel = dataSnapshot.getValue(GiftMessageModel.class);
                        if (giftMessageModel != null) {
                            // The sender's own gifts are skipped because startSendGiftRequest
                            // already showed them locally.
                            if (!AppData.mUser.getUid().equals(giftMessageModel.getIdFan())) {
                                sentGiftMessage(giftMessageModel);
                            }
                        }
                    }
                } catch (Exception ex) {
                    AppDebug.logError(ex.getMessage());
                }
            }
        });

        bulletRef = FirebaseUtil.getBulletRef().child(roomModel.getVid());
        // The same key marker as for gifts, used so replayed bullets are ignored and only newer
        // ones are shown.
        timeBullet = bulletRef.push().getKey();
        bulletEvent = bulletRef.limitToLast(10).addChildEventListener(new DefaultChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                try {
                    if (timeBullet.compareTo(dataSnapshot.getKey()) > 0)
                        return;
                    MessageModel messageModel = dataSnapshot.getValue(MessageModel.class);
                    // Own bullets carry the sender's uid and were already shown by
                    // startSendBulletRequest. A null model throws here and is logged by the outer
                    // catch.
                    if (AppData.mUser.getUid().equals(messageModel.getAuthor().getUid()))
                        return;

                    //Display received bullet message
                    try {
                        bulletLayout.addMessage(messageModel);
                    } catch (Exception ex) {
                    }
                } catch (Exception ex) {
                    AppDebug.logError(ex.getMessage());
                }
            }
        });
    }


    private ChatBulletLayout bulletLayout;
    private GiftCountLayout giftCountLayout;
    private String timeBullet;
    private String timeGift;

    /**
     * Plays the gift in the counter overlay and appends a local chat line made of send_a plus the
     * gift name, authored by the fan name only. The line is never written to Firebase, so it is
     * gone after a room switch.
     */
    private void sentGiftMessage(GiftMessageModel giftMessageModel) {
        try {
            giftCountLayout.addAuthorGift(giftMessageModel);
            String content = getString(R.string.send_a) + " " + giftMessageModel.getNameGift();
            Author author = new Author();
            author.setFull_name(giftMessageModel.getNameFan());
            MessageModel messageModel = new MessageModel(author, content);
            msgs.add(messageModel);
            chatAdapter.notifyDataSetChanged();
            recyclerViewChats.scrollToPosition(msgs.size() - 1);
        } catch (Exception ex) {
        }
    }

    private float DpToPx_15;
    private float DpToPx_40;

    private boolean isShowDetail = true;

    /**
     * True when there is no tip view or its type is not 1. Type 1 blocks horizontal hide and show
     * swipes.
     */
    private boolean isHideTipView() {
        if (tipView != null)
            return tipView.getTipsViewType() != 1;
        return true;
    }

    /**
     * Vertical room switching needs swipeEnabled and, when a tip view exists, a tip type other
     * than 2.
     */
    private boolean canSwipeUpDown() {
        if (tipView != null)
            return swipeEnabled && tipView.getTipsViewType() != 2;
        return swipeEnabled;
    }

    /**
     * Converts a raw screen point into the view's parent coordinates. Example: a view with left 20
     * and top 50, drawn on screen at (20, 130), with the point (30, 100) gives x 30 and y 20.
     * Since 20 is less than the top of 50, the point is outside. A null view counts as outside.
     */
    private boolean touchOutsideViewBounds(View v, float getx, float gety) {
        if (v != null) {
            int[] l = new int[2];
            v.getLocationOnScreen(l);
            float x = getx + v.getLeft() - l[0];
            float y = gety + v.getTop() - l[1];
            return x < v.getLeft() || x >= v.getRight() || y < v.getTop() || y > v.getBottom();
        }
        return true;
    }

    /**
     * Time of ACTION_DOWN. An ACTION_UP within 100 ms of it counts as a tap that sends a heart.
     */
    private long timeHeart = 0;

    /**
     * A visible tip view that consumes the event takes priority and yields false. Otherwise the
     * handler returns true, so the root keeps receiving the move and up events of the gesture.
     */
    protected boolean onTouchHandler(View view, MotionEvent motionEvent, boolean isWatch) {
        if (tipView != null && tipView.getVisibility() == View.VISIBLE && tipView.onTouchEvent(motionEvent)) {
            return false;
        }
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                timeHeart = System.currentTimeMillis();
                downX = motionEvent.getRawX();
                downY = motionEvent.getRawY();
                isStartSwipe = false;
                // No new vertical swipe may start while a committed or cancelled switch is still
                // animating.
                swipeEnabled = !switchPending;
                return true;
            }
            case MotionEvent.ACTION_UP: {
                // A tap of 100 ms or less draws a local heart and writes the like, but only while
                // neither the gift panel nor the share row is visible.
                if ((System.currentTimeMillis() - timeHeart) <= 100) {
                    if ((llGiftPanel.getVisibility() != View.VISIBLE) && (llShare.getVisibility() != View.VISIBLE)) {
                        heartLayout.addHeart(heartColor);
                        updateLikeVideo(roomModel.getVid());
                    }
                }

                // A drag of at least 40 dp to the right commits the hide: margins reset, the
                // container goes away, and a 200 ms slide runs toward the right edge. With width
                // 1080 and dx 300, the slide runs 780 px. A shorter drag snaps back.
                if (swipeMode == SWIPE_HIDE) {
                    if (motionEvent.getRawX() - downX >= DpToPx_40) {
                        btnExit.setVisibility(View.VISIBLE);
                        TranslateAnimation translateAnimation = new TranslateAnimation(
                                Animation.ABSOLUTE,
                                0,
                                Animation.ABSOLUTE,
                                displayMetrics.widthPixels - Math.abs(motionEvent.getRawX() - downX),
                                Animation.ABSOLUTE,
                                0,
                                Animation.ABSOLUTE,
                                0);
                        translateAnimation.setDuration(200);
                        translateAnimation.setAnimationListener(new DefaultAnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                            }
                        });
                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) fl_components_container.getLayoutParams();
                        lp.leftMargin = 0;
                        fl_components_container.setLayoutParams(lp);
                        fl_components_container.setVisibility(View.GONE);
                        fl_components_container.startAnimation(translateAnimation);
                        isShowDetail = false;
                    } else {
                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) fl_components_container.getLayoutParams();
                        lp.leftMargin = 0;
                        fl_components_container.setLayoutParams(lp);
                        fl_components_container.requestLayout();
                        btnExit.setVisibility(View.VISIBLE);
                        isShowDetail = true;
                    }
                } else if (swipeMode == SWIPE_SHOW) {
                    // The drag is leftward, so dx is negative. At 40 dp or more, the container
                    // slides from where the finger left it to 0 and stays there. With width 1080
                    // and dx -400, it starts at 680. A shorter drag pushes it back out to the
                    // right.
                    float dx = motionEvent.getRawX() - downX;
                    if (Math.abs(dx) >= DpToPx_40) {
                        Animation showPanelAni = new TranslateAnimation(Animation.ABSOLUTE, displayMetrics.widthPixels - Math.abs(dx),
                                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
                        showPanelAni.setAnimationListener(new DefaultAnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                btnExit.setVisibility(View.VISIBLE);
                            }
                        });
                        showPanelAni.setDuration(200);
                        showPanelAni.setFillAfter(true);
                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) fl_components_container.getLayoutParams();
                        lp.leftMargin = 0;
                        fl_components_container.setLayoutParams(lp);
                        fl_components_container.setVisibility(View.VISIBLE);
                        fl_components_container.startAnimation(showPanelAni);
                        isShowDetail = true;

                        // The tip view slides out to the left by the same remaining distance while
                        // the overlay comes back.
                        if (tipView != null && tipView.getVisibility() == View.VISIBLE) {
                            Animation tipsAni = new TranslateAnimation(Animation.ABSOLUTE, 0,
                                    Animation.ABSOLUTE, -displayMetrics.widthPixels + Math.abs(dx),
                                    Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
                            tipsAni.setAnimationListener(new DefaultAnimationListener() {
                                @Override
                                public void onAnimationEnd(Animation animation) {
                                }
                            });
                            tipsAni.setDuration(200);
                            tipView.startAnimation(tipsAni);
                        }
                    } else {
                        fl_components_container.startAnimation(createPushRightOutAnimation());
                        fl_components_container.setVisibility(View.GONE);
                        btnExit.setVisibility(View.VISIBLE);
                        isShowDetail = false;
                    }
                }
                if (isStartSwipe) {
                    swipeLock.lock();
                    final float dY = motionEvent.getRawY() - downY;
                    // A drag beyond a fifth of the screen height commits the switch. On a 1920 px
                    // screen that means more than 384 px.
                    if (Math.abs(dY) > (displayMetrics.heightPixels / 5)) {
                        if (switchAnimation != null) {
                            switchAnimation.cancel();
                        }
                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) switchLayout.getLayoutParams();
                        // Slides the preview from its current top margin to 0 over 250 ms. After a
                        // 500 px downward drag on a 1920 px preview, the margin is -1420, so it
                        // moves down 1420 px to cover the screen.
                        switchAnimation = new TranslateAnimation(
                                Animation.ABSOLUTE, 0,
                                Animation.ABSOLUTE, 0,
                                Animation.ABSOLUTE, 0,
                                Animation.ABSOLUTE, -lp.topMargin);
                        switchAnimation.setDuration(250);
                        // At the end, the target index is committed, the viewer entry is removed
                        // while roomModel is still the old room, the new room replaces it, and
                        // playback starts. The cover and spinner stay until the first frame, and
                        // refreshLiveStreamLayout swaps the listeners over to the new room.
                        switchAnimation.setAnimationListener(new DefaultAnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                onSwitchAnimationEnd();
                                fl_components_container.setVisibility(View.VISIBLE);
                                try {
                                    index = targetIndex;
                                    RoomModel roomModel = AppData.mRooms.get(index);
                                    if (endView.getVisibility() != View.GONE) {
                                        endView.setVisibility(View.GONE);
                                    }
                                    removeViewerinRoom();
                                    ViewLiveVideoActivity.this.roomModel = roomModel;
                                    startPlayStream();

                                    if (ViewLiveVideoActivity.this.roomModel.getAuthor() != null) {
                                        blurredLayout.addBlurView(ViewLiveVideoActivity.this.roomModel.getAuthor().getProfile_picture(),
                                                R.drawable.streaming_background);
                                        blurredLayout.setVisibility(View.VISIBLE);
                                    }
                                    progressBar.setVisibility(View.VISIBLE);
                                    heartLayout.clearAnimation();
                                    refreshLiveStreamLayout();
                                } catch (Exception ex) {
                                    Log.e(TAG, "onAnimationEnd: " + ex.getMessage());
                                }
                            }
                        });
                        switchLayout.startAnimation(switchAnimation);
                        if (tipView != null && tipView.getVisibility() == View.VISIBLE) {
                            FrameLayout.LayoutParams tipLp = (FrameLayout.LayoutParams) tipView.getLayoutParams();

                            // Moves the tip view off screen in the swipe direction: down by the
                            // remaining height after a downward drag, or up past the top after an
                            // upward one.
                            Animation tipsAni = new TranslateAnimation(
                                    Animation.ABSOLUTE, 0,
                                    Animation.ABSOLUTE, 0,
                                    Animation.ABSOLUTE, 0,
                                    Animation.ABSOLUTE, tipLp.topMargin > 0 ? displayMetrics.heightPixels - tipLp.topMargin : -(displayMetrics.heightPixels + tipLp.topMargin));
                            tipsAni.setAnimationListener(new DefaultAnimationListener() {
                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    tipView.setVisibility(View.GONE);
                                }
                            });
                            tipsAni.setDuration(250);
                            tipView.startAnimation(tipsAni);
                        }
                        // Blocks any new vertical swipe until onSwitchAnimationEnd clears the
                        // flag.
                        switchPending = true;
                    } else {
                        Animation onCancel;
                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) switchLayout.getLayoutParams();
                        // Slides the preview back to where it started. With height 1920 and a 300
                        // px downward drag, the margin is -1620 and it moves up 300 px. After a
                        // 300 px upward drag, the margin is 1620 and it moves down 300 px.
                        onCancel = new TranslateAnimation(
                                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, dY > 0 ? -(lp.topMargin + lp.height) : lp.height - lp.topMargin
                        );
                        onCancel.setDuration(240);
                        // Vertical swiping stays off until the cancel animation ends and hides the
                        // preview; switchPending keeps it off for a touch that starts before then.
                        swipeEnabled = false;
                        switchPending = true;
                        onCancel.setAnimationListener(new DefaultAnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                switchLayout.setVisibility(View.GONE);
                                switchPending = false;
                                swipeEnabled = true;
                            }
                        });
                        switchLayout.startAnimation(onCancel);
                        // The tip view animates from its offset back to 0, and its margin is reset
                        // to the full screen at once.
                        if (tipView != null && tipView.getVisibility() == View.VISIBLE) {
                            lp = (FrameLayout.LayoutParams) tipView.getLayoutParams();
                            onCancel = new TranslateAnimation(
                                    Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                                    Animation.ABSOLUTE, lp.topMargin, Animation.ABSOLUTE, 0
                            );
                            onCancel.setDuration(240);
                            tipView.startAnimation(onCancel);
                            FrameLayoutUtils.setTopMarginAndHeight(tipView, 0, displayMetrics.heightPixels);
                        }
                    }
                    // Cleared so the next gesture has to pass 15 dp again before a preview
                    // appears.
                    isStartSwipe = false;
                    swipeLock.unlock();
                }
                // The direction is forgotten after every up, so each gesture chooses its own mode.
                swipeMode = 0;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (motionEvent.getPointerCount() > 0) {
                    float X_distance = motionEvent.getRawX() - downX;
                    float Y_distance = motionEvent.getRawY() - downY;

                    // The direction is chosen once per gesture, and vertical takes priority. With
                    // isWatch set, only vertical is possible. A right drag hides the overlay only
                    // while it is shown, and a left drag shows it only while it is hidden, both
                    // unless tip type 1 blocks them.
                    if (swipeMode == 0) {
                        if (isWatch) {
                            if (Math.abs(Y_distance) >= DpToPx_15) {
                                swipeMode = SWIPE_UP_DOWN;
                                Log.e(TAG, "onTouchHandler: type: " + swipeMode);
                            }
                        } else {
                            if (Math.abs(Y_distance) >= DpToPx_15) {
                                swipeMode = SWIPE_UP_DOWN;
                                Log.e(TAG, "onTouchHandler: type: " + swipeMode);
                            } else if (X_distance >= DpToPx_15 && isShowDetail && isHideTipView()) {
                                swipeMode = SWIPE_HIDE;
                                Log.e(TAG, "onTouchHandler: type: " + swipeMode);
                            } else if (X_distance <= -DpToPx_15 && !isShowDetail && isHideTipView()) {
                                swipeMode = SWIPE_SHOW;
                                Log.e(TAG, "onTouchHandler: type: " + swipeMode);
                            }
                        }
                    }
                    if (swipeMode == SWIPE_UP_DOWN && canSwipeUpDown()) {
                        swipeLock.lock();

                        if (isStartSwipe) {
                            FrameLayout.LayoutParams lp;
                            // Dragging back within 15 dp of the start removes the preview at once
                            // without any animation.
                            if (Math.abs(Y_distance) < DpToPx_15) {
                                isStartSwipe = false;
                                switchLayout.setVisibility(View.GONE);
                                if (tipView != null && tipView.getVisibility() == View.VISIBLE) {
                                    FrameLayoutUtils.setTopMarginAndHeight(tipView, 0, displayMetrics.heightPixels);
                                }
                            } else {
                                // Dragging down lets the preview's bottom edge follow the finger
                                // from above: the margin is dy minus the height. With dy 200 and
                                // height 1920, the margin is -1720 and the bottom 200 px show at
                                // the top.
                                if (Y_distance > 0) {
                                    lp = (FrameLayout.LayoutParams) switchLayout.getLayoutParams();
                                    lp.topMargin = (int) (Y_distance - lp.height);
                                    switchLayout.setLayoutParams(lp);
                                    switchLayout.bringToFront();
                                    switchLayout.bringToFront();
                                    if (tipView != null && tipView.getVisibility() == View.VISIBLE) {
                                        FrameLayoutUtils.setTopMarginAndHeight(tipView, (int) Y_distance, displayMetrics.heightPixels);
                                    }
                                } else {
                                    // Dragging up uses a margin of the height plus dy. With dy
                                    // -200 and height 1920, the margin is 1720, so the preview's
                                    // top 200 px show at the bottom.
                                    lp = (FrameLayout.LayoutParams) switchLayout.getLayoutParams();
                                    lp.topMargin = (int) (lp.height + Y_distance);
                                    switchLayout.setLayoutParams(lp);
                                    switchLayout.bringToFront();
                                    switchLayout.bringToFront();
                                    if (tipView != null && tipView.getVisibility() == View.VISIBLE) {
                                        FrameLayoutUtils.setTopMarginAndHeight(tipView, (int) Y_distance, displayMetrics.heightPixels);
                                    }
                                }
                            }
                        } else {
                            // The first crossing of 15 dp picks the target and wraps around the
                            // list. With 5 rooms, dragging down at index 0 targets 4, and dragging
                            // up at index 4 targets 0. The target's blurred avatar is loaded into
                            // the preview.
                            if (Math.abs(Y_distance) > DpToPx_15) {
                                isStartSwipe = true;
                                if (Y_distance > 0) {
                                    if (index == 0) {
                                        targetIndex = AppData.mRooms.size() - 1;
                                    } else {
                                        targetIndex = index - 1;
                                    }
                                    updateSwipeLoading(targetIndex);

                                    switchLayout.setVisibility(View.VISIBLE);
                                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) switchLayout.getLayoutParams();
                                    lp.topMargin = (int) (Y_distance - lp.height);
                                    switchLayout.setLayoutParams(lp);
                                    if (tipView != null && tipView.getVisibility() == View.VISIBLE) {
                                        FrameLayoutUtils.setTopMarginAndHeight(tipView, (int) Y_distance, displayMetrics.heightPixels);
                                    }
                                } else {
                                    if (index == (AppData.mRooms.size() - 1)) {
                                        targetIndex = 0;
                                    } else {
                                        targetIndex = index + 1;
                                    }
                                    updateSwipeLoading(targetIndex);

                                    switchLayout.setVisibility(View.VISIBLE);
                                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) switchLayout.getLayoutParams();
                                    lp.topMargin = (int) (lp.height + Y_distance);
                                    switchLayout.setLayoutParams(lp);
                                    if (tipView != null && tipView.getVisibility() == View.VISIBLE) {
                                        FrameLayoutUtils.setTopMarginAndHeight(tipView, (int) Y_distance, displayMetrics.heightPixels);
                                    }
                                }
                            }
                        }
                        swipeLock.unlock();
                    } else if (swipeMode == SWIPE_HIDE) {
                        // The overlay's left margin follows the rightward drag. The width stays
                        // fixed at the screen width, so the overlay slides instead of shrinking.
                        // The exit button hides during the drag.
                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) fl_components_container.getLayoutParams();
                        lp.leftMargin = (int) (X_distance);
                        lp.width = displayMetrics.widthPixels;
                        btnExit.setVisibility(View.GONE);
                        fl_components_container.setLayoutParams(lp);
                        fl_components_container.requestLayout();
                        if (tipView != null && tipView.getVisibility() == View.VISIBLE) {
                            lp = (FrameLayout.LayoutParams) tipView.getLayoutParams();
                            // The tip view sits one width to the left of the overlay and enters
                            // from the left as the overlay moves right.
                            FrameLayoutUtils.setLeftMarginAndWidth(tipView, (-lp.width) + (int) X_distance, displayMetrics.widthPixels);
                            tipView.requestLayout();
                        }

                    } else if (swipeMode == SWIPE_SHOW) {
                        // The overlay enters from the right with a margin of width minus the drag.
                        // With width 1080 and a 300 px drag, the margin is 780, so 300 px are
                        // visible.
                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) fl_components_container.getLayoutParams();
                        int margin = (int) Math.abs(X_distance);
                        lp.leftMargin = displayMetrics.widthPixels - margin;
                        lp.width = displayMetrics.widthPixels;
                        btnExit.setVisibility(View.GONE);
                        fl_components_container.setVisibility(View.VISIBLE);
                        fl_components_container.setLayoutParams(lp);
                        fl_components_container.requestLayout();
                        if (tipView != null && tipView.getVisibility() == View.VISIBLE) {
                            FrameLayoutUtils.setLeftMarginAndWidth(tipView, -margin, displayMetrics.widthPixels);
                            tipView.requestLayout();
                        }
                    }
                }
                break;
            }
        }
        return true;
    }

    /**
     * Room index previewed by the current vertical swipe. It is copied into index only when the
     * switch animation ends.
     */
    private int targetIndex;

    /**
     * Shows the blurred avatar of the previewed room; an out-of-range index is ignored. this.index
     * moves only when the switch is committed.
     */
    private void updateSwipeLoading(int index) {
        try {
            RoomModel roomModel = AppData.mRooms.get(index);
            if (roomModel != null) {
                if (roomModel.getAuthor() != null)
                    switchLayout.addBlurView(roomModel.getAuthor().getProfile_picture(), R.drawable.streaming_background);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Raw screen coordinates of ACTION_DOWN. Every drag distance in onTouchHandler is measured
     * from them.
     */
    private float downX;
    private float downY;

    /**
     * Detaches the seven room listeners and clears the bullet and gift overlays, all inside one
     * try block. It leaves the diamond listener alone.
     */
    private void removeListener() {
        try {
            viewerRef.removeEventListener(viewerEvent);
            viewerEvent = null;
            viewerRef = null;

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
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Overwrites the room's single last-like node with this user's uid and heart colour. Other
     * viewers' listeners then draw the heart. A failed write is only logged.
     */
    private void updateLikeVideo(String vid) {
        if (AppData.mUser != null) {
            LastLikeVideoModel lastLikeVideoModel = new LastLikeVideoModel(AppData.mUser.getUid(), heartColor);
            FirebaseUtil.getVideoLastLikesRef().child(vid).setValue(lastLikeVideoModel, new DatabaseReference.CompletionListener() {
                @Override
                public void onComplete(DatabaseError firebaseError, DatabaseReference firebase) {
                    if (firebaseError != null) {
                        Log.e("Heart", firebaseError.getMessage());
                    }
                }
            });
        }
    }


    /**
     * The running commit animation, or null when there is none. onSwitchAnimationEnd uses null to
     * recognise a switch that has already finished.
     */
    TranslateAnimation switchAnimation = null;

    /**
     * Hides the preview and lets new vertical swipes start. A second call for the same switch only
     * logs.
     */
    protected void onSwitchAnimationEnd() {
        Log.e(TAG, "onSwitchAnimationEnd");
        if (switchAnimation == null) {
            Log.e(TAG, "switch animation already end");
        } else {
            switchLayout.setVisibility(View.GONE);
            switchPending = false;
            switchAnimation = null;
        }
    }

    /**
     * switchPending is true from a commit or cancel until its animation ends. ACTION_DOWN copies
     * its inverse into swipeEnabled, and canSwipeUpDown reads swipeEnabled.
     */
    private boolean switchPending = false;
    private boolean swipeEnabled = true;
    private DisplayMetrics displayMetrics = new DisplayMetrics();

    public BlurredLayout getSwitchLayout() {
        return switchLayout;
    }

    /**
     * Loads push_right_out for a show swipe that was too short. When it ends, the preview and the
     * overlay get full-screen size with zero margins again. A visible tip view slides back from
     * its left offset, and its margin resets at once.
     */
    private Animation createPushRightOutAnimation() {
        Animation animation = AnimationUtils.loadAnimation(ViewLiveVideoActivity.this, R.anim.push_right_out);
        animation.setAnimationListener(new DefaultAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) switchLayout.getLayoutParams();
                lp.leftMargin = 0;
                lp.rightMargin = 0;
                lp.width = displayMetrics.widthPixels;
                lp.height = displayMetrics.heightPixels;
                switchLayout.setLayoutParams(lp);

                lp = (FrameLayout.LayoutParams) fl_components_container.getLayoutParams();
                lp.leftMargin = 0;
                lp.rightMargin = 0;
                lp.width = displayMetrics.widthPixels;
                lp.height = displayMetrics.heightPixels;
                fl_components_container.setLayoutParams(lp);
            }
        });
        if (tipView != null && tipView.getVisibility() == View.VISIBLE) {
            FrameLayout.LayoutParams tipLp = (FrameLayout.LayoutParams) tipView.getLayoutParams();
            Animation tipsAni = new TranslateAnimation(Animation.ABSOLUTE, -Math.abs(tipLp.leftMargin), Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
            tipsAni.setDuration(200);
            tipView.startAnimation(tipsAni);
            FrameLayoutUtils.setLeftMarginAndWidth(tipView, 0, displayMetrics.widthPixels);
        }
        return animation;
    }

    private AppEventsLogger logger;

    /**
     * Each branch posts its work 100 ms later and catches its own errors. Type 0 locks portrait,
     * shrinks the VideoView to 1x1, shows the R5 view, stops the other player and any running R5
     * playback, then plays the vid. Other types allow user rotation, swap the sizes and load the
     * source path.
     */
    public void startPlayStream() {
        int type = roomModel.getType();
        if (type == 0) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        m3rdVideoView.setLayoutParams(thirdPartyHide);
                        r5VideoView.setLayoutParams(r5proShow);
                        m3rdVideoView.stopPlayback();
                        if (subscribe.audioController.isPlaybackRunning()) {
                            subscribe.stop();
                        }
                        subscribe.play(roomModel.getVid());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }, 100);

        } else {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                        if (subscribe.audioController.isPlaybackRunning()) {
                            subscribe.stop();
                        }
                        r5VideoView.setLayoutParams(r5proHide);
                        m3rdVideoView.setLayoutParams(thirdPartyShow);
                        m3rdVideoView.setVideoPath(roomModel.getSource());
                    } catch (Exception ex) {
                        AppDebug.logError("Error 1212");
                        ex.printStackTrace();
                    }
                }
            }, 100);
        }
        // Runs on every call, so each room switch installs a fresh call-state listener after the
        // previous one is cleared.
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // Pauses the third-party player while a call rings or is active, and starts it again when
        // the line is idle. The listener of the previous room is replaced.
        if (phoneStateListener != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                switch (state) {
                    case TelephonyManager.CALL_STATE_RINGING:
                    case TelephonyManager.CALL_STATE_OFFHOOK: {
                        if (m3rdVideoView != null && m3rdVideoView.isPlaying()) {
                            m3rdVideoView.pause();
                        }
                        break;
                    }
                    case TelephonyManager.CALL_STATE_IDLE: {
                        if (m3rdVideoView != null && (!(m3rdVideoView.isPlaying()))) {
                            m3rdVideoView.start();
                        }
                        break;
                    }
                }
            }
        };
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    private TelephonyManager telephonyManager;
    private PhoneStateListener phoneStateListener;
    /**
     * Players are hidden by 1x1 px layout params and shown by match-parent params instead of by
     * visibility. The CenterLayout pair copies the same two sizes for the VideoView.
     */
    private FrameLayout.LayoutParams r5proHide = new FrameLayout.LayoutParams(1, 1);

    private FrameLayout.LayoutParams r5proShow = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);

    private CenterLayout.LayoutParams thirdPartyHide = new CenterLayout.LayoutParams(r5proHide);

    private CenterLayout.LayoutParams thirdPartyShow = new CenterLayout.LayoutParams(r5proShow);

    private boolean is3rdStream = false;

    /**
     * Builds the R5Stream only once, from RTSP settings stored in resources, and attaches it to
     * the R5 view. Connection events drive the first-frame poll and the end screen through
     * mHandler, so the UI work runs on the main thread.
     */
    public void initR5() {
        if (this.subscribe == null) {
            Resources res = getResources();
            R5Configuration config = new R5Configuration(R5StreamProtocol.RTSP,
                    res.getString(R.string.domain),
                    res.getInteger(R.integer.port),
                    res.getString(R.string.context),
                    0.5f);
            R5Connection connection = new R5Connection(config);
            subscribe = new R5Stream(connection);
            subscribe.setView(m3rdVideoView);
            subscribe.client = this;
            subscribe.setLogLevel(R5Stream.LOG_LEVEL_DEBUG);

            r5VideoView = (R5VideoView) this.findViewById(R.id.video_stream_r5);
            r5VideoView.attachStream(subscribe);
            r5VideoView.showDebugView(res.getBoolean(R.bool.debugView));
            subscribe.setListener(new R5ConnectionListener() {
                @Override
                public void onConnectionEvent(R5ConnectionEvent r5ConnectionEvent) {
                    if (r5ConnectionEvent == R5ConnectionEvent.START_STREAMING) {
                        if (mHandler != null) {
                            mHandler.postDelayed(checkLiveStream, 1000);
                        }
                    } else if (r5ConnectionEvent == R5ConnectionEvent.CLOSE) {
                        // The room type is read when the event arrives, so a CLOSE from the R5
                        // stream after switching to a non-R5 room does not show the end screen.
                        if (roomModel != null && roomModel.getType() == 0) {
                            if (mHandler != null) {
                                mHandler.removeCallbacks(checkLiveStream);
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        showEndStream(roomModel);
                                        blurredLayout.setVisibility(View.VISIBLE);
                                    }
                                }, 50);
                            }
                        }
                    } else if (r5ConnectionEvent == R5ConnectionEvent.STOP_STREAMING) {
                        if (mHandler != null) {
                            mHandler.removeCallbacks(checkLiveStream);
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    blurredLayout.setVisibility(View.VISIBLE);
                                }
                            }, 50);
                        }
                    }
                }
            });
        }
    }

    /**
     * The VideoView gets no media controller. When prepared, it plays at normal speed, registers
     * the viewer, and 300 ms later hides the end panel, cover and spinner and shows the overlay.
     * On an error, it shows the end screen after 30 ms.
     */
    public void init3rdVideo() {
        try {
            m3rdVideoView.setMediaController(null);
            m3rdVideoView.requestFocus();
        } catch (Exception ignored) {

        }
        m3rdVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.setPlaybackSpeed(1.0f);
                insertViewerinRoom(roomModel.getVid(), AppData.mUser);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (endView != null) {
                            endView.setVisibility(View.GONE);
                        }
                        blurredLayout.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        fl_components_container.setVisibility(View.VISIBLE);
                    }
                }, 300);
            }
        });

        m3rdVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mHandler != null) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showEndStream(roomModel);
                            blurredLayout.setVisibility(View.VISIBLE);
                        }
                    }, 30);
                }
                return false;
            }
        });
    }

    /**
     * Must run after roomModel is replaced. It clears the share link, detaches the old listeners,
     * empties both lists and attaches listeners for the new room.
     */
    public void refreshLiveStreamLayout() {
        mShareLink = "";
        removeListener();
        viewers.clear();
        viewerAdapter.notifyDataSetChanged();
        msgs.clear();
        chatAdapter.notifyDataSetChanged();
        Log.e(TAG, "refreshLiveStreamLayout: " + roomModel.toString());
        initRoomInfo();
    }

    /**
     * Shows the cover and the ended panel with the author and the total viewers. The total is
     * stored negated, so its absolute value is shown. The panel and the exit button are raised so
     * the button can still be pressed.
     */
    private void showEndStream(RoomModel roomModel) {
        blurredLayout.setVisibility(View.VISIBLE);
        fl_components_container.setVisibility(View.GONE);
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (roomModel != null) {
            Author author = roomModel.getAuthor();
            if (author != null) {
                endAvatar.setImageUrl(author.getProfile_picture());
                endName.setText(author.getFull_name());
            }
            endViewer.setText(Math.abs(roomModel.getViewer_total()) + "");
            endView.setVisibility(View.VISIBLE);
            endView.bringToFront();
            endViewer.bringToFront();
            btnExit.bringToFront();
        }
    }

    /**
     * Lets the children handle the event first. Then, for an up within 300 ms of the last down, it
     * closes the gift panel or the share row when the tap falls outside them.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret = super.dispatchTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            currentTouchTime = System.currentTimeMillis();
        }
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            if (System.currentTimeMillis() - currentTouchTime < 300) {
                View v = getCurrentFocus();
                if (llGiftPanel.getVisibility() == View.VISIBLE
                        && touchOutsideViewBounds(llGiftPanel, ev.getRawX(), ev.getRawY())) {
                    setHideView(llGiftPanel);
                    llLiveChatOpt.setVisibility(View.VISIBLE);
                }
                if (touchOutsideViewBounds(btnShare, ev.getRawX(), ev.getRawY()) &&
                        touchOutsideViewBounds(llShare, ev.getRawX(), ev.getRawY()) &&
                        llShare.getVisibility() == View.VISIBLE) {
                    llShare.setVisibility(View.GONE);
                }
                // While an EditText has focus, a tap outside it, the bullet button and the send
                // button closes the chat area, deselects bullet mode, restores the option row and
                // hides the keyboard. The coordinates are converted as in touchOutsideViewBounds.
                if (v instanceof EditText) {
                    View w = getCurrentFocus();
                    int scrcoords[] = new int[2];
                    w.getLocationOnScreen(scrcoords);
                    float x = ev.getRawX() + w.getLeft() - scrcoords[0];
                    float y = ev.getRawY() + w.getTop() - scrcoords[1];
                    int scr[] = new int[2];
                    btnBullet.getLocationOnScreen(scr);
                    float x_btnBullet = ev.getRawX() + btnBullet.getLeft() - scr[0];
                    float y_btnBullet = ev.getRawY() + btnBullet.getTop() - scr[1];
                    btnSend.getLocationOnScreen(scr);
                    float x_btnSend = ev.getRawX() + btnSend.getLeft() - scr[0];
                    float y_btnSend = ev.getRawY() + btnSend.getTop() - scr[1];
                    if (ev.getAction() == MotionEvent.ACTION_UP
                            && (x < w.getLeft() || x >= w.getRight()
                            || y < w.getTop() || y > w.getBottom()) && (x_btnBullet < btnBullet.getLeft() || x_btnBullet >= btnBullet.getRight()
                            || y_btnBullet < btnBullet.getTop() || y_btnBullet > btnBullet.getBottom()) &&
                            (x_btnSend < btnSend.getLeft() || x_btnSend >= btnSend.getRight()
                                    || y_btnSend < btnSend.getTop() || y_btnSend > btnSend.getBottom())) {
                        llChatArea.setVisibility(View.GONE);
                        btnBullet.setSelected(false);
                        llLiveChatOpt.setVisibility(View.VISIBLE);
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                    }
                }
            }
            // Updated on every up, including slow ones, so the next tap is timed from a fresh
            // value.
            currentTouchTime = System.currentTimeMillis();
        }
        return ret;
    }

    /**
     * Stops the first-frame poll and nulls mHandler, so listener callbacks that check it schedule
     * no more work.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            mHandler.removeCallbacks(checkLiveStream);
        }
        mHandler = null;
        // When onCreate finished early, subscribe is still null, so roomModel is not read here.
        if (subscribe != null && roomModel.getType() == 0)
            subscribe.stop();
        // The room, diamond and call-state listeners end with the screen.
        removeListener();
        if (refUser != null) {
            refUser.removeEventListener(diamondEvent);
        }
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * Called on the first R5 frame or when the VideoView is prepared. It writes uid to avatar
     * under the room's viewer node and then decrements both counters. A viewer count of -4 becomes
     * -5 and is shown as 5.
     */
    private void insertViewerinRoom(final String rid, UserModel user) {

        if (user != null) {
            // When the shared user object has no avatar, its uid is stored as the avatar, so the
            // viewer strip always receives a non-null string.
            if (user.getAvatar() == null) {
                user.setAvatar(user.getUid());
            }
            FirebaseUtil.getVideoViewerRef().child(rid).child(user.getUid()).
                    setValue(user.getAvatar(), new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                            if (databaseError != null) {
                                AppDebug.logError("Data could not be saved. " + databaseError.getMessage());
                            }
                        }
                    });
            String path = "idol";
            if (roomModel.getCategory() == 2) {
                path = "game";
            }
            // Firebase may call doTransaction more than once, first with a locally cached value
            // that can be null and again on conflict. That is why the counters are read inside it
            // and a null node is left untouched.
            FirebaseUtil.getVideosRef().child(path).child(rid).runTransaction(new Transaction.Handler() {
                @Override
                public Transaction.Result doTransaction(MutableData currentData) {
                    // Only a room that exists gets counters; a room already removed stays removed.
                    if (currentData.getValue() != null) {
                        try {
                            MutableData viewer = currentData.child("viewer");
                            if (viewer.getValue() == null) {
                                viewer.setValue(-1);
                            } else {
                                viewer.setValue((long) (viewer.getValue()) - 1);
                            }
                            MutableData viewer_total = currentData.child("viewer_total");
                            if (viewer_total.getValue() == null) {
                                viewer_total.setValue(-1);
                            } else {
                                viewer_total.setValue((long) (viewer_total.getValue()) - 1);
                            }
                        } catch (Exception ex) {
                        }
                    }
                    // A missing counter starts at -1. Success is returned even when the update
                    // above threw, so the transaction then commits the node as it was read.
                    return Transaction.success(currentData);
                }

                @Override
                public void onComplete(DatabaseError databaseError, boolean b,
                                       DataSnapshot dataSnapshot) {
                }
            });
        }

    }


    /**
     * Returns the current room under room_id, like the exit button, before the default back
     * handling closes the screen.
     */
    @Override
    public void onBackPressed() {

        Intent intent = new Intent();

        intent.putExtra("room_id", roomModel);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Refreshes displayMetrics, hides the preview, refits the video and resets the preview and
     * overlay to full screen. The gift pager is reset with (5, 1) and chat right padding of 250 px
     * in landscape, or (3, 2) and 65 px in portrait.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e(TAG, "onResize: ");
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            switchLayout.setVisibility(View.GONE);
            if (m3rdVideoView != null) {
                m3rdVideoView.refreshVideoLayout();
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) switchLayout.getLayoutParams();
                lp.leftMargin = 0;
                lp.rightMargin = 0;
                lp.width = displayMetrics.widthPixels;
                lp.height = displayMetrics.heightPixels;
                switchLayout.setLayoutParams(lp);

                lp = (FrameLayout.LayoutParams) fl_components_container.getLayoutParams();
                lp.leftMargin = 0;
                lp.rightMargin = 0;
                lp.width = displayMetrics.widthPixels;
                lp.height = displayMetrics.heightPixels;
                fl_components_container.setLayoutParams(lp);
            }
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (mGridPager != null)
                    mGridPager.resetAdapter(5, 1);

                flRecyclerChat.setPadding(0, 0, 250, 0);
            } else {
                flRecyclerChat.setPadding(0, 0, 65, 0);
                if (mGridPager != null)
                    mGridPager.resetAdapter(3, 2);
            }

        }
    }

    /**
     * Resumes the VideoView player on return and pauses it in onPause. The R5 stream is not
     * touched in either callback.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);
        if (m3rdVideoView != null) {
            m3rdVideoView.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
        if (m3rdVideoView != null) {
            m3rdVideoView.pause();
        }
    }

    public static final int SEND_GIFT_REQUEST_CODE = 7979;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Set in onCreate and nulled in onDestroy.
     */
    private Handler mHandler;

    /**
     * Removes this user's viewer entry for the current roomModel and adds 1 back to the negated
     * viewer count, so -5 becomes -4. A count of 0 stays 0. A missing count throws on the cast,
     * the catch swallows it, and the node commits unchanged.
     */
    private void removeViewerinRoom() {
        String rid = roomModel.getVid();
        FirebaseUtil.getVideoViewerRef().child(rid).child(AppData.mUser.getUid()).
                setValue(null, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                        if (databaseError != null) {
                            AppDebug.logError("Data could not be saved. " + databaseError.getMessage());
                        }
                    }
                });
        String path = "idol";
        if (roomModel.getCategory() == 2) {
            path = "game";
        }
        FirebaseUtil.getVideosRef().child(path).child(rid).runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData currentData) {
                if (currentData != null) {
                    try {
                        MutableData viewer = currentData.child("viewer");
                        if (viewer == null || (long) viewer.getValue() == 0) {
                            viewer.setValue(0);
                        } else {
                            viewer.setValue((long) (viewer.getValue()) + 1);
                        }
                        AppDebug.logError("Save" + currentData.toString());
                    } catch (Exception ex) {
                    }
                }
                return Transaction.success(currentData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean b,
                                   DataSnapshot dataSnapshot) {
                if (databaseError != null) {
                    AppDebug.logError("Data could not be saved. " + databaseError.getMessage());
                }
            }
        });
    }

    /**
     * Refits the switch preview to the current display width and to the screenHeight recorded by
     * the first layout pass.
     */
    @Override
    public void onResize(int w, int h, int oldw, int oldh) {
        Log.e(TAG, "onResize: ");
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) switchLayout.getLayoutParams();
        lp.leftMargin = 0;
        lp.rightMargin = 0;
        lp.width = displayMetrics.widthPixels;
        lp.height = screenHeight;
        switchLayout.setLayoutParams(lp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_recharge:
                startActivity(new Intent(ViewLiveVideoActivity.this,
                        ExchangeDiamondActivity.class));
                break;
            case R.id.btn_send_gift:
                // -1 means no gift is chosen. showSendGift resets the choice to 0 each time the
                // panel opens.
                if (itemSelected == -1) {
                    ToastUtils.showShortToast(ViewLiveVideoActivity.this, R.string.select_gift);
                    break;
                }
                if (AppData.mGift != null) {
                    try {
                        GiftModel giftModel = AppData.mGift.get(itemSelected);
                        if (giftModel != null) {
                            // Checks the locally known diamond balance against the price. The
                            // server's acknowledgement still decides whether the gift message
                            // reaches other viewers.
                            if (AppData.mUser.getDiamond() < giftModel.getPrice()) {
                                ToastUtils.showShortToast(ViewLiveVideoActivity.this, R.string.send_gift_failed);
                            } else {
                                startSendGiftRequest(AppData.mToken, roomModel.getVid(), AppData.mUser.getNickname(), AppData.mUser.getUid(), giftModel);
                                setHideView(llGiftPanel);
                                llLiveChatOpt.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception ex) {
                    }
                }
                break;
            case R.id.ll_live_video_owner:
                // mRoomOwner comes from the candy listener and is null until that listener first
                // delivers the owner node.
                Intent it = new Intent(this, PopupProfileActivity.class);
                it.putExtra("user", mRoomOwner);
                it.putExtra("room_viewer", roomModel.getViewer());
                startActivity(it);
                break;
            case R.id.btn_live_video_chat:
                ChatInputView.getInstant(new ChatInputView.OnChatInputListener() {
                    @Override
                    public void onCountChanged(int count) {
                    }

                    @Override
                    public void onMessageSent(String msg, boolean isBullet) {
                        // A bullet needs at least one diamond. Without it, the text is posted as
                        // ordinary chat, even when bullet mode was chosen.
                        if (isBullet && (AppData.mUser.getDiamond() >= 1L)) {
                            ViewLiveVideoActivity.this.startSendBulletRequest(AppData.mToken, ViewLiveVideoActivity.this.roomModel.getVid(), msg);
                        } else ViewLiveVideoActivity.this.addChat(msg);
                    }

                }, ViewLiveVideoActivity.this);
                break;

            case R.id.btn_share:
                if (llShare.getVisibility() == View.VISIBLE) {
                    llShare.setVisibility(View.GONE);
                } else {
                    llShare.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btn_give_gift:

                // Toggles between the gift panel and the chat option row, each sliding in or out.
                if (llGiftPanel.getVisibility() == View.VISIBLE) {
                    setHideView(llGiftPanel);
                    setVisibleView(llLiveChatOpt);
                } else {
                    setHideView(llLiveChatOpt);
                    showSendGift();
                }
                break;
            // The link is built lazily for the current room. The share row closes whether or not
            // anything was shared.
            case R.id.btn_share_fb:
                initShareLink(roomModel);
                if (!TextUtils.isEmpty(mShareLink)) {
                    ShareProviderLib.shareFacebookApp(ViewLiveVideoActivity.this, mShareLink);
                }
                llShare.setVisibility(View.GONE);
                break;
            case R.id.btn_share_twitter:
                initShareLink(roomModel);
                if (!TextUtils.isEmpty(mShareLink)) {
                    final TweetComposer.Builder builder = new TweetComposer.Builder(ViewLiveVideoActivity.this)
                            .text(mShareLink + " #Molive #Streaming");
                    builder.show();
                }
                llShare.setVisibility(View.GONE);
                break;
            case R.id.btn_share_others:
                initShareLink(roomModel);
                if (!TextUtils.isEmpty(mShareLink)) {
                    ShareProviderLib.getInstance().CreateShareProvider(ViewLiveVideoActivity.this, mShareLink).show();
                }
                llShare.setVisibility(View.GONE);
                break;
            case R.id.iv_bullet:
                btnBullet.setSelected(!btnBullet.isSelected());
                break;

            case R.id.btn_live_chat_send:
                String noidung = editLiveChat.getText().toString();

                if (TextUtils.isEmpty(noidung)) {
                    editLiveChat.setError(getString(R.string.chat_send_error));
                    editLiveChat.requestFocus();
                } else {
                    if (editLiveChat.hasFocus()) {
                        editLiveChat.setText("");
                    }
                    // Same rule as the chat input dialog: bullet mode plus at least one diamond
                    // sends a bullet, and anything else becomes chat. Bullet mode is turned off
                    // after every send.
                    if (btnBullet.isSelected() && (AppData.mUser.getDiamond() >= 1L)) {

                        startSendBulletRequest(AppData.mToken, ViewLiveVideoActivity.this.roomModel.getVid(), noidung);
                    } else {
                        addChat(noidung);
                    }
                    btnBullet.setSelected(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The link is built once per room (refreshLiveStreamLayout clears it on a switch). Without an
     * author it stays empty and the share buttons share nothing.
     */
    private void initShareLink(RoomModel model) {
        if (TextUtils.isEmpty(mShareLink) && model != null) {
            String vid = model.getVid();
            if (model.getAuthor() != null) {
                String owner_uid = model.getAuthor().getUid();
                mShareLink = String.format(getString(R.string.share_link), vid, owner_uid);
            }
        }
    }

    /**
     * Slides the view down over 100 ms and sets it to GONE only when the animation ends, so
     * visibility checks made during the slide still see VISIBLE.
     */
    void setHideView(final View v) {
        Animation slide = AnimationUtils.loadAnimation(ViewLiveVideoActivity.this, R.anim.slide_down);
        slide.setDuration(100);
        v.startAnimation(slide);
        slide.setAnimationListener(new Animation.AnimationListener() {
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
     * Slides the view up and sets it to VISIBLE only when the animation ends.
     */
    void setVisibleView(final View v) {
        Animation slide = AnimationUtils.loadAnimation(ViewLiveVideoActivity.this, R.anim.slide_up);
        v.startAnimation(slide);
        slide.setAnimationListener(new Animation.AnimationListener() {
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
     * Calls the SendGift endpoint with the token, and parses the JSON reply on the background
     * thread. On acknowledgement, it pushes a gift message under streamerID, which onClick fills
     * with the room vid, so every viewer's gift listener for that room receives it.
     */
    private class SendGiftRequest extends AppRequest {
        private String token;
        private String streamerID;
        private String nameFan;
        private String idFan;
        private Context mContext;
        private ACKResult ackResult;
        private GiftModel giftM;

        public SendGiftRequest(Context ctx, String token, String streamerID, String nameFan, String idFan, GiftModel giftM) {
            super(ctx);
            this.token = token;
            this.streamerID = streamerID;
            this.nameFan = nameFan;
            this.idFan = idFan;
            mContext = ctx;
            this.giftM = giftM;
        }

        @Override
        public String getApiUrl() {
            return String.format(AppData.mApiUrl + "SendGift?toStreamer=%s&giftID=%s", streamerID, giftM.getId());
        }

        @Override
        public String getToken() {
            return token;
        }

        @Override
        protected String doInBackground(Void... params) {
            String result = super.doInBackground(params);

            // An empty or unparsable reply leaves ackResult null, so onPostExecute writes nothing.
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
            // An ack code of 1 is the only reply treated as success.
            if (ackResult != null && ackResult.getAckCode() == 1 && giftM != null) {
                GiftMessageModel giftMessageModel = new GiftMessageModel(idFan, nameFan, AppData.mUser.getAvatar(),
                        giftM.getId(), giftM.getName(), giftM.getImg());
                FirebaseUtil.getGiftMessageRef().child(streamerID).push().setValue(giftMessageModel);
            }
        }
    }

    /**
     * One dialog is created on first use and reused afterwards, with only its message replaced.
     */
    public void showLoading(String msg) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setIndeterminateDrawable(Utils.getDrawable(this, R.drawable.progress_indicator));
        }
        mProgressDialog.setMessage(msg);
        mProgressDialog.show();
    }

    public void hideLoading() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Cancels only while the request is running, and then drops the reference so a new request can
     * start.
     */
    private void cancelSendGiftRequest() {
        if (sendGiftRequest != null && sendGiftRequest.getStatus() == InAdsRequestTask.Status.RUNNING) {
            sendGiftRequest.cancel(true);
            sendGiftRequest = null;
        }
    }

    /**
     * At most one gift request is in flight: a new one starts only when none exists or the
     * previous one has finished, and a tap in between is dropped. The gift is shown locally at
     * once, whether or not the server later acknowledges it.
     */
    public void startSendGiftRequest(String token, String streamerID, String nameFan, String idFan, GiftModel giftM) {
        if (!Utils.isNetworkAvailable(this)) {
            ToastUtils.showLongToast(this, R.string.not_internet);
        } else {
            if (sendGiftRequest == null) {
                sendGiftRequest = (SendGiftRequest) new SendGiftRequest(this, token, streamerID, nameFan, idFan, giftM).executeOnExecutor(InAdsRequestTask.QUAD_THREAD_EXECUTOR);
                try {
                    GiftMessageModel giftMessageModel = new GiftMessageModel(AppData.mUser.getUid(), AppData.mUser.getNickname(), AppData.mUser.getAvatar(),
                            giftM.getId(), giftM.getName(), giftM.getImg());
                    sentGiftMessage(giftMessageModel);
                } catch (Exception ex) {
                }
            } else if (sendGiftRequest.getStatus() == InAdsRequestTask.Status.FINISHED) {
                sendGiftRequest = (SendGiftRequest) new SendGiftRequest(this, token, streamerID, nameFan, idFan, giftM).executeOnExecutor(InAdsRequestTask.QUAD_THREAD_EXECUTOR);
                try {
                    GiftMessageModel giftMessageModel = new GiftMessageModel(AppData.mUser.getUid(), AppData.mUser.getNickname(), AppData.mUser.getAvatar(),
                            giftM.getId(), giftM.getName(), giftM.getImg());
                    sentGiftMessage(giftMessageModel);
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Same flow as SendGiftRequest for bullet text. An acknowledged bullet is pushed with the
     * sender's uid, so the sender's own bullet listener skips it.
     */
    private class SendBulletRequest extends AppRequest {
        private String token;
        private String streamerID;
        private String message;
        private Context mContext;
        private ACKResult ackResult;

        public SendBulletRequest(Context ctx, String token, String streamerID, String message) {
            super(ctx);
            this.token = token;
            this.streamerID = streamerID;
            this.message = message;
            mContext = ctx;
        }

        @Override
        public String getApiUrl() {
            // The message is user text, so it is encoded before going into the query string
            String encodedMessage;
            try {
                // Spaces become plus signs and reserved characters are percent-encoded, so "hi
                // there&x" becomes "hi+there%26x". UTF-8 is a standard charset on every Java
                // platform, so the fallback branch is not expected to run.
                encodedMessage = URLEncoder.encode(String.valueOf(message), "UTF-8");
            } catch (UnsupportedEncodingException ex) {
                encodedMessage = message;
            }
            return String.format(AppData.mApiUrl + "SendBulletMessage?toStreamer=%s&message=%s", streamerID, encodedMessage);
        }

        @Override
        public String getToken() {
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
            if (ackResult != null && ackResult.getAckCode() == 1) {
                Author author = new Author();
                author.setUid(AppData.mUser.getUid());
                author.setFull_name(AppData.mUser.getNickname());
                author.setProfile_picture(AppData.mUser.getAvatar());
                MessageModel messageModel = new MessageModel(author, message);
                FirebaseUtil.getBulletRef().child(streamerID).push().setValue(messageModel);
            }
        }
    }

    private void cancelSendBulletRequest() {
        if (sendBulletRequest != null && sendBulletRequest.getStatus() == InAdsRequestTask.Status.RUNNING) {
            sendBulletRequest.cancel(true);
            sendBulletRequest = null;
        }
    }

    /**
     * Follows the same single-request rule as gifts. The bullet is drawn locally at once, with no
     * uid in its author, as soon as its request starts.
     */
    public void startSendBulletRequest(String token, String streamerID, String message) {
        if (!Utils.isNetworkAvailable(this)) {
            ToastUtils.showLongToast(this, R.string.not_internet);
        } else {
            if (sendBulletRequest == null) {
                sendBulletRequest = (SendBulletRequest) new SendBulletRequest(this, token, streamerID, message).executeOnExecutor(InAdsRequestTask.QUAD_THREAD_EXECUTOR);
                Author author = new Author();
                author.setFull_name(AppData.mUser.getNickname());
                author.setProfile_picture(AppData.mUser.getAvatar());
                MessageModel messageModel = new MessageModel(author, message);
                bulletLayout.addMessage(messageModel);
            } else if (sendBulletRequest.getStatus() == InAdsRequestTask.Status.FINISHED) {
                sendBulletRequest = (SendBulletRequest) new SendBulletRequest(this, token, streamerID, message).executeOnExecutor(InAdsRequestTask.QUAD_THREAD_EXECUTOR);
                Author author = new Author();
                author.setFull_name(AppData.mUser.getNickname());
                author.setProfile_picture(AppData.mUser.getAvatar());
                MessageModel messageModel = new MessageModel(author, message);
                bulletLayout.addMessage(messageModel);
            }
        }
    }
}
