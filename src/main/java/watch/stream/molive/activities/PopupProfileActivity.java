/*
 * Shows a pop-up card for the user passed in the "user" extra, with the room viewer count from
 * "room_viewer", and lets the signed-in user in AppData.mUser follow, unfollow or report that
 * user. onCreate fills the text and avatar from the extra. It then attaches two live Firebase
 * listeners: one for whether the current user follows the owner, and one for the owner's follower
 * count. It also starts two one-time reads, for the following count and the top three donors. The
 * follow button acts on followState, which only the live follow listener sets, and handleFollow's
 * writes come back through that listener to redraw the button. onDestroy detaches the two live
 * listeners.
 */
package watch.stream.molive.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import watch.stream.molive.AppData;
import watch.stream.molive.AppDebug;
import watch.stream.molive.Model.UserModel;
import watch.stream.molive.R;
import watch.stream.molive.utils.FirebaseUtil;
import watch.stream.molive.utils.ToastUtils;
import watch.stream.molive.utils.Utils;
import watch.stream.molive.widget.DialogUtils;
import watch.stream.molive.widget.ImageDraweeView;

public class PopupProfileActivity extends Activity implements View.OnClickListener {
    private static final String TAG = PopupProfileActivity.class.getSimpleName();
    private UserModel mRoomOwner;
    private long mViewer = 0;
    private ImageDraweeView ivAvatar, ivAvatarTop01, ivAvatarTop02, ivAvatarTop03;
    private ImageButton btnPopupProfileExit;
    private FrameLayout flAvatar, flLogOut, flDiamonds, flLevel, flEditProfile, flIncome;
    private TextView tvName, tvLocation, tvViewer, tvCandies, tvLike, tvFollower, tvFollowing, tvNoFan, tvReport;
    /**
     * Fan avatar slots in fill order: index 0 is the third-place view and index 2 the first-place
     * view, matching the ascending order in which the donor query returns its children.
     */
    ArrayList<ImageDraweeView> listFan;
    private DatabaseReference ownerFollowerRef, currentFollowerRef;
    private ValueEventListener ownerFollowerListener, currentFollowerListener;

    private Handler mHandler;
    private Button btnFollow;
    /**
     * Null until the first follow-state snapshot arrives; then "not" when the current user has no
     * entry under the owner's follower node, and "ok" otherwise.
     */
    private String followState = null;
    private DialogUtils mUnfollowDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup_profile);
        // Touching outside the dialog-styled window closes it.
        setFinishOnTouchOutside(true);

        //get and check extras
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mRoomOwner = (UserModel) bundle.getSerializable("user");
            mViewer = bundle.getLong("room_viewer", 0);
        }
        // Without a room owner there is nothing to show, and every Firebase path below needs the
        // owner's uid, so the screen closes at once.
        if (mRoomOwner == null) {
            finish();
            return;
        }
        //init views
        btnPopupProfileExit = (ImageButton) findViewById(R.id.btn_popup_profile_exit);
        btnPopupProfileExit.setOnClickListener(this);

        ivAvatar = (ImageDraweeView) findViewById(R.id.iv_avatar);

        ivAvatarTop01 = (ImageDraweeView) findViewById(R.id.iv_avatar_top_1);
        ivAvatarTop02 = (ImageDraweeView) findViewById(R.id.iv_avatar_top_2);
        ivAvatarTop03 = (ImageDraweeView) findViewById(R.id.iv_avatar_top_3);

        listFan = new ArrayList<ImageDraweeView>();
        listFan.add(ivAvatarTop03);
        listFan.add(ivAvatarTop02);
        listFan.add(ivAvatarTop01);

        tvReport = (TextView) findViewById(R.id.btn_report);
        tvReport.setOnClickListener(this);

        tvNoFan = (TextView) findViewById(R.id.tv_no_fan);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvLocation = (TextView) findViewById(R.id.tv_location);
        tvLike = (TextView) findViewById(R.id.tv_like);
        tvCandies = (TextView) findViewById(R.id.tv_candies);
        tvViewer = (TextView) findViewById(R.id.tv_viewer);
        tvFollowing = (TextView) findViewById(R.id.tv_following);
        tvFollower = (TextView) findViewById(R.id.tv_follower);
        btnFollow = (Button) findViewById(R.id.btn_follow);
        btnFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null state means the live follow listener has not reported yet, so the click
                // is ignored.
                if (followState != null) {
                    if (followState.compareTo("not") == 0) {
                        Map<String, Object> curUser = new HashMap<>();
                        Map<String, Object> roomOwner = new HashMap<>();
                        // Each entry carries only avatar and nickname: the current user's copy
                        // goes under the owner's follower list, and the owner's copy under the
                        // current user's following list. If either user is missing, nothing is
                        // written.
                        if (AppData.mUser != null & mRoomOwner != null) {
                            curUser.put("avatar", AppData.mUser.getAvatar());
                            curUser.put("full_name", AppData.mUser.getNickname());
                            roomOwner.put("avatar", mRoomOwner.getAvatar());
                            roomOwner.put("full_name", mRoomOwner.getNickname());
                            handleFollow(curUser, roomOwner);
                        }
                    } else {
                        String roomOwnerNickname = mRoomOwner == null ? "" : mRoomOwner.getNickname();
                        // Unfollowing asks for confirmation first; the nickname in the message
                        // falls back to an empty string.
                        mUnfollowDialog = new DialogUtils(PopupProfileActivity.this, getString(R.string.unfollow_user, roomOwnerNickname), new DialogUtils.OnClickDialogListener() {
                            @Override
                            public void onClickDialog() {
                                // Passing null for both values deletes both entries, since a null
                                // value in a Firebase update removes that node.
                                handleFollow(null, null);
                            }
                        });
                        mUnfollowDialog.show();
                    }
                }
            }
        });

        // update views with data
        try {
            if (!TextUtils.isEmpty(mRoomOwner.getNickname())) {
                tvName.setText(mRoomOwner.getNickname());
                // Sex 0 shows no icon, 1 shows the male icon and any other value the female icon.
                // The bounds are set by hand because setCompoundDrawables draws with the
                // drawable's own bounds, here 50 by 50 pixels.
                int sex = mRoomOwner.getSex();
                if (sex != 0) {
                    int idGender = R.drawable.female;
                    if (sex == 1) {
                        idGender = R.drawable.male;
                    }
                    Drawable img = Utils.getDrawable(this, idGender);
                    img.setBounds(0, 0, 50, 50);
                    tvName.setCompoundDrawables(null, null, img, null);
                }

            }
            // Viewer and like totals are shown as absolute values, so a stored -5 displays as 5;
            // candies are shown as stored.
            tvViewer.setText(Math.abs(mViewer) + "");
            tvCandies.setText(mRoomOwner.getCandy() + "");
            tvLike.setText(Math.abs(mRoomOwner.getLike_Total()) + "");
            ivAvatar.setImageUrl(mRoomOwner.getAvatar());
            if (!TextUtils.isEmpty(mRoomOwner.getPlace()))
                tvLocation.setText(mRoomOwner.getPlace());

            // Watches the exact node follower/<owner uid>/<current uid>, the same path
            // handleFollow writes, so a follow or unfollow from this screen comes back here and
            // redraws the button. If AppData.mUser is null this line throws, and the catch below
            // skips the rest of the Firebase setup in this block.
            currentFollowerRef = FirebaseUtil.getFollowerRef().child(mRoomOwner.getUid()).child(AppData.mUser.getUid());
            currentFollowerListener = currentFollowerRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Any value at the node counts as following; only an absent node means not
                    // following.
                    if (dataSnapshot.getValue() == null) {
                        followState = "not";
                        btnFollow.setBackgroundResource(R.drawable.btn_follow_popup_profile_bg);
                        Drawable img = Utils.getDrawable(getBaseContext(), R.drawable.ic_popup_follow);
                        img.setBounds(0, 0, 50, 50);
                        btnFollow.setCompoundDrawables(img, null, null, null);
                        btnFollow.setTextColor(Utils.getColor(PopupProfileActivity.this, R.color.text_border));
                        btnFollow.setText(getString(R.string.follow));
                    } else {
                        followState = "ok";
                        btnFollow.setBackgroundResource(R.drawable.btn_following_popup_profile_bg);
                        Drawable img = Utils.getDrawable(getBaseContext(), R.drawable.ic_popup_follower);
                        img.setBounds(0, 0, 50, 50);
                        btnFollow.setCompoundDrawables(img, null, null, null);
                        btnFollow.setTextColor(Utils.getColor(PopupProfileActivity.this, R.color.color_pink));
                        btnFollow.setText(getString(R.string.followed));
                    }

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }

            });
            // Live count of the children under the owner's follower node, so it changes as this
            // user or others follow and unfollow.
            ownerFollowerRef = FirebaseUtil.getFollowerRef().child(mRoomOwner.getUid());
            ownerFollowerListener = ownerFollowerRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot != null) {
                        tvFollower.setText(dataSnapshot.getChildrenCount() + "");
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
            // The following count is read once and does not refresh while the card is open.
            FirebaseUtil.getFollowingRef().child(mRoomOwner.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot != null) {
                        tvFollowing.setText(dataSnapshot.getChildrenCount() + "");
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
            // Sorting by total and keeping the last three gives the three largest donors,
            // delivered smallest first. With totals 10, 50 and 30 the loop sees 10, 30, 50, so 10
            // fills listFan[0] (third place), 30 fills listFan[1] and 50 fills listFan[2] (first
            // place).
            FirebaseUtil.getDonateTotalRef().child(mRoomOwner.getUid()).orderByChild("total").limitToLast(3).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Starts at -1 because it is incremented before use, which makes the first
                    // child index 0; the size < 3 check keeps indexes within the three slots.
                    int size = -1;
                    if (dataSnapshot.getChildrenCount() > 0) {
                        tvNoFan.setVisibility(View.GONE);
                        for (DataSnapshot snap : dataSnapshot.getChildren()) {
                            size++;
                            // If a child's value is not a map, the cast fails and that child is
                            // skipped, but its index is still used up.
                            try {
                                Map<String, Object> data = (Map<String, Object>) snap.getValue();
                                if (size < 3) {
                                    listFan.get(size).setVisibility(View.VISIBLE);
                                    Object rs = data.get("avatar");
                                    if (rs != null) {
                                        String url = String.valueOf(rs);
                                        listFan.get(size).setImageUrl(url);
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    } else {
                        // With no donors, the empty-fans text is shown instead of the avatars.
                        tvNoFan.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }

            });
        } catch (Exception e) {
            // A failure anywhere in the block above is only logged; views set before the failure
            // keep their values.
            AppDebug.logError(e.getMessage());
        }
        flAvatar = (FrameLayout) findViewById(R.id.fl_avatar);
        flAvatar.setOnClickListener(this);

        try {
            // The follow button is hidden when the card shows the signed-in user's own profile. If
            // a uid is null, compareTo throws, and the exception is caught and printed.
            if (mRoomOwner != null && AppData.mUser != null && mRoomOwner.getUid().compareTo(AppData.mUser.getUid()) == 0) {
                btnFollow.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Writes both sides of the relation in one updateChildren call, so the follower and following
     * entries change together. The values are the maps built in the click handler, or null to
     * delete. Does nothing while followState is still null.
     */
    private void handleFollow(Object curUser, Object roomOwner) {
        if (followState != null) {
            Map<String, Object> childUpdates = new HashMap<>();
            childUpdates.put("/follower/" + mRoomOwner.getUid() + "/" + AppData.mUser.getUid(), curUser
            );
            childUpdates.put("/following/" + AppData.mUser.getUid() + "/" + mRoomOwner.getUid(), roomOwner);
            FirebaseUtil.getBaseRef().updateChildren(childUpdates);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_popup_profile_exit:
                finish();
                break;
            case R.id.btn_report:
                // Report reasons come from a string array. The chosen text is stored at <owner
                // uid>/<reporter uid> under the report node, so each reporter keeps one report per
                // user and a later choice overwrites the earlier one.
                final String[] reports = getResources().getStringArray(R.array.reports);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.report);
                builder.setItems(reports, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        // A toast tells whether the report was written; failures such as a
                        // missing signed-in user say it was not.
                        try {
                            FirebaseUtil.getReportRef().child(mRoomOwner.getUid())
                                    .child(AppData.mUser.getUid())
                                    .setValue(reports[item])
                                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                                        @Override
                                        public void onSuccess(Void aVoid) {
                                            ToastUtils.showShortToast(PopupProfileActivity.this, getString(R.string.report_success));
                                        }
                                    });
                        } catch (Exception e) {
                            ToastUtils.showShortToast(PopupProfileActivity.this, getString(R.string.err_save_failed));
                        }
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Only the two addValueEventListener registrations need removing, since single-value reads
        // detach after firing. The null checks cover an onCreate that finished early or threw
        // before registering.
        if (ownerFollowerRef != null && ownerFollowerListener != null)
            ownerFollowerRef.removeEventListener(ownerFollowerListener);
        if (currentFollowerRef != null && currentFollowerListener != null)
            currentFollowerRef.removeEventListener(currentFollowerListener);
        super.onDestroy();
    }
}
