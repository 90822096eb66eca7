/*
 * Runs the app's home screen: a four-page pager (hot, new, games, explore) under a tab strip, with
 * a sliding side menu. onCreate builds the UI, then, if a Firebase user is signed in, refreshes
 * their ID token, looks up their location by IP to query nearby videos, and listens to their user
 * node, storing the results in the shared static fields of AppData. It also mirrors the gift
 * catalogue into AppData.mGift. The Hot and New fragments report rooms through listener callbacks,
 * which are passed on to the Explore fragment. Results from the profile and room screens trigger
 * sign-out or a viewer-count update, and onDestroy detaches the database listeners that onCreate
 * attached.
 */
package watch.stream.molive.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.firebase.geofire.GeoLocation;
import com.firebase.geofire.GeoQueryEventListener;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

import watch.stream.molive.AppData;
import watch.stream.molive.AppDebug;
import watch.stream.molive.Model.GiftModel;
import watch.stream.molive.Model.RoomModel;
import watch.stream.molive.Model.UserModel;
import watch.stream.molive.R;
import watch.stream.molive.abs.AbstractSlidingFragmentActivity;
import watch.stream.molive.adapter.HomePagerAdapter;
import watch.stream.molive.fragments.ExploreFragment;
import watch.stream.molive.fragments.GamesFragment;
import watch.stream.molive.fragments.HotFragment;
import watch.stream.molive.fragments.NewFragment;
import watch.stream.molive.geoip.GeoIP;
import watch.stream.molive.geoip.GeoIPListener;
import watch.stream.molive.geoip.GeoIPModel;
import watch.stream.molive.implment.DefaultChildEventListener;
import watch.stream.molive.implment.DefaultValueEventListener;
import watch.stream.molive.utils.FirebaseUtil;
import watch.stream.molive.utils.Utils;
import watch.stream.molive.widget.MoTabLayout.MoTabLayout;
import watch.stream.molive.widget.NonSwipeableViewPager;

/**
 * Acts as the listener for side-menu clicks, Google API connection failures, the stream button,
 * room callbacks from the Hot and New fragments, and pager page changes, so each of those sources
 * calls back into this one activity.
 */
public class MainActivity extends AbstractSlidingFragmentActivity implements SlidingMenu.OnClickSlidingMenuListener,
        GoogleApiClient.OnConnectionFailedListener, View.OnClickListener,
        HotFragment.OnReceivedHotRoomListner, NewFragment.OnReceivedNewRoomListner, ViewPager.OnPageChangeListener {
    /**
     * Request code for the profile screen; a RESULT_OK coming back with it makes onActivityResult
     * sign the user out.
     */
    public static final int PROFILE_REQUEST_CODE = 7777;
    /**
     * Request code whose OK result carries the left room as a serializable extra under the key
     * "room_id", handled in onActivityResult.
     */
    public static final int LEAVED_ROOM = 7871;
    private android.support.v7.widget.Toolbar toolbar;
    private TextView tvNetwork;
    private MoTabLayout tabLayout;
    private NonSwipeableViewPager viewPager;
    private HomePagerAdapter adapter;
    private List<Fragment> fragments = new ArrayList<>();
    private ImageView btnStream;
    private ExploreFragment exploreFragment;
    private FirebaseAuth mFirebaseAuth;
    private FirebaseUser mFirebaseUser;
    /**
     * Holds the side-menu fragment, always created as SlidingMenu, so later code casts it to push
     * user data into the menu.
     */
    protected Fragment menuFragment;
    private String mUserID = null;
    private DatabaseReference mUserRef;
    /**
     * Kept so onDestroy can detach exactly the listener that onCreate attached to mUserRef.
     */
    private ValueEventListener mUserListner;
    private ChildEventListener mGiftListener;

    /**
     * Used only to sign out of Google sign-in, in the side-menu logout and after the profile
     * result.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Facebook app-event logger used by onPageSelected to record which tab was opened.
     */
    private AppEventsLogger logger;



    /**
     * Builds the toolbar, side menu and pager first, then starts the asynchronous Firebase, GeoIP
     * and gift work, whose callbacks fill AppData later, possibly after this method has returned.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle("");
            toolbar.setNavigationIcon(R.drawable.ic_menu);
            // The navigation icon opens or closes the side menu with animation instead of acting
            // as an up button.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    getSlidingMenu().toggle(true);
                }
            });
        }
        setBehindContentView(R.layout.menu_frame);
        // On a fresh start a new menu fragment is committed into menu_frame. After recreation the
        // fragment manager has already restored it, so it is only looked up by container id, which
        // avoids stacking a second copy.
        if (savedInstanceState == null) {
            FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
            menuFragment = new SlidingMenu();
            t.replace(R.id.menu_frame, menuFragment);
            t.commit();
        } else {
            menuFragment = this.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
        }
        logger = AppEventsLogger.newLogger(this);
        // customize the SlidingMenu
        com.jeremyfeinstein.slidingmenu.lib.SlidingMenu sm = getSlidingMenu();
        sm.setShadowWidthRes(R.dimen.shadow_width);
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        sm.setFadeDegree(0.35f);
        setSlidingActionBarEnabled(false);
        tvNetwork = (TextView) findViewById(R.id.tv_network_unavailable);
        viewPager = (NonSwipeableViewPager) findViewById(R.id.home_pager);
        tabLayout = (MoTabLayout) findViewById(R.id.tabs);
        btnStream = (ImageView) findViewById(R.id.stream);
        btnStream.setOnClickListener(this);
        // The pager and tabs must be set up after tabLayout and viewPager are found above;
        // checkNetwork likewise needs tvNetwork.
        intialiseViewPager();
        checkNetwork();

        mFirebaseAuth = FirebaseAuth.getInstance();
        mFirebaseUser = mFirebaseAuth.getCurrentUser();
        // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle
        // and routes connection failures to onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API)
                .build();
        if (mFirebaseUser != null) {
            // Passing true forces a fresh ID token. It is stored only when the task succeeds, so
            // readers of AppData.mToken can see an older or null value until then.
            Task<GetTokenResult> mToken = mFirebaseUser.getToken(true);
            mToken.addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
                @Override
                public void onSuccess(GetTokenResult getTokenResult) {
                    AppData.mToken = getTokenResult.getToken();
                }
            });
            // GET USER GEOLOCATION
            GeoIP.startGetGEOIP(this, new GeoIPListener() {
                @Override
                public void onGeoIPSuccess(GeoIPModel geoIPModel) {
                    // The IP-based location is kept globally, then used as the centre of a
                    // nearby-video geo query; of the query events, only entering keys are handled,
                    // and they are just logged.
                    AppData.mGeoIp = geoIPModel;
                    FirebaseUtil.getVideoNearby(geoIPModel.getLatitude(), geoIPModel.getLongitude(), new GeoQueryEventListener() {
                        @Override
                        public void onKeyEntered(String key, GeoLocation location) {
                            Log.i(GeoIP.TAG, String.format("Key %s:[%f,%f]", key, location.latitude, location.longitude));
                        }

                        @Override
                        public void onKeyExited(String key) {

                        }

                        @Override
                        public void onKeyMoved(String key, GeoLocation location) {

                        }

                        @Override
                        public void onGeoQueryReady() {

                        }

                        @Override
                        public void onGeoQueryError(DatabaseError error) {

                        }
                    });

                }

                @Override
                public void onGeoIPFailed() {

                }
            });
            // FETCH USER PROFILE
            AppData.mUserID = mFirebaseUser.getUid();
            mUserRef = FirebaseUtil.getUsersRef().child(mFirebaseUser.getUid());
            // Fires once with the current value and again on every change to the user node. A
            // non-null snapshot means the database answered, so the offline banner is hidden.
            mUserListner = mUserRef.addValueEventListener(new DefaultValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    try {
                        // A missing node gives a null value, in which case AppData.mUser and the
                        // menu are left untouched; parse errors are printed and swallowed.
                        if (dataSnapshot.getValue() != null) {
                            setNetworkAvailable();
                            AppData.mUser = dataSnapshot.getValue(UserModel.class);
                            AppDebug.logError(AppData.mUser.toString());
                            ((SlidingMenu) menuFragment).setData(AppData.mUser);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        // List.remove(Object) matches by GiftModel.equals, so removal depends on how that class
        // defines equality. The listener replays the whole catalogue into the shared list, so the
        // list is emptied first; onDestroy removes the listener.
        AppData.mGift.clear();
        mGiftListener = FirebaseUtil.getGiftRef().addChildEventListener(new DefaultChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                try {
                    // Each child becomes one GiftModel; a child that fails to convert is skipped
                    // after its stack trace is printed.
                    GiftModel gift = dataSnapshot.getValue(GiftModel.class);
                    AppData.mGift.add(gift);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                try {
                    GiftModel gift = dataSnapshot.getValue(GiftModel.class);
                    AppData.mGift.remove(gift);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Checks connectivity once, at creation. The two setters below let callers, such as the user
     * listener, change the banner later without checking again.
     */
    public void checkNetwork() {
        if (!Utils.isNetworkAvailable(this)) {
            tvNetwork.setVisibility(View.VISIBLE);
        } else {
            tvNetwork.setVisibility(View.GONE);
        }
    }

    public void setNetworkUnAvailable() {
        tvNetwork.setVisibility(View.VISIBLE);
    }

    public void setNetworkAvailable() {
        tvNetwork.setVisibility(View.GONE);
    }

    /**
     * mUserRef is set only when a user was signed in at creation, hence the null check; the gift
     * listener is always attached in onCreate, so it is removed without one.
     */
    @Override
    protected void onDestroy() {
        if (mUserRef != null) {
            mUserRef.removeEventListener(mUserListner);
        }
        FirebaseUtil.getGiftRef().removeEventListener(mGiftListener);
        super.onDestroy();
    }

    /**
     * Each tab gets a custom view with a label and an icon above it. Tabs 0, 1, 3 and 4 are set
     * and tab 2 is skipped, matching the locked position set in intialiseViewPager.
     */
    private void setupTabIcons() {
        TextView tabOne = (TextView) LayoutInflater.from(this).inflate(R.layout.tab_text, null);
        tabOne.setText(getString(R.string.tab_hot));
        tabOne.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab_hot, 0, 0);
        tabLayout.getTabAt(0).setCustomView(tabOne);
        TextView tabTwo = (TextView) LayoutInflater.from(this).inflate(R.layout.tab_text, null);
        tabTwo.setText(getString(R.string.tab_new));
        tabTwo.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab_new, 0, 0);
        tabLayout.getTabAt(1).setCustomView(tabTwo);
        TextView tabFour = (TextView) LayoutInflater.from(this).inflate(R.layout.tab_text, null);
        tabFour.setText(getString(R.string.tab_games));
        tabFour.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab_games, 0, 0);
        tabLayout.getTabAt(3).setCustomView(tabFour);
        TextView tabFive = (TextView) LayoutInflater.from(this).inflate(R.layout.tab_text, null);
        tabFive.setText(getString(R.string.tab_explore));
        tabFive.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab_explore, 0, 0);
        tabLayout.getTabAt(4).setCustomView(tabFive);

    }

    /**
     * Fragment order in the list sets the pager page order, which onPageSelected's event names
     * rely on: 0 hot, 1 new, 2 games, 3 explore. exploreFragment is kept separately so room
     * callbacks can reach it.
     */
    private void intialiseViewPager() {
        tabLayout.setLockPosition(2);
        fragments.add(HotFragment.newInstance());
        fragments.add(NewFragment.newInstance());
        fragments.add(GamesFragment.newInstance());
        exploreFragment = ExploreFragment.newInstance();
        fragments.add(exploreFragment);
        adapter = new HomePagerAdapter(getSupportFragmentManager(), fragments);
        // With four pages, a limit of 4 keeps every fragment alive while switching tabs, so the
        // explore page can take room updates while it is off screen.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);
        // Tabs are created from the adapter here, so setupTabIcons must run after this call for
        // getTabAt to find them.
        tabLayout.setupWithViewPager(viewPager);
        setupTabIcons();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for handled items, including home, which does nothing here; other items are
        // left to the superclass.
        boolean isSucess = true;
        switch (item.getItemId()) {
            case android.R.id.home:

                break;
            // Opens the profile of the signed-in user, passing the uid as "user_id", and waits for
            // the result under PROFILE_REQUEST_CODE.
            case R.id.menu_profile:
                Intent it = new Intent(this, ProfileActivity.class);
                it.putExtra("user_id", mFirebaseUser.getUid());
                startActivityForResult(it, PROFILE_REQUEST_CODE);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            default:
                isSucess = super.onOptionsItemSelected(item);
                break;
        }
        return isSucess;
    }

    @Override
    public void onClickSlidingMenu(int idView) {
        switch (idView) {
            // Signs out of Firebase and then Google; any failure is only printed, and the app
            // still returns to the splash screen, with finish removing this screen from the back
            // stack.
            case R.id.menu_log_out:
                try {
                    mFirebaseAuth.signOut();
                    if (mGoogleApiClient != null) {
                        Auth.GoogleSignInApi.signOut(mGoogleApiClient);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                startActivity(new Intent(this, SplashScreen.class));
                finish();
                break;
            // The remaining entries each open an information screen with the same slide-in
            // animation; unknown ids are ignored.
            case R.id.menu_feedback:
                startActivity(new Intent(this, FeedbackActivity.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case R.id.menu_privacy_policy:
                startActivity(new Intent(this, PrivacyPolicyActivity.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case R.id.menu_user_agreement:
                startActivity(new Intent(this, UserAgreementActivity.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case R.id.menu_about:
                startActivity(new Intent(this, OurCompanyActivity.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;

            default:
                break;
        }
    }


    /**
     * Gives other components access to the pager.
     */
    public NonSwipeableViewPager getViewPager() {
        return viewPager;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A profile result of RESULT_OK runs the same sign-out and splash-screen path as the menu
        // logout.
        switch (requestCode) {
            case PROFILE_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        mFirebaseAuth.signOut();
                        if (mGoogleApiClient != null) {
                            Auth.GoogleSignInApi.signOut(mGoogleApiClient);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    startActivity(new Intent(this, SplashScreen.class));
                    finish();
                }
                break;
            // On RESULT_OK the left room is read from the result extras and the current user is
            // removed as a viewer. The inner break leaves the switch, so super.onActivityResult
            // still runs; when the extra is null the method returns before it.
            case LEAVED_ROOM:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        RoomModel roomModel = (RoomModel) data.getExtras().getSerializable("room_id");
                        if (roomModel != null) {
                            removeViewerinRoom(roomModel, AppData.mUser);
                            break;
                        }
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Does nothing without a user. Otherwise it deletes the user's entry under the room's viewer
     * list and, separately, updates the room's viewer count in a transaction; the two writes are
     * not atomic together.
     */
    private void removeViewerinRoom(RoomModel roomModel, final UserModel user) {
        if (user != null) {
            final String rid = roomModel.getVid();
            FirebaseUtil.getVideoViewerRef().child(rid).child(user.getUid()).setValue(null, new DatabaseReference.CompletionListener() {
                @Override
                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                    if (databaseError != null) {
                        AppDebug.logError("Data could not be saved. " + databaseError.getMessage());
                    }
                }
            });
            // Rooms with category 2 are stored under "game", every other category under "idol", so
            // the count is changed in the matching branch.
            String path = "idol";
            if (roomModel.getCategory() == 2) {
                path = "game";
            }
            FirebaseUtil.getVideosRef().child(path).child(rid).runTransaction(new Transaction.Handler() {
                @Override
                public Transaction.Result doTransaction(MutableData currentData) {
                    try {
                        if (currentData != null) {
                            MutableData viewer = currentData.child("viewer");
                            // Integer values come back from the database as Long. The count is
                            // kept negative and moves one step toward zero: -3 becomes -2, and 0
                            // stays 0.
                            if (viewer != null && ((Long) viewer.getValue()) != 0) {
                                viewer.setValue(((Long) viewer.getValue()) + 1);
                            } else {
                                viewer.setValue(0);
                            }
                        }
                    } catch (Exception e) {

                    }
                    // Success is returned even when the body threw, so a failed update still
                    // commits currentData as it stands.
                    return Transaction.success(currentData);
                }

                @Override
                public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {

                }
            });

        }
    }

    /**
     * Connection failures of the Google client are ignored.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Only the stream button is handled; it opens the streaming screen without waiting for a
     * result.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.stream:
                Intent it = new Intent(this, StreamingActivity.class);
                startActivity(it);
                break;
            default:
                break;
        }
    }

    /**
     * Hot-tab callbacks: each room is added to the explore fragment's hot grid, and a refresh
     * there mirrors a refresh on the hot tab. The null check covers calls before
     * intialiseViewPager has run.
     */
    @Override
    public void onReceivedRoom(RoomModel room) {
        if (exploreFragment != null) {
            exploreFragment.addHotRoom(room);
        }
    }

    @Override
    public void onHotRefresh() {
        if (exploreFragment != null) {
            exploreFragment.refreshHotGridview();
        }
    }

    /**
     * New-tab callbacks: the whole batch of rooms goes to the explore fragment's new grid, and
     * refreshes are passed on the same way.
     */
    @Override
    public void onReceivedNewRoom(ArrayList<RoomModel> rooms) {
        if (exploreFragment != null) {
            exploreFragment.addNewItem(rooms);
        }
    }

    @Override
    public void onNewRefresh() {
        if (exploreFragment != null) {
            exploreFragment.refreshNewGridview();
        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Logs one named event per tab, in the page order from intialiseViewPager; any other position
     * logs nothing.
     */
    @Override
    public void onPageSelected(int position) {
        switch (position) {
            case 0:
                logger.logEvent("Hot");
                break;
            case 1:
                logger.logEvent("New");
                break;
            case 2:
                logger.logEvent("Game");
                break;
            case 3:
                logger.logEvent("Explore");
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    /**
     * Pausing and resuming this screen mark the app inactive and active for Facebook app-event
     * session tracking.
     */
    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);
    }
}
