/*
 * Tests the profile screen and the screens around it, each launched directly. It covers profile
 * display and offline behaviour, menu navigation, field editing through alert dialogs, and the
 * avatar flow from camera or gallery through crop and upload. It also covers the exchange price
 * lists and the room owner's popup with follow, unfollow and report. Results from started
 * activities are simulated by taking the request from the shadow and calling receiveResult.
 * Pictures are written as real PNG files, so the crop step sees a file that is not empty.
 */
package watch.stream.molive.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.soundcloud.android.crop.Crop;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import watch.stream.molive.AppData;
import watch.stream.molive.MoliveTestCase;
import watch.stream.molive.R;

public class ProfileTest extends MoliveTestCase {

    private static String text(Activity screen, int id) {
        // Returns a TextView's current text; an id that is missing or not a TextView throws.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String image(Activity screen, int id) {
        // Returns the string form of the DraweeView's controller; the tests only check that it
        // contains an image path, never that it is equal to one.
        return String.valueOf(((com.facebook.drawee.view.DraweeView<?>) screen.findViewById(id)).getController());
    }

    private static ProfileActivity profile() {
        // Opens the profile of u1 and drains the looper, so the database reads have arrived before
        // any assertion.
        ProfileActivity profile = launch(ProfileActivity.class, intent(ProfileActivity.class).putExtra("user_id", "u1")).get();
        idle();
        return profile;
    }

    @Test
    public void theProfileShowsTheSignedInUserTopDonorsInOrderAndFollowCounts() {
        // Signing in as u1 makes the shown profile the user's own.
        FirebaseAuth.getInstance().signIn("u1");
        ProfileActivity profile = profile();
        assertEquals("Linh", text(profile, R.id.tv_name));
        // Index 2 of getCompoundDrawables is the right-hand drawable (left, top, right, bottom),
        // which must be set on the name.
        assertNotNull(((TextView) profile.findViewById(R.id.tv_name)).getCompoundDrawables()[2]);
        assertEquals("Ho Chi Minh City", text(profile, R.id.tv_location));
        assertEquals("20", text(profile, R.id.tv_diamonds));
        // Top donors appear in rank order u3, u2, u4, and because donors exist the no-fan label is
        // gone.
        assertTrue(image(profile, R.id.iv_avatar_top_1).contains("avatars/u3.png"));
        assertTrue(image(profile, R.id.iv_avatar_top_2).contains("avatars/u2.png"));
        assertTrue(image(profile, R.id.iv_avatar_top_3).contains("avatars/u4.png"));
        assertEquals(View.GONE, profile.findViewById(R.id.tv_no_fan).getVisibility());
        assertEquals("1", text(profile, R.id.tv_follower));
        assertEquals("0", text(profile, R.id.tv_following));
    }

    @Test
    public void anOfflineProfileSaysSo() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a network the profile shows the unavailable toast and leaves the name empty.
        shadowOf(cm).setActiveNetworkInfo(null);
        ProfileActivity profile = profile();
        assertEquals(profile.getString(R.string.network_unavailable), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(profile, R.id.tv_name));
    }

    @Test
    public void profileMenusOpenTheirScreensAndLogOutReturnsToHome() {
        ProfileActivity profile = profile();
        profile.findViewById(R.id.menu_edit_profile).performClick();
        assertEquals(EditActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        profile.findViewById(R.id.menu_diamonds).performClick();
        assertEquals(ExchangeDiamondActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        profile.findViewById(R.id.fl_avatar).performClick();
        assertEquals(EditAvatarActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        profile.findViewById(R.id.menu_income).performClick();
        assertEquals(profile.getString(R.string.update_soon), ShadowToast.getTextOfLatestToast());
        profile.findViewById(R.id.menu_log_out).performClick();
        // Log-out here finishes with RESULT_OK, which HomeTest delivers back to home to sign out.
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
        assertTrue(profile.isFinishing());
    }

    private static void edit(EditActivity screen, int row, String input) {
        // Clicks the row, types into the dialog's view (an EditText), confirms, then idles so the
        // save callback and its toast have run.
        screen.findViewById(row).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(input);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void editingSavesEachFieldAndRefusesBlankOrNonNumericInput() {
        EditActivity screen = launch(EditActivity.class, intent(EditActivity.class)).get();
        idle();
        assertEquals("An ", text(screen, R.id.tv_username));
        assertEquals("Male", text(screen, R.id.tv_gender));
        edit(screen, R.id.menu_user_name, "Anh");
        assertEquals("Anh", value("users/u3/nickname"));
        assertEquals(screen.getString(R.string.succ_save_profile), ShadowToast.getTextOfLatestToast());
        // Gender is entered as a number: 2 is stored as 2L, because the database returns whole
        // numbers as Long, and is shown as Female.
        edit(screen, R.id.menu_gender, "2");
        assertEquals(2L, value("users/u3/sex"));
        assertEquals("Female", text(screen, R.id.tv_gender));
        edit(screen, R.id.menu_place, "Can Tho");
        assertEquals("Can Tho", text(screen, R.id.tv_place));
        // A blank place is refused with a toast and the stored place keeps the last saved value.
        edit(screen, R.id.menu_place, "   ");
        assertEquals("Place can't be empty", ShadowToast.getTextOfLatestToast());
        assertEquals("Can Tho", value("users/u3/place"));
        // Non-numeric gender input leaves the stored 2 unchanged and shows the save-failed toast.
        edit(screen, R.id.menu_gender, "x");
        assertEquals(2L, value("users/u3/sex"));
        assertEquals(screen.getString(R.string.err_save_failed), ShadowToast.getTextOfLatestToast());
    }

    private static void picture(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A real 64x64 PNG, so the file is not empty and can be decoded where the crop and
            // upload read it.
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The crop the screen started returns, and the upload makes the picture the avatar. */
    private static void croppedBecomesTheAvatar(EditAvatarActivity screen) throws Exception {
        // The crop request's data must point at a file that is not empty, which shows the picture
        // reached the crop step.
        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Crop.REQUEST_CROP, crop.requestCode);
        assertTrue(new File(crop.intent.getData().getPath()).length() > 0);
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        // The upload finishes asynchronously, so the test waits for the avatar to become a file:
        // URL, which ends in the user's storage path users/u3/info/avatar.
        await(() -> value("users/u3/avatar").toString().startsWith("file:"));
        assertTrue(value("users/u3/avatar").toString().endsWith("/users/u3/info/avatar"));
        assertEquals(screen.getString(R.string.succ_save_profile), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    /** Opens the camera from the screen: the chooser's request and the file the camera writes. */
    private static ShadowActivity.IntentForResult camera(EditAvatarActivity screen, File[] output) {
        // The camera is reached through a chooser. The capture intent is the chooser's
        // EXTRA_INTENT and carries the output file as EXTRA_OUTPUT.
        screen.findViewById(R.id.tv_camera).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        Intent camera = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The output file goes back through the one-element array, next to the returned request.
        output[0] = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        return chooser;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPictureFromTheCameraIsCroppedUploadedAndBecomesTheAvatarAfterARecreation() throws Exception {
        ActivityController<EditAvatarActivity> controller = launch(EditAvatarActivity.class, intent(EditAvatarActivity.class));
        File[] output = new File[1];
        ShadowActivity.IntentForResult chooser = camera(controller.get(), output);
        // Returning OK before anything was written to the output file is reported as a camera
        // error and starts no crop.
        shadowOf(controller.get()).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent());
        assertEquals(controller.get().getString(R.string.error_take_picture_camera), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(controller.get()).getNextStartedActivityForResult());

        chooser = camera(controller.get(), output);
        // Recreating between opening the camera and getting its result checks that the new
        // instance still knows the output file.
        controller.recreate();
        // The picture is written only now, after the recreation, as a camera would write it while
        // the screen is away.
        picture(output[0]);
        shadowOf(controller.get()).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent());
        croppedBecomesTheAvatar(controller.get());

        controller = launch(EditAvatarActivity.class, intent(EditAvatarActivity.class));
        controller.recreate();
        // A freshly recreated screen that receives an upload URL writes it straight to the user's
        // avatar.
        controller.get().onPostUploaded("file:///avatars/u3.jpg");
        idle();
        assertEquals("file:///avatars/u3.jpg", value("users/u3/avatar"));
    }

    @Test
    public void withoutATempFileTheCameraIsNotOpened() throws Exception {
        File temp = new File(android.os.Environment.getExternalStorageDirectory(), "Temp");
        temp.delete();
        // A plain file placed at the Temp path leaves the screen without the temp file the camera
        // needs, so the click below starts nothing.
        assertTrue(temp.createNewFile());
        EditAvatarActivity screen = launch(EditAvatarActivity.class, intent(EditAvatarActivity.class)).get();
        screen.findViewById(R.id.tv_camera).performClick();
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
        assertEquals(screen.getString(R.string.error_take_picture_camera), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPickedPictureIsCroppedUploadedAndBecomesTheAvatarAndACancelledOrUnreadablePickChangesNothing() throws Exception {
        EditAvatarActivity screen = launch(EditAvatarActivity.class, intent(EditAvatarActivity.class)).get();
        screen.findViewById(R.id.tv_select).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // A cancelled pick starts no crop and leaves the seeded avatar in place.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
        assertEquals("https://img.molive.example/avatars/u3.png", value("users/u3/avatar"));
        File missing = new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing.png");
        // A URI to a file that does not exist is ignored as well, with no crop request.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(missing)));
        assertNull(shadowOf(screen).getNextStartedActivityForResult());

        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        picture(picked);
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        croppedBecomesTheAvatar(screen);
        // A null upload URL is reported with the upload error toast.
        screen.onPostUploaded(null);
        assertEquals(screen.getString(R.string.err_upload_image), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theExchangeListsShowTheirRates() {
        Activity candy = launch(ExchangeCandyActivity.class, intent(ExchangeCandyActivity.class)).get();
        ListView rates = (ListView) candy.findViewById(R.id.lv_exchange);
        // The candy list has four rates; row 0 shows 12 diamonds, and clicking it toasts which
        // item was selected.
        assertEquals(4, rates.getAdapter().getCount());
        assertEquals("12 diamonds", ((TextView) rates.getAdapter().getView(0, null, rates).findViewById(R.id.tv_diamonds_num)).getText().toString());
        rates.performItemClick(null, 0, 0);
        assertEquals("Alex Carter is selected!", ShadowToast.getTextOfLatestToast());

        Activity diamonds = launch(ExchangeDiamondActivity.class, intent(ExchangeDiamondActivity.class)).get();
        ListView packages = (ListView) diamonds.findViewById(R.id.lv_exchange);
        // Row 1 of the diamond packages pairs 300 diamonds with its price.
        View row = packages.getAdapter().getView(1, null, packages);
        assertEquals("300 diamonds", ((TextView) row.findViewById(R.id.tv_diamonds_num)).getText().toString());
        assertEquals("$4.99", ((TextView) row.findViewById(R.id.tv_price)).getText().toString());
    }

    private static void report(PopupProfileActivity popup, int reason) {
        popup.findViewById(R.id.btn_report).performClick();
        // The report dialog comes from the support library, so it is fetched with getLatestDialog
        // rather than getLatestAlertDialog.
        android.support.v7.app.AlertDialog reasons = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The reason is chosen by its list index, then the looper is drained so the save has
        // finished.
        reasons.getListView().performItemClick(null, reason, reason);
        idle();
    }

    private PopupProfileActivity popup(String owner) {
        // Sets the current user record to u3 directly. The popup gets the owner's record and a
        // room viewer count of -12, which is shown as 12.
        AppData.mUser = user("u3");
        Intent it = intent(PopupProfileActivity.class).putExtra("user", user(owner)).putExtra("room_viewer", -12L);
        PopupProfileActivity popup = launch(PopupProfileActivity.class, it).get();
        idle();
        return popup;
    }

    @Test
    public void theOwnerPopupFollowsAndUnfollowsAfterConfirming() {
        PopupProfileActivity popup = popup("u1");
        assertEquals("12", text(popup, R.id.tv_viewer));
        assertEquals("120", text(popup, R.id.tv_like));
        assertTrue(image(popup, R.id.iv_avatar_top_1).contains("avatars/u3.png"));
        assertEquals("Follow", text(popup, R.id.btn_follow));
        popup.findViewById(R.id.btn_follow).performClick();
        idle();
        // Following writes both sides, follower/u1/u3 and following/u3/u1, each holding the other
        // user's name, and the follower count goes from 1 to 2.
        assertEquals("An", ((Map<?, ?>) value("follower/u1/u3")).get("full_name"));
        assertEquals("Linh", ((Map<?, ?>) value("following/u3/u1")).get("full_name"));
        assertEquals("Followed", text(popup, R.id.btn_follow));
        assertEquals("2", text(popup, R.id.tv_follower));
        popup.findViewById(R.id.btn_follow).performClick();
        // Clicking while already following asks for confirmation before removing anything.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Unfollow Linh?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(value("follower/u1/u3"));
        // following/u3 reads null because u1 was its only child.
        assertNull(value("following/u3"));
        assertEquals("Follow", text(popup, R.id.btn_follow));
    }

    @Test
    public void theOwnerPopupReportsOrSaysItCouldNotAndHidesFollowOnOnesOwnProfile() {
        PopupProfileActivity popup = popup("u1");
        report(popup, 2);
        // Reason index 2 is stored as its label under report/owner/reporter.
        assertEquals("Harassment", value("report/u1/u3"));
        assertEquals(popup.getString(R.string.report_success), ShadowToast.getTextOfLatestToast());
        // With no user record the report cannot be saved, and the failure toast shows instead.
        AppData.mUser = null;
        report(popup, 1);
        assertEquals(popup.getString(R.string.err_save_failed), ShadowToast.getTextOfLatestToast());
        // On one's own profile the follow button is hidden.
        assertEquals(View.GONE, popup("u3").findViewById(R.id.btn_follow).getVisibility());
    }
}
