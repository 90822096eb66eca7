/*
 * Shows the signed-in user's profile fields and lets the user edit the nickname, gender and place.
 * onCreate wires the rows to onClick, then attaches a Firebase listener on the user's node. That
 * listener loads the record into the shared user field and fills the labels. onClick needs that
 * field, so the rows do nothing until the first snapshot arrives. A row click opens
 * EditProfilePopup through showEditDialog, and its onOK writes the one changed field back to the
 * same node, which fires the listener again and refreshes the labels; onDestroy detaches the
 * listener and closes any open popup.
 */
package watch.stream.molive.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

import watch.stream.molive.Model.UserModel;
import watch.stream.molive.R;
import watch.stream.molive.utils.FirebaseUtil;
import watch.stream.molive.utils.ToastUtils;
import watch.stream.molive.utils.Utils;
import watch.stream.molive.widget.EditProfilePopup;

public class EditActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private EditProfilePopup editProfilePopup;

    private FrameLayout flUsername;
    private FrameLayout flGender;
    private FrameLayout flPlace;
    private FrameLayout flFacebook;
    private FrameLayout flGoogle;
    private FrameLayout flTwitter;

    private TextView tvUsername, tvGender, tvPlace, tvFacebook, tvGoofle, tvTwitter;

    private FirebaseUser mFirebaseUser;
    private FirebaseAuth mFirebaseAuth;

    /**
     * Kept with mUserRef so onDestroy can detach exactly this listener.
     */
    private ValueEventListener mUserListner;
    private DatabaseReference mUserRef;

    /**
     * Last profile loaded by the listener; null until the first non-empty snapshot, and both
     * onClick and onOK check it before use.
     */
    private UserModel user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        // Setup Top Bar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle(R.string.menu_edit_profile);

            toolbar.setNavigationIcon(R.drawable.ic_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }

        flUsername = (FrameLayout) findViewById(R.id.menu_user_name);
        flUsername.setOnClickListener(this);
        flGender = (FrameLayout) findViewById(R.id.menu_gender);
        flGender.setOnClickListener(this);
        flPlace = (FrameLayout) findViewById(R.id.menu_place);
        flPlace.setOnClickListener(this);

        flFacebook = (FrameLayout) findViewById(R.id.menu_facebook);
        flFacebook.setOnClickListener(this);
        flGoogle = (FrameLayout) findViewById(R.id.menu_google);
        flGoogle.setOnClickListener(this);
        flTwitter = (FrameLayout) findViewById(R.id.menu_twitter);
        flTwitter.setOnClickListener(this);

        tvUsername = (TextView) findViewById(R.id.tv_username);
        tvGender = (TextView) findViewById(R.id.tv_gender);
        tvPlace = (TextView) findViewById(R.id.tv_place);
        tvFacebook = (TextView) findViewById(R.id.tv_facebook);
        tvGoofle = (TextView) findViewById(R.id.tv_google);
        tvTwitter = (TextView) findViewById(R.id.tv_twitter);

        mFirebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        // With no signed-in user no listener is attached, user stays null, and every row click is
        // ignored.
        if (mFirebaseUser != null) {
            mUserRef = FirebaseUtil.getUsersRef().child(mFirebaseUser.getUid());
            // addValueEventListener reports the current value once and then again on every change,
            // so saves made from the popup reach the labels here without a reload.
            mUserListner = mUserRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    //Check user
                    if (dataSnapshot.getValue() != null) {
                        try {
                            // Any failure while mapping the snapshot or filling the labels is only
                            // printed; labels set before the failure keep their new text.
                            user = dataSnapshot.getValue(UserModel.class);
                            tvUsername.setText(user.getNickname() + " ");
                            tvPlace.setText(user.getPlace());
                            // Only sex values 1 and 2 index list_gender directly, so sex 2 shows
                            // list_gender[2]; any other value, such as 0 or 5, shows entry 0.
                            if (user.getSex() >= 1 && user.getSex() < 3) {
                                tvGender.setText(getResources().getStringArray(R.array.list_gender)[user.getSex()]);
                            } else{
                                tvGender.setText(getResources().getStringArray(R.array.list_gender)[0]);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        // A node with no value means there is no profile record; user keeps
                        // whatever it held before.
                        ToastUtils.showShortToast(EditActivity.this, "UserModel not exist");
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {}
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks on the link rows, and any click before a profile has loaded, fall through with no
        // action.
        int id = v.getId();
        if(user != null) {
            switch (id) {
                case R.id.menu_user_name:
                    // The type code tells the popup and onOK which field is edited: 111 nickname,
                    // 222 sex, 333 place. The current value seeds the popup.
                    showEditDialog(111, user.getNickname());
                    break;
                case R.id.menu_gender:
                    // The gender goes to the popup as its number in text, such as "2", and comes
                    // back as text that onOK parses.
                    showEditDialog(222, String.valueOf(user.getSex()));
                    break;
                case R.id.menu_place:
                    showEditDialog(333, user.getPlace());
                    break;
                default:break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Detaching stops onDataChange from updating the views of a destroyed screen.
        if (mUserRef != null) {
            mUserRef.removeEventListener(mUserListner);
        }
        // Dismissing here keeps the popup window from outliving the activity.
        if(editProfilePopup != null){
            editProfilePopup.dismiss();
        }
        super.onDestroy();
    }

    /**
     * show dialog
     */
    private void showEditDialog(final int type, String data) {
        // Each click builds a new popup and replaces this field, so onDestroy only dismisses the
        // latest one.
        editProfilePopup = new EditProfilePopup(this, type, data) {
            @Override
            public void onOK(final String data) {

                // Input that is blank after trimming, such as "   ", is rejected with a message
                // naming the field through EditProfilePopup.getTitle(type).
                if (data.trim().length() < 1) {
                    ToastUtils.showShortToast(
                            EditActivity.this,
                            EditActivity.this.getString(R.string.err_edit_invalid, EditProfilePopup.getTitle(type))
                    );
                } else if (EditActivity.this.user != null) {
                    // The uid comes from the loaded profile, not from the auth user.
                    String uid = EditActivity.this.user.getUid();
                    // updateChildren writes only the keys put in this map, so the other profile
                    // fields stay as they are. For type 333 and text "abc" the map is {place=abc}.
                    Map<String, Object> updateValues = new HashMap<>();
                    if (type == 111) {
                        updateValues.put("nickname", data);
                    }

                    // Gender is saved only when the text parses as an int. Otherwise nothing is
                    // written and the save is reported as failed.
                    if (type == 222 && Utils.tryParseInt(data)) {
                        updateValues.put("sex", Integer.parseInt(data));
                    } else if (type == 222) {
                        ToastUtils.showShortToast(EditActivity.this, EditActivity.this.getString(R.string.err_save_failed));
                        return;
                    }

                    if (type == 333) {
                        updateValues.put("place", data);
                    }

                    // The completion callback only reports the outcome; the labels change through
                    // the value listener.
                    FirebaseUtil.getUsersRef().child(uid).updateChildren(updateValues, new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(DatabaseError firebaseError, DatabaseReference databaseReference) {
                            if (firebaseError != null) {
                                ToastUtils.showShortToast(EditActivity.this, EditActivity.this.getString(R.string.err_save_failed));
                            } else {
                                ToastUtils.showShortToast(EditActivity.this, EditActivity.this.getString(R.string.succ_save_profile));
                            }
                        }
                    });
                }
            }
        };

        editProfilePopup.show();
    }
}
