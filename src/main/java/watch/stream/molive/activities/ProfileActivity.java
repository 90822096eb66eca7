/*
 * Shows the signed-in user's own profile page and menu. The uid comes from the "user_id" extra but
 * is replaced by the Firebase Auth user's uid whenever someone is signed in. With a network
 * connection, a live listener on the users node fills in the name, avatar, diamonds, level and
 * place, and copies the loaded model into AppData.mUser. At the same time, one-time reads load the
 * top three donors and the follower and following counts. Menu taps open other screens, and log
 * out only hands RESULT_OK back to the caller.
 */
package watch.stream.molive.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Map;

import watch.stream.molive.AppData;
import watch.stream.molive.Model.UserModel;
import watch.stream.molive.R;
import watch.stream.molive.abs.AbstractActionBarActivity;
import watch.stream.molive.implment.DefaultValueEventListener;
import watch.stream.molive.utils.FirebaseUtil;
import watch.stream.molive.utils.ToastUtils;
import watch.stream.molive.utils.Utils;
import watch.stream.molive.widget.ImageDraweeView;

public class ProfileActivity extends AbstractActionBarActivity implements View.OnClickListener {
    private UserModel mUser;
    private FirebaseAuth mFirebaseAuth;
    private FirebaseUser mFirebaseUser;
    private DatabaseReference mUserRef;
    private ValueEventListener mUserListner;

    private Toolbar toolbar;
    private Handler mHandler;
    private ImageDraweeView ivAvatar, ivAvatarTop01, ivAvatarTop02, ivAvatarTop03;
    private FrameLayout flAvatar, flLogOut, flDiamonds, flLevel, flEditProfile, flIncome;
    private TextView tvName, tvLocation, tvFollower, tvFollowing, tvNoFan;
    private TextView tvDiamonds, tvLevel, tvIncome;
    /**
     * Index of the donor being placed; it is reset to -1 at the start of each donor result.
     */
    private int size;
    private ArrayList<ImageDraweeView> listFan = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle("");
            toolbar.setNavigationIcon(R.drawable.ic_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProfileActivity.this.finish();
                    ProfileActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                }
            });
        }

        // Read before the views are set up; it is used only when no Firebase user is signed in.
        String uid = this.getIntent().getExtras().getString("user_id");
        ivAvatar = (ImageDraweeView) findViewById(R.id.iv_avatar);

        tvName = (TextView) findViewById(R.id.tv_name);
        tvLocation = (TextView) findViewById(R.id.tv_location);
        ivAvatarTop01 = (ImageDraweeView) findViewById(R.id.iv_avatar_top_1);
        ivAvatarTop02 = (ImageDraweeView) findViewById(R.id.iv_avatar_top_2);
        ivAvatarTop03 = (ImageDraweeView) findViewById(R.id.iv_avatar_top_3);
        listFan.add(ivAvatarTop03);
        listFan.add(ivAvatarTop02);
        listFan.add(ivAvatarTop01);
        tvNoFan = (TextView) findViewById(R.id.tv_no_fan);
        tvFollower = (TextView) findViewById(R.id.tv_follower);
        tvFollowing = (TextView) findViewById(R.id.tv_following);
        flAvatar = (FrameLayout) findViewById(R.id.fl_avatar);
        flAvatar.setOnClickListener(this);
        flLogOut = (FrameLayout) findViewById(R.id.menu_log_out);
        flLogOut.setOnClickListener(this);

        flDiamonds = (FrameLayout) findViewById(R.id.menu_diamonds);
        flDiamonds.setOnClickListener(this);

        flLevel = (FrameLayout) findViewById(R.id.menu_level);
        flLevel.setOnClickListener(this);

        flIncome = (FrameLayout) findViewById(R.id.menu_income);
        flIncome.setOnClickListener(this);

        flEditProfile = (FrameLayout) findViewById(R.id.menu_edit_profile);
        flEditProfile.setOnClickListener(this);

        tvIncome = (TextView) findViewById(R.id.tv_income);
        tvLevel = (TextView) findViewById(R.id.tv_level);
        tvDiamonds = (TextView) findViewById(R.id.tv_diamonds);
        mFirebaseUser = FirebaseAuth.getInstance().getCurrentUser();

        // When offline, only a toast is shown and no listener is attached, so the page keeps its
        // layout defaults.
        if (!Utils.isNetworkAvailable(this)) {
            ToastUtils.showLongToast(this, getString(R.string.network_unavailable));
        } else {
            if (mFirebaseUser != null) {
                uid = mFirebaseUser.getUid();
            }
            if (uid != null) {
                mUserRef = FirebaseUtil.getUsersRef().child(uid);
                // Stays attached until onDestroy, so later changes to this user's node redraw the
                // page.
                mUserListner = mUserRef.addValueEventListener(new DefaultValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.getValue() != null) {
                            mUser = dataSnapshot.getValue(UserModel.class);
                            // Each snapshot replaces the shared AppData.mUser, which
                            // PopupProfileActivity reads as the current user for following and
                            // reporting.
                            AppData.mUser = mUser;
                            try {
                                if (!TextUtils.isEmpty(mUser.getNickname())) {
                                    tvName.setText(mUser.getNickname());
                                }
                                // Same gender rule as the popup card: 0 shows no icon, 1 the male
                                // icon and any other value the female icon, each drawn at 50 by 50
                                // pixels.
                                int sex = mUser.getSex();
                                if (sex != 0) {
                                    int idGender = R.drawable.female;
                                    if (sex == 1) {
                                        idGender = R.drawable.male;
                                    }
                                    if (sex != 0) {
                                        Drawable img = Utils.getDrawable(ProfileActivity.this, idGender);
                                        img.setBounds(0, 0, 50, 50);
                                        tvName.setCompoundDrawables(null, null, img, null);
                                    }
                                }
                                ivAvatar.setImageUrl(mUser.getAvatar());
                                tvDiamonds.setText(mUser.getDiamond() + "");
                                tvLevel.setText(mUser.getLevel() + "");
                                // An empty place shows the default_place string, so the location
                                // line is never blank once data loads.
                                tvLocation.setVisibility(View.VISIBLE);
                                if (!TextUtils.isEmpty(mUser.getPlace())) {
                                    tvLocation.setText(mUser.getPlace());
                                } else {
                                    tvLocation.setText(getString(R.string.default_place));
                                }
                            } catch (Exception e) {
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
                // Same donor query as the popup card: the three highest totals, smallest first.
                // With totals 5, 20 and 12, the 5 goes to listFan[0] (the third-place view) and
                // the 20 to listFan[2].
                FirebaseUtil.getDonateTotalRef().child(uid).orderByChild("total").limitToLast(3).addListenerForSingleValueEvent(new DefaultValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        size = -1;
                        if (dataSnapshot.getChildrenCount() > 0) {
                            tvNoFan.setVisibility(View.GONE);
                            for (DataSnapshot snap : dataSnapshot.getChildren()) {
                                size++;
                                try {
                                    Map<String, Object> data = (Map<String, Object>) snap.getValue();
                                    // A null value is skipped but still uses up its index, so that
                                    // slot keeps its layout visibility.
                                    if (data != null && size < 3) {
                                        String url = String.valueOf(data.get("avatar"));
                                        listFan.get(size).setImageUrl(url);
                                        listFan.get(size).setVisibility(View.VISIBLE);
                                    }
                                } catch (Exception e) {
                                }
                            }
                        } else {
                            tvNoFan.setVisibility(View.VISIBLE);
                        }
                    }
                });
                // Follower and following counts are read once per onCreate and do not update live.
                FirebaseUtil.getFollowerRef().child(uid).addListenerForSingleValueEvent(new DefaultValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot != null) {
                            tvFollower.setText(dataSnapshot.getChildrenCount() + "");
                        }
                    }
                });
                FirebaseUtil.getFollowingRef().child(uid).addListenerForSingleValueEvent(new DefaultValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot != null) {
                            tvFollowing.setText(dataSnapshot.getChildrenCount() + "");
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Only the user listener is persistent; the one-time reads need no cleanup.
        if (mUserRef != null && mUserListner != null)
            mUserRef.removeEventListener(mUserListner);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_avatar:
                // The avatar editor is the only menu entry that checks the network before opening.
                if (!Utils.isNetworkAvailable(this)) {
                    ToastUtils.showShortToast(this, getString(R.string.network_unavailable));
                    break;
                }
                startActivity(new Intent(this, EditAvatarActivity.class));
                break;
            case R.id.menu_edit_profile:
                startActivity(new Intent(this, EditActivity.class));
                break;
            case R.id.menu_income:
                // Income has no screen of its own and only shows a notice.
                ToastUtils.showLongToast(this, R.string.update_soon);
                break;
            case R.id.menu_diamonds:
                startActivity(new Intent(this, ExchangeDiamondActivity.class));
                break;
            case R.id.menu_log_out:
                // Log out does not sign out here: it finishes with RESULT_OK and an empty intent,
                // leaving the calling activity to act on that result.
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Uses the same slide-out animation as the toolbar back arrow.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
