/*
 * Runs a live broadcast for the signed-in user. The user enters a title, and a three-second
 * countdown runs while a room record keyed by the user's uid is written to Firebase. Once both
 * have finished, the front camera and microphone are published over RTSP through the Red5 Pro SDK.
 * The room overlay then subscribes to Firebase for chat, bullet messages, gifts, likes, viewer
 * counts and candy, and keeps each listener with its query so onDestroy can detach them all.
 * Ending through the stop dialog deletes the room data, shows the ended panel, stops publishing
 * and releases the camera.
 */
package watch.stream.molive.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Query;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.red5pro.streaming.R5Connection;
import com.red5pro.streaming.R5Stream;
import com.red5pro.streaming.R5StreamProtocol;
import com.red5pro.streaming.config.R5Configuration;
import com.red5pro.streaming.source.R5Camera;
import com.red5pro.streaming.source.R5Microphone;
import com.red5pro.streaming.view.R5VideoView;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;
import com.vietkite.inads.task.InAdsRequestTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import tyrantgit.widget.HeartLayout;

import watch.stream.molive.AppData;
import watch.stream.molive.AppDebug;
import watch.stream.molive.Model.ACKResult;
import watch.stream.molive.Model.Author;
import watch.stream.molive.Model.GiftMessageModel;
import watch.stream.molive.Model.MessageModel;
import watch.stream.molive.Model.RoomModel;
import watch.stream.molive.Model.UserModel;
import watch.stream.molive.R;
import watch.stream.molive.abs.AbstractActionBarActivity;
import watch.stream.molive.adapter.RoomChatAdapter;
import watch.stream.molive.adapter.ViewerAdapter;
import watch.stream.molive.async.AppRequest;
import watch.stream.molive.divider.SpacesItemDecoration;
import watch.stream.molive.geoip.GeoIP;
import watch.stream.molive.geoip.GeoIPListener;
import watch.stream.molive.geoip.GeoIPModel;
import watch.stream.molive.implment.DefaultChildEventListener;
import watch.stream.molive.implment.DefaultValueEventListener;
import watch.stream.molive.sharing.ShareProviderLib;
import watch.stream.molive.utils.FirebaseUtil;
import watch.stream.molive.utils.ToastUtils;
import watch.stream.molive.utils.Utils;
import watch.stream.molive.widget.BlurLive.BlurredLayout;
import watch.stream.molive.widget.ChatBulletLayout;
import watch.stream.molive.widget.ChatInputView;
import watch.stream.molive.widget.DialogUtils;
import watch.stream.molive.widget.GiftCountLayout;
import watch.stream.molive.widget.ImageDraweeView;

public class StreamingActivity extends AbstractActionBarActivity implements View.OnClickListener {
    /**
     * Front camera opened by InitStream; InitLiveEnded releases it and sets it to null, while
     * onDestroy releases it if it is still set.
     */
    protected Camera cam;
    /**
     * Sensor orientation plus display rotation, kept in 0..359. For example, a sensor at 270 on a
     * display rotated by 90 gives (270 + 90) % 360 = 0.
     */
    protected int cameraOrientation;
    /**
     * Set only from InitStream until the room ends or the activity is destroyed; it is null before
     * the stream starts and after it ends.
     */
    protected R5Stream publish;

    private LinearLayout llStartStream;
    private EditText etStreamName;
    private RelativeLayout rlContent;
    private Button btnStartStream;
    private BlurredLayout flStreaming;
    private TextView tvLoad;
    private ImageView btnExit;
    private Handler mHandler;

    /**
     * Comes from AppData.mUser or from the single-value read in onCreate; the start button does
     * nothing while this is null.
     */
    private UserModel mUser;
    /**
     * Assigned only after the room write succeeds, so a non-null value means the room exists in
     * Firebase. loadStream and onDestroy both depend on this.
     */
    private RoomModel roomModel;
    /**
     * Viewer avatar strings, newest first, shared by reference with ViewerAdapter, so every change
     * must be followed by a notify call.
     */
    private ArrayList<String> viewers = new ArrayList<>();
    /**
     * Chat lines shared with RoomChatAdapter; both Firebase chat messages and locally built gift
     * lines are appended here.
     */
    private ArrayList<MessageModel> msgs = new ArrayList<>();

    private ImageDraweeView ivRoomOwnerAvatar;
    private TextView tvRoomOwnerName;
    private TextView tvRoomViewers;
    private ImageView btnExitStreaming;
    private ViewerAdapter viewerAdapter = null;
    private RoomChatAdapter msgAdapter = null;
    private RecyclerView recyclerViewChats;
    private RecyclerView lvLiveVideoMember;
    private TextView tvCandies;
    private ImageView btnShare;
    private ImageView btnToolbox;
    private ImageView btnLiveChat;
    private ImageView btnBullet;
    private TextView btnShareFB;
    private TextView btnShareTW;
    private TextView btnShareOther;
    private LinearLayout llShare;
    private LinearLayout llChatArea;
    private LinearLayout llLiveVideoOwner;
    private EditText editLiveChat;
    private Button btnSend;
    private RelativeLayout rlLiveChatOpt;
    /**
     * At most one bullet request runs at a time; startSendBulletRequest creates a new one only
     * when this is null or FINISHED.
     */
    SendBulletRequest sendBulletRequest;

    /**
     * Built once by initShareLink; while it is empty no share action is taken.
     */
    private String mShareLink = "";
    // heart
    private HeartLayout heartLayout;
    private Random mRandom = new Random();

    private RelativeLayout heartlayout;
    /**
     * Push key generated when the bullet listener attaches. Firebase push keys sort by creation
     * time, so bullets with smaller keys predate this session and are skipped.
     */
    private String timeBullet;
    /**
     * Same cutoff as timeBullet, used for the gift listener.
     */
    private String timeGift;

    /**
     * Two-party latch between the countdown and the room write. Whichever finishes first sets it
     * to true, and whichever finishes second starts the stream.
     */
    private boolean readyStartStream = false;
    private DialogUtils dialog;
    /**
     * True before the stream starts and again once it has ended. Only while this is false do the
     * exit and back actions show the stop dialog instead of finishing.
     */
    private boolean isEnded = true;
    private ChatBulletLayout bulletLayout;
    private GiftCountLayout giftCountLayout;
    /**
     * The room's listeners and where they listen, removed in onDestroy.
     */
    private final HashMap<ValueEventListener, Query> valueEvents = new HashMap<>();
    private final HashMap<ChildEventListener, Query> childEvents = new HashMap<>();
    /**
     * Countdown before the stream starts.
     */
    private int loading = 3;
    /**
     * Each run shows the current count, then decrements it and schedules itself one second later.
     * From 3 it shows 3, 2 and 1 at 0 s, 1 s and 2 s, and at 3 s the count is 0 and the runnable
     * enters the latch. Removing pending callbacks before posting keeps only one instance queued.
     */
    Runnable loadStream = new Runnable() {
        @Override
        public void run() {
            if (loading == 0) {
                // If the room write has not finished yet, the countdown only marks itself done,
                // and the write callback starts the stream later.
                if (!readyStartStream) {
                    readyStartStream = true;
                } else {
                    // roomModel is set before the write callback touches the latch, so it is
                    // non-null whenever the latch was already true.
                    if (roomModel != null) {
                        flStreaming.setVisibility(View.GONE);
                        InitStream();
                    }
                }
            } else {
                tvLoad.setText(loading + "");
                loading--;
                if (mHandler != null) {
                    mHandler.removeCallbacks(loadStream);
                    mHandler.postDelayed(loadStream, 1000);
                }
            }
        }
    };

    /**
     * Binds the setup views, wires the start button, and loads the user from the cache or from
     * Firebase.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_streaming);


        llStartStream = (LinearLayout) findViewById(R.id.ll_start_stream);
        etStreamName = (EditText) findViewById(R.id.et_stream_name);
        flStreaming = (BlurredLayout) findViewById(R.id.fl_streaming);
        rlContent = (RelativeLayout) findViewById(R.id.rl_view_live_video);
        btnStartStream = (Button) findViewById(R.id.btn_start_stream);
        tvLoad = (TextView) findViewById(R.id.tv_load);
        mHandler = new Handler();

        btnStartStream.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both a known user and a non-empty title are needed; with no user, a tap does
                // nothing at all.
                if (mUser != null) {
                    if (!TextUtils.isEmpty(etStreamName.getText())) {
                        // getCurrentFocus() can return null when no view has focus, and the
                        // exception is swallowed so that the start flow still continues.
                        try {
                            InputMethodManager imm =
                                    (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(getWindow().getCurrentFocus()
                                    .getWindowToken(), 0);
                        } catch (Exception e) {

                        }
                        llStartStream.setVisibility(View.GONE);
                        tvLoad.setVisibility(View.VISIBLE);
                        // The countdown starts at once and runs in parallel with the room write
                        // below.
                        mHandler.post(loadStream);

                        if (mUser != null) {
                            // The room author is built from the user's uid, nickname, avatar and
                            // place.
                            final Author author = new Author(mUser.getUid(), mUser.getNickname(), mUser.getAvatar(), mUser.getPlace());

                            final RoomModel newRoom = new RoomModel();
                            newRoom.setTitle(etStreamName.getText().toString());
                            newRoom.setAuthor(author);
                            final String userID = mUser.getUid();
                            newRoom.setVid(userID);
                            // A fresh push key is stored as key_sort; push keys increase with
                            // creation time.
                            String sortKey = FirebaseUtil.getVideosRef().child("idol").push().getKey();
                            newRoom.setKey_sort(sortKey);

                            // Clears any viewer list left under this uid before the new room is
                            // written.
                            FirebaseUtil.getVideoViewerRef().child(userID).removeValue();
                            // The room lives under videos/idol/<uid>, so each user has at most one
                            // room and a new write replaces the old one.
                            FirebaseUtil.getVideosRef().child("idol").child(userID).setValue(newRoom, new DatabaseReference.CompletionListener() {
                                @Override
                                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                    if (databaseError == null) {
                                        roomModel = newRoom;
                                        // Same latch as in loadStream: the room write finished
                                        // first, so it waits for the countdown.
                                        if (!readyStartStream) {
                                            readyStartStream = true;
                                        } else {
                                            flStreaming.setVisibility(View.GONE);
                                            InitStream();
                                        }
                                        // The room overlay depends on roomModel, so it is bound
                                        // only after a successful write.
                                        InitRoomLIVE();

                                    } else {
                                        // On failure roomModel stays null; the countdown still
                                        // reaches 0 and sets the latch, but nothing starts the
                                        // stream.
                                        Toast.makeText(getBaseContext(), "Error Init LIVE Room", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });

                        }
                    } else {
                        ToastUtils.showShortToast(StreamingActivity.this, getString(R.string.err_stream_title));

                    }

                }
            }
        });

        if (AppData.mUser != null) {
            mUser = AppData.mUser;
        }

        // Fills mUser only when the cache is still empty, setting the field and AppData together.
        // Until the read returns, the start button ignores taps.
        if (!TextUtils.isEmpty(AppData.mUserID)) {
            FirebaseUtil.getUsersRef().child(AppData.mUserID).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    try {
                        if (dataSnapshot.getValue() != null && AppData.mUser == null) {
                            mUser = AppData.mUser = dataSnapshot.getValue(UserModel.class);
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }


        if (roomModel != null) {

            InitRoomLIVE();


        }

        // Bound here so the exit button works before a room exists; with isEnded true it simply
        // finishes.
        btnExit = (ImageView) findViewById(R.id.iv_exit_live_video);
        btnExit.setOnClickListener(this);

        AppEventsLogger.newLogger(this).logEvent("Streaming");
    }

    /**
     * Binds the live overlay, fills the owner header from roomModel, attaches both adapters and
     * click handlers, then starts every Firebase subscription. It requires roomModel and mUser to
     * be non-null.
     */
    private void InitRoomLIVE() {

        bulletLayout = (ChatBulletLayout) findViewById(R.id.chat_bullet);
        giftCountLayout = (GiftCountLayout) findViewById(R.id.gift_count);

        ivRoomOwnerAvatar = (ImageDraweeView) findViewById(R.id.iv_room_owner_avatar);
        ivRoomOwnerAvatar.setOnClickListener(this);
        tvRoomOwnerName = (TextView) findViewById(R.id.tv_room_owner_name);
        tvRoomViewers = (TextView) findViewById(R.id.tv_room_views_num);

        // This is the same view id as btnExit, so the listener is set again on the same view.
        btnExitStreaming = (ImageView) findViewById(R.id.iv_exit_live_video);
        btnExitStreaming.setOnClickListener(this);
        viewerAdapter = new ViewerAdapter(this, viewers);
        msgAdapter = new RoomChatAdapter(this, msgs);

        lvLiveVideoMember = (RecyclerView) findViewById(R.id.lv_live_video_members);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        tvCandies = (TextView) findViewById(R.id.tv_room_owner_candies);

        lvLiveVideoMember.setLayoutManager(layoutManager);
        lvLiveVideoMember.setAdapter(viewerAdapter);


        heartLayout = (HeartLayout) findViewById(R.id.heart_layout);

        recyclerViewChats = (RecyclerView) findViewById(R.id.rc_chat_msgs);
        LinearLayoutManager lmChats = new LinearLayoutManager(this);
        // Stacking from the end keeps the newest chat line at the bottom.
        lmChats.setStackFromEnd(true);
        recyclerViewChats.setLayoutManager(lmChats);
        recyclerViewChats.setAdapter(msgAdapter);
        recyclerViewChats.addItemDecoration(new SpacesItemDecoration(10));

        ivRoomOwnerAvatar.setImageUrl(roomModel.getAuthor().getProfile_picture());
        tvRoomOwnerName.setText(roomModel.getAuthor().getFull_name());

        btnShare = (ImageView) findViewById(R.id.btn_share);
        btnShare.setOnClickListener(this);
        btnToolbox = (ImageView) findViewById(R.id.btn_toolbox);
        btnToolbox.setOnClickListener(this);
        btnLiveChat = (ImageView) findViewById(R.id.btn_live_video_chat);
        btnLiveChat.setOnClickListener(this);
        btnBullet = (ImageView) findViewById(R.id.iv_bullet);
        btnBullet.setOnClickListener(this);
        btnSend = (Button) findViewById(R.id.btn_live_chat_send);
        btnSend.setOnClickListener(this);
        btnShareFB = (TextView) findViewById(R.id.btn_share_fb);
        btnShareFB.setOnClickListener(this);
        btnShareTW = (TextView) findViewById(R.id.btn_share_twitter);
        btnShareTW.setOnClickListener(this);
        btnShareOther = (TextView) findViewById(R.id.btn_share_others);
        btnShareOther.setOnClickListener(this);
        // Initial viewer label from the room just written; later values come from the viewer
        // listener in InitShowVideoViewer.
        loadViewers(roomModel.getViewer());
        // Candy label from the user as it was before mUser is refreshed from AppData on the next
        // line.
        loadCandies(mUser.getCandy());
        mUser = AppData.mUser;
        llShare = (LinearLayout) findViewById(R.id.ll_share);

        llChatArea = (LinearLayout) findViewById(R.id.ll_text_chat_area);
        rlLiveChatOpt = (RelativeLayout) findViewById(R.id.rl_live_chat_opt);

        llLiveVideoOwner = (LinearLayout) findViewById(R.id.ll_live_video_owner);
        llLiveVideoOwner.setOnClickListener(this);

        editLiveChat = (EditText) findViewById(R.id.edit_live_chat);
        // The keyboard's send action posts the text as chat; any other action is also consumed
        // because the method returns true.
        editLiveChat.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    String noidung = v.getText().toString();
                    // Empty text shows an error and returns false, which leaves the event
                    // unhandled.
                    if (TextUtils.isEmpty(noidung)) {
                        editLiveChat.setError(getString(R.string.chat_send_error));
                        editLiveChat.requestFocus();
                        return handled;
                    }
                    // Text is cleared and the keyboard hidden only while the field has focus.
                    if (v.hasFocus()) {
                        v.setText("");
                        v.clearFocus();
                        hideKeyboard(v);
                    }


                    // Nothing is added to the list here; the message appears when the chat
                    // listener reports it back from Firebase.
                    addChat(noidung);

                    llChatArea.setVisibility(View.GONE);
                    rlLiveChatOpt.setVisibility(View.VISIBLE);

                }
                return true;
            }
        });

        // Confirming the dialog is the only path to InitLiveEnded.
        dialog = new DialogUtils(this, getString(R.string.stop_stream), new DialogUtils.OnClickDialogListener() {
            @Override
            public void onClickDialog() {
                InitLiveEnded(roomModel);
            }
        });
        // All subscriptions are keyed by the room vid, which equals the owner's uid.
        InitHeartLayout(roomModel.getVid());
        InitChat(roomModel.getVid());
        InitShowVideoViewer(roomModel.getVid());
        InitGeoIP();
        InitGift();

    }

    /**
     * Subscribes to the room's gift and bullet nodes and shows only entries newer than the
     * subscription, skipping those from the current user.
     */
    private void InitGift() {
        DatabaseReference giftRef = FirebaseUtil.getGiftMessageRef().child(roomModel.getVid());
        // push() only generates a key on the client and writes nothing; the key serves as the time
        // cutoff.
        timeGift = giftRef.push().getKey();
        // On attach, up to 10 existing children are delivered through onChildAdded, and the cutoff
        // drops them.
        Query giftQuery = giftRef.limitToLast(10);
        childEvents.put(giftQuery.addChildEventListener(new DefaultChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                GiftMessageModel giftMessage;
                try {
                    // A positive compareTo means the child's key sorts before the cutoff, so the
                    // gift predates this session.
                    if (timeGift.compareTo(dataSnapshot.getKey()) > 0) {
                        return;
                    }
                    giftMessage = dataSnapshot.getValue(GiftMessageModel.class);
                    // Gifts sent by the current user are ignored.
                    if (mUser.getUid().equals(giftMessage.getIdFan())) {
                        return;
                    }

                } catch (Exception ex) {
                    AppDebug.logError(ex.getMessage());
                    return;
                }
                // Display failures are ignored so that one bad gift does not stop the listener.
                try {
                    sentGiftMessage(giftMessage);
                } catch (Exception e) {
                }
            }
        }), giftQuery);

        DatabaseReference bulletRef = FirebaseUtil.getBulletRef().child(roomModel.getVid());
        timeBullet = bulletRef.push().getKey();
        Query bulletQuery = bulletRef.limitToLast(10);
        childEvents.put(bulletQuery.addChildEventListener(new DefaultChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                MessageModel bulletMsg;
                try {
                    if (timeBullet.compareTo(dataSnapshot.getKey()) > 0) {
                        return;
                    }
                    bulletMsg = dataSnapshot.getValue(MessageModel.class);
                    // The user's own bullets are skipped because startSendBulletRequest already
                    // shows them locally; SendBulletRequest writes them with the user's uid, which
                    // matches here.
                    if (mUser.getUid().equals(bulletMsg.getAuthor().getUid())) {
                        return;
                    }

                } catch (Exception ex) {
                    AppDebug.logError(ex.getMessage());
                    return;
                }
                try {
                    bulletLayout.addMessage(bulletMsg);
                } catch (Exception e) {
                }
            }
        }), bulletQuery);


    }

    /**
     * Writes the device location to the video record, reusing the location cached in AppData when
     * there is one; a failed lookup writes nothing.
     */
    private void InitGeoIP() {
        if (AppData.mGeoIp == null) {
            GeoIP.startGetGEOIP(this, new GeoIPListener() {
                @Override
                public void onGeoIPSuccess(GeoIPModel geoIPModel) {
                    AppData.mGeoIp = geoIPModel;
                    FirebaseUtil.setGeoIPVideo(mUser.getUid(), geoIPModel.getLatitude(), geoIPModel.getLongitude());
                }

                @Override
                public void onGeoIPFailed() {

                }
            });
        } else {
            GeoIPModel geoIPModel = AppData.mGeoIp;
            FirebaseUtil.setGeoIPVideo(mUser.getUid(), geoIPModel.getLatitude(), geoIPModel.getLongitude());

        }

    }

    /**
     * Each change on the room's last-like node adds one heart and decrements like_total through
     * updateLikeVideo. The listener also fires once on attach if a value already exists.
     */
    private void InitHeartLayout(String uid) {

        Query likeRef = FirebaseUtil.getVideoLastLikesRef().child(uid);
        valueEvents.put(likeRef.addValueEventListener(new DefaultValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    try {
                        // Firebase returns whole numbers as Long, hence the cast. A missing or
                        // non-numeric heart_color throws and falls through to a random colour.
                        long heartcolor = (long) dataSnapshot.child("heart_color").getValue();
                        heartLayout.addHeart((int) heartcolor);
                    } catch (Exception e) {
                        // nextInt(255) yields 0..254, so each channel ranges from 0 to 254.
                        final int color = Color.rgb(mRandom.nextInt(255), mRandom.nextInt(255), mRandom.nextInt(255));
                        heartLayout.addHeart(color);
                    }

                    updateLikeVideo(mUser.getUid());


                }
            }
        }), likeRef);
    }

    /**
     * Shows the last 25 chat messages and then every new one, appending each to msgs and scrolling
     * to the bottom.
     */
    private void InitChat(String rid) {
        Query chatQuery = FirebaseUtil.getChatsRef().child(rid).limitToLast(25);
        childEvents.put(chatQuery.addChildEventListener(new DefaultChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                try {
                    // A child with a null value throws here, and the catch skips that child.
                    Log.e("new data", dataSnapshot.getValue().toString());

                    MessageModel msg = dataSnapshot.getValue(MessageModel.class);
                    msgs.add(msg);
                    msgAdapter.notifyDataSetChanged();
                    recyclerViewChats.scrollToPosition(msgs.size() - 1);
                } catch (Exception e) {
                }

            }
        }), chatQuery);
    }

    /**
     * Registers four listeners. viewer_total updates only roomModel, where the ended screen reads
     * it. viewer updates roomModel and the label. The user's candy updates the candy label. The
     * viewer list keeps the avatar row in sync.
     */
    private void InitShowVideoViewer(String rid) {
        Query totalRef = FirebaseUtil.getVideosRef().child("idol").child(rid).child("viewer_total");
        valueEvents.put(totalRef.addValueEventListener(new DefaultValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    try {
                        // A value that is not a Long throws ClassCastException, which is printed,
                        // and the model keeps its old total.
                        long viewers = (long) dataSnapshot.getValue();
                        roomModel.setViewer_total(viewers);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }), totalRef);
        Query viewerRef = FirebaseUtil.getVideosRef().child("idol").child(rid).child("viewer");
        valueEvents.put(viewerRef.addValueEventListener(new DefaultValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot.getValue() != null) {
                    try {
                        long viewers = (long) dataSnapshot.getValue();
                        roomModel.setViewer(viewers);
                        loadViewers(viewers);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }), viewerRef);
        Query candyRef = FirebaseUtil.getUsersRef().child(rid).child("candy");
        valueEvents.put(candyRef.addValueEventListener(new DefaultValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    try {
                        loadCandies((long) dataSnapshot.getValue());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            }
        }), candyRef);
        Query videoViewerRef = FirebaseUtil.getVideoViewerRef().child(rid);
        childEvents.put(videoViewerRef.addChildEventListener(new DefaultChildEventListener() {

            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                if (dataSnapshot != null) {

                    try {
                        String avatar = (String) dataSnapshot.getValue();
                        if (!TextUtils.isEmpty(avatar)) {
                            // Inserting at index 0 and scrolling there keeps the newest viewer
                            // visible.
                            viewers.add(0, avatar);
                            viewerAdapter.notifyDataSetChanged();
                            lvLiveVideoMember.scrollToPosition(0);
                        }
                    } catch (Exception e) {
                    }
                }

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                try {
                    if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                        String avatar = (String) dataSnapshot.getValue();
                        if (!TextUtils.isEmpty(avatar)) {
                            // ArrayList.remove(Object) removes only the first equal string, so
                            // with duplicate avatars one entry is removed per removed child.
                            viewers.remove(avatar);
                            viewerAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {

                }
            }
        }), videoViewerRef);
    }

    /**
     * A single handler serves every button, dispatched by view id.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.iv_exit_live_video:
                // While the stream is live, ending must go through the stop dialog.
                if (!isEnded) {
                    if (dialog != null) {
                        dialog.show();
                    }
                } else {
                    finish();
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                }

                break;

            case R.id.ll_live_video_owner:

                Intent it = new Intent(this, PopupProfileActivity.class);
                // The profile popup receives the cached user and the room's stored viewer count.
                it.putExtra("user", AppData.mUser);
                it.putExtra("room_viewer", roomModel.getViewer());
                startActivity(it);
                break;
            case R.id.btn_live_video_chat:
                ChatInputView.getInstant(new ChatInputView.OnChatInputListener() {
                    @Override
                    public void onCountChanged(int count) {
                    }

                    @Override
                    public void onMessageSent(String str, boolean isDiamond) {
                        // A diamond message becomes a bullet only when the user has at least one
                        // diamond; otherwise it is sent as plain chat.
                        if (isDiamond) {
                            if (AppData.mUser.getDiamond() >= 1) {
                                startSendBulletRequest(AppData.mToken, roomModel.getVid(), str);
                            } else {
                                addChat(str);
                            }
                        } else {
                            addChat(str);
                        }
                    }
                }, this);
                break;
            case R.id.btn_share:
                // The share panel toggles; dispatchTouchEvent also hides it when the user taps
                // elsewhere.
                if (llShare.getVisibility() == View.VISIBLE) {
                    llShare.setVisibility(View.GONE);

                } else {
                    llShare.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btn_toolbox:
                ToastUtils.showLongToast(this, R.string.update_soon);
                break;
            case R.id.btn_share_fb:
                // The share link is built on first use. If the room has no author it stays empty,
                // nothing is shared, and the panel closes anyway.
                initShareLink(roomModel);
                if (!TextUtils.isEmpty(mShareLink)) {
                    ShareProviderLib.shareFacebookApp(this, mShareLink);
                }
                llShare.setVisibility(View.GONE);
                break;
            case R.id.btn_share_twitter:
                initShareLink(roomModel);
                if (!TextUtils.isEmpty(mShareLink)) {
                    TweetComposer.Builder builder = new TweetComposer.Builder(this).text(mShareLink + " #Molive #Streaming");
                    builder.show();
                }
                llShare.setVisibility(View.GONE);
                break;
            case R.id.btn_share_others:
                initShareLink(roomModel);
                if (!TextUtils.isEmpty(mShareLink)) {
                    ShareProviderLib.getInstance().CreateShareProvider(this, mShareLink).show();

                }
                llShare.setVisibility(View.GONE);
                break;
            case R.id.iv_bullet:
                // The selected state is the bullet flag that the send button reads.
                btnBullet.setSelected(!btnBullet.isSelected());
                break;
            case R.id.btn_live_chat_send:
                String noidung = editLiveChat.getText().toString();
                if (TextUtils.isEmpty(noidung)) {
                    editLiveChat.setError(getString(R.string.chat_send_error));
                    editLiveChat.requestFocus();
                    return;
                }
                // The text is cleared only while the field has focus, so an unfocused field keeps
                // its text after sending.
                if (editLiveChat.hasFocus()) {
                    editLiveChat.setText("");
                }
                // Selected together with at least one diamond sends a bullet; anything else goes
                // out as chat. The toggle is reset afterwards in both cases.
                if (btnBullet.isSelected() && AppData.mUser.getDiamond() >= 1) {
                    startSendBulletRequest(AppData.mToken, roomModel.getVid(), noidung);
                } else {
                    addChat(noidung);
                }
                btnBullet.setSelected(false);
                break;
            default:
                break;
        }
    }

    /**
     * Starts the paid bullet request and shows the bullet locally at once. Offline, only a toast
     * is shown; while an earlier request is still running, the call does nothing, so the message
     * is neither sent nor shown.
     */
    public void startSendBulletRequest(String token, final String streamerID, final String message) {
        if (!Utils.isNetworkAvailable(this)) {
            ToastUtils.showLongToast(this, R.string.not_internet);
        }
        else if (sendBulletRequest == null || sendBulletRequest.getStatus() == InAdsRequestTask.Status.FINISHED) {
            sendBulletRequest = (SendBulletRequest) new SendBulletRequest(this, token, streamerID, message).executeOnExecutor(InAdsRequestTask.QUAD_THREAD_EXECUTOR);

            // The local copy has no uid, unlike the copy SendBulletRequest writes to Firebase
            // after the server acknowledges it.
            Author author = new Author();
            author.setFull_name(AppData.mUser.getNickname());
            author.setProfile_picture(AppData.mUser.getAvatar());
            MessageModel messageModel = new MessageModel(author, message);
            bulletLayout.addMessage(messageModel);
        }
    }


    /**
     * Calls the SendBulletMessage API through AppRequest, parses the reply into an ACKResult in
     * the background, and on acknowledgement pushes the bullet to the streamer's Firebase bullet
     * node.
     */
    private class SendBulletRequest extends AppRequest {
        private String token;
        private String streamerID;
        private String message;
        private ACKResult ackResult;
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
            // The message is URL-encoded so spaces and symbols survive in the query string; UTF-8
            // is always available, so the catch is not expected to run.
            String encodedMessage = message;
            try {
                if (message != null) {
                    encodedMessage = URLEncoder.encode(message, "UTF-8");
                }
            } catch (UnsupportedEncodingException e) {
            }
            return String.format(AppData.mApiUrl + "SendBulletMessage?toStreamer=%s&message=%s",
                    streamerID, encodedMessage);
        }
        @Override
        public String getToken() {
            return token;
        }
        @Override
        protected String doInBackground(Void... params) {
            // The superclass performs the request; a reply that does not parse leaves ackResult
            // null, and nothing is written.
            String result = super.doInBackground(params);
            if (!TextUtils.isEmpty(result)) {
                try {
                    Gson gson = new Gson();
                    ackResult = gson.fromJson(result, ACKResult.class);
                } catch (Exception e) {
                }
            }
            return result;
        }
        @Override
        protected void onPostExecute(String result) {
            // Only ackCode 1 counts as success; any other code or a missing reply sends nothing to
            // Firebase.
            if (ackResult != null && ackResult.getAckCode() == 1) {
                Author author = new Author();
                // The uid is set so that the current user's own bullet listener recognises the
                // message and skips it.
                author.setUid(AppData.mUser.getUid());
                author.setFull_name(AppData.mUser.getNickname());
                author.setProfile_picture(AppData.mUser.getAvatar());
                MessageModel messageModel = new MessageModel(author, message);
                FirebaseUtil.getBulletRef().child(streamerID).push().setValue(messageModel);
            }
        }
    }

    /**
     * Configures an RTSP publisher from resource settings, opens the front camera at 320x240 and
     * 15 fps, attaches the microphone, view and camera, then publishes live under the room vid.
     */
    private void InitStream() {

        Resources res = this.getResources();

        // Domain, port and context come from resources; 0.5f is passed as the last configuration
        // argument.
        R5Configuration config = new R5Configuration(R5StreamProtocol.RTSP,
                res.getString(R.string.domain),
                res.getInteger(R.integer.port),
                res.getString(R.string.context),
                .5f);

        R5Connection connection = new R5Connection(config);
        publish = new R5Stream(connection);
        publish.setLogLevel(R5Stream.LOG_LEVEL_INFO);
        cam = this.openFrontFacingCameraGingerbread();
        // Without a front camera there is nothing to publish.
        if (cam == null) {
            Toast.makeText(getBaseContext(), "Camera failed to open", Toast.LENGTH_SHORT).show();
            return;
        }
        // For example, cameraOrientation 270 gives (270 + 180) % 360 = 90 for the preview.
        cam.setDisplayOrientation((cameraOrientation + 180) % 360);
        R5Camera camera = new R5Camera(cam, 320, 240);
        camera.setBitrate(res.getInteger(R.integer.bitrate));
        camera.setFramerate(15);
        camera.setOrientation(cameraOrientation);

        R5Microphone mic = new R5Microphone();
        publish.attachMic(mic);
        R5VideoView r5VideoView = (R5VideoView) findViewById(R.id.r5pro_video);
        r5VideoView.attachStream(publish);
        r5VideoView.showDebugView(res.getBoolean(R.bool.debugView));
        publish.attachCamera(camera);


        // The stream name is the room vid, which is the owner's uid.
        publish.publish(roomModel.getVid(), R5Stream.RecordType.Live);
        cam.startPreview();

        // From now on, exit and back show the stop dialog.
        isEnded = false;

    }

    /**
     * Adds the current display rotation to the camera orientation.
     */
    protected void applyDeviceRotation() {
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;

        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        // Example: sensor 90 with ROTATION_270 gives 360, and the modulo below turns that into 0.
        // An unlisted rotation adds 0.
        cameraOrientation += degrees;
        cameraOrientation %= 360;
    }

    /**
     * Opens the front-facing camera and stores its orientation.
     *
     * @return the opened camera, or null if none could be opened
     */
    @SuppressLint("NewApi")
    protected Camera openFrontFacingCameraGingerbread() {
        // Checks every camera index without stopping at the first match, so cam and
        // cameraOrientation reflect the last front camera that opened.
        int cameraCount = 0;
        Camera cam = null;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        cameraCount = Camera.getNumberOfCameras();
        for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
            Camera.getCameraInfo(camIdx, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                try {
                    cam = Camera.open(camIdx);
                    cameraOrientation = cameraInfo.orientation;
                    // The display rotation is added to the sensor orientation just stored.
                    applyDeviceRotation();
                } catch (RuntimeException e) {
                    // On failure cam keeps its previous value, which is null if no earlier front
                    // camera opened.
                    Log.e("R5 Test Activity", "Camera failed to open: " + e.getLocalizedMessage());
                }
            }
        }

        return cam;
    }

    /**
     * Decrements like_total on the user's record inside a transaction. Counters here are stored as
     * negatives, as the -1 multiplications in loadViewers and InitLiveEnded show: a missing value
     * becomes -1, and -4 becomes -5.
     */
    private void updateLikeVideo(final String userid) {
        FirebaseUtil.getUsersRef().child(userid).runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                if (mutableData != null) {
                    try {
                        MutableData like_total = mutableData.child("like_total");
                        if (like_total.getValue() == null) {
                            like_total.setValue(-1);
                        } else {
                            long longCounter = (long) like_total.getValue();
                            like_total.setValue(longCounter - 1);
                        }
                    } catch (Exception es) {
                    }
                }
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {

            }
        });
    }

    /**
     * Pushes a chat message with the user's uid and nickname to the room's chat node. The chat
     * listener then shows it, and only a failed write triggers a toast.
     */
    void addChat(String msg) {

        if (mUser == null) {
            Toast.makeText(StreamingActivity.this, "Get user error", Toast.LENGTH_SHORT).show();
        } else {
            Author author = new Author(mUser.getUid(), mUser.getNickname());
            MessageModel comment = new MessageModel(author, msg);
            FirebaseUtil.getChatsRef().child(roomModel.getVid()).push().setValue(comment, new DatabaseReference.CompletionListener() {
                @Override
                public void onComplete(DatabaseError error, DatabaseReference firebase) {
                    if (error != null) {
                        Toast.makeText(getBaseContext(), "Error posting comment.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }


    }

    /**
     * Deletes the room data, shows the ended panel over the content, marks the stream as ended,
     * then stops publishing and releases the camera. A null room does nothing.
     */
    private void InitLiveEnded(RoomModel roomModel) {
        if (roomModel != null) {
            removeRoomLIVE(roomModel);
            RelativeLayout ll = (RelativeLayout) getLayoutInflater().inflate(R.layout.layout_live_ended, rlContent, false);
            ll.setVisibility(View.VISIBLE);
            ll.setClickable(true);

            Author author = roomModel.getAuthor();
            if (author != null) {
                ImageDraweeView avatar = (ImageDraweeView) ll.findViewById(R.id.iv_live_avatar);
                avatar.setImageUrl(author.getProfile_picture());
                TextView tv_live_name = (TextView) ll.findViewById(R.id.tv_live_name);
                tv_live_name.setText(author.getFull_name());
            }

            TextView tv_live_viewer = (TextView) ll.findViewById(R.id.tv_live_viewer);
            // Multiplication binds before the string concatenation, so a stored total of -12 shows
            // as "12".
            tv_live_viewer.setText(-1 * roomModel.getViewer_total() + "");
            if (roomModel.getAuthor() != null) {
                flStreaming.addBlurView(roomModel.getAuthor().getProfile_picture(), R.drawable.splash_background);
            } else {
                flStreaming.addBlurView("", R.drawable.splash_background);
            }
            tvLoad.setVisibility(View.GONE);
            btnStartStream.setVisibility(View.GONE);
            flStreaming.setVisibility(View.VISIBLE);

            rlContent.addView(ll);
            // Setting this first means the exit and back actions now finish the activity directly.
            isEnded = true;

            if (publish != null) {
                publish.stop();
            }
            publish = null;


            if (cam != null) {
                cam.stopPreview();
                cam.release();
                // Nulling cam prevents onDestroy from releasing the camera a second time.
                cam = null;
            }

        }
    }

    /**
     * Deletes the room record, its viewer list and its chat; the gift, bullet and like nodes are
     * left as they are.
     */
    private void removeRoomLIVE(RoomModel roomModel) {
        FirebaseUtil.getVideosRef().child("idol").child(roomModel.getVid()).removeValue();
        FirebaseUtil.getVideoViewerRef().child(roomModel.getVid()).removeValue();
        FirebaseUtil.getChatsRef().child(roomModel.getVid()).removeValue();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (publish != null) {
            publish.stop();
        }
        publish = null;

        // cam is null here if InitLiveEnded already released it.
        if (cam != null) {
            cam.stopPreview();
            cam.release();
        }
        // A countdown still running must not start the stream, and a room that was not ended
        // through the dialog is removed.
        mHandler.removeCallbacks(loadStream);
        if (roomModel != null) {
            removeRoomLIVE(roomModel);
        }
        // Each listener is removed from the exact query it was added to, which is why the maps
        // store query and listener together.
        for (Map.Entry<ValueEventListener, Query> e : valueEvents.entrySet()) {
            e.getValue().removeEventListener(e.getKey());
        }
        for (Map.Entry<ChildEventListener, Query> e : childEvents.entrySet()) {
            e.getValue().removeEventListener(e.getKey());
        }
    }

    @Override
    public void onBackPressed() {
        // Same rule as the exit button: while live, back only opens the stop dialog.
        if (!isEnded) {
            if (dialog != null) {
                dialog.show();
            }
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    /**
     * Converts raw screen coordinates into the view's parent coordinates. With left 40, screen x
     * 100 and raw x 130, x = 40 + 130 - 100 = 70. The left and top edges count as inside and the
     * right edge as outside; a null view counts as outside.
     */
    private boolean touchOutsideViewBounds(View v, float eventX, float eventY) {
        if (v != null) {
            int[] locationView = new int[2];
            v.getLocationOnScreen(locationView);
            float x = v.getLeft() + eventX - locationView[0];
            float y = v.getTop() + eventY - locationView[1];
            return (x < v.getLeft() || x >= v.getRight() || y < v.getTop() || y > v.getBottom());
        }
        return true;
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Children handle the event first; the checks below only adjust visibility afterwards.
        boolean ret = super.dispatchTouchEvent(event);
        View view = getCurrentFocus();
        // A lift outside both the share button and the share panel closes the panel; taps on the
        // button are left to onClick's toggle.
        if (event.getAction() == MotionEvent.ACTION_UP && touchOutsideViewBounds(btnShare, event.getRawX(), event.getRawY())) {
            if (llShare != null && event.getAction() == MotionEvent.ACTION_UP) {
                if (llShare.getVisibility() == View.VISIBLE && touchOutsideViewBounds(llShare, event.getRawX(), event.getRawY())) {
                    llShare.setVisibility(View.GONE);
                }
            }
        }
        // btnBullet is bound only by InitRoomLIVE, so this branch needs the room overlay to exist.
        if (view instanceof EditText && view == editLiveChat) {
            if(btnBullet != null) {
                View focusView = getCurrentFocus();
                int[] scrcoords = new int[2];
                focusView.getLocationOnScreen(scrcoords);
                float x = event.getRawX() + focusView.getLeft() - scrcoords[0];
                float y = event.getRawY() + focusView.getTop() - scrcoords[1];
                scrcoords = new int[2];
                btnBullet.getLocationOnScreen(scrcoords);
                float x_btnBullet = event.getRawX() + btnBullet.getLeft() - scrcoords[0];
                float y_btnBullet = event.getRawY() + btnBullet.getTop() - scrcoords[1];

                btnSend.getLocationOnScreen(scrcoords);
                float x_btnSend = event.getRawX() + btnSend.getLeft() - scrcoords[0];
                float y_btnSend = event.getRawY() + btnSend.getTop() - scrcoords[1];
                // The chat area collapses only when the finger lifts outside the text field, the
                // bullet button and the send button, so taps on those two buttons still reach
                // their handlers.
                if (event.getAction() == MotionEvent.ACTION_UP && (x < focusView.getLeft() || x >= focusView.getRight() || y < focusView.getTop() || y > focusView.getBottom())
                        && (x_btnBullet < btnBullet.getLeft() || x_btnBullet >= btnBullet.getRight() || y_btnBullet < btnBullet.getTop() || y_btnBullet > btnBullet.getBottom())
                        && (x_btnSend < btnSend.getLeft() || x_btnSend >= btnSend.getRight() || y_btnSend < btnSend.getTop() || y_btnSend > btnSend.getBottom())) {
                    llChatArea.setVisibility(View.GONE);
                    rlLiveChatOpt.setVisibility(View.VISIBLE);

                    InputMethodManager imm =
                            (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindow().getCurrentFocus()
                            .getWindowToken(), 0);

                }
            }
        }
        return ret;
    }


    private void loadCandies(long candies) {
        // Shown as stored, without the negation used for viewers.
        tvCandies.setText(candies + "");
    }

    private void loadViewers(long views_num) {
        // Viewer counts are stored negative, so -7 is shown as "7".
        tvRoomViewers.setText(-1 * views_num + "");
    }

    private void initShareLink(RoomModel roomModel) {
        // The link is formatted from the share_link string using the room vid and the author uid,
        // and it is built only once.
        if (TextUtils.isEmpty(mShareLink) && roomModel != null) {
            String id = roomModel.getVid();
            if (roomModel.getAuthor() != null) {
                String uid = roomModel.getAuthor().getUid();
                mShareLink = String.format(getString(R.string.share_link), id, uid);
            }
        }
    }

    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Adds the gift to the gift counter and a local chat line made of send_a and the gift name,
     * attributed to the fan's name. The line is not written to Firebase, so only this device shows
     * it, and failures are ignored.
     */
    private void sentGiftMessage(GiftMessageModel giftMessage) {
        try {
            giftCountLayout.addAuthorGift(giftMessage);
            String msg = getString(R.string.send_a) + " " + giftMessage.getNameGift();
            Author author = new Author();
            author.setFull_name(giftMessage.getNameFan());
            MessageModel comment = new MessageModel(author, msg);
            msgs.add(comment);
            msgAdapter.notifyDataSetChanged();
            recyclerViewChats.scrollToPosition(msgs.size() - 1);

        } catch (Exception e) {
        }
    }
    @Override
    protected void onResume() {
        super.onResume();

        // Logs 'install' and 'app activate' App Events.
        AppEventsLogger.activateApp(this);
    }
    @Override
    protected void onPause() {
        super.onPause();

        // Logs 'app deactivate' App Event.
        AppEventsLogger.deactivateApp(this);
    }

}
