/*
 * Lets the signed-in user replace the avatar with a photo from the camera or the gallery. onCreate
 * prepares a temp JPEG file, whose location mFileTemp and mCurrentPhotoPath share, and finds or
 * adds the UploadImageTaskFragment. Either source leaves the picture in that file.
 * onActivityResult then starts a crop that overwrites the file, and the cropped result is decoded
 * by setPic and handed to the fragment for upload. The fragment answers through onPostUploaded,
 * which stores the returned URL in the user's avatar field and closes the screen on success, while
 * a progress dialog covers the wait in between.
 */
package watch.stream.molive.activities;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import watch.stream.molive.AppData;
import watch.stream.molive.AppDebug;
import watch.stream.molive.R;
import watch.stream.molive.abs.AbstractActionBarActivity;
import watch.stream.molive.fragments.UploadImageTaskFragment;
import watch.stream.molive.utils.FirebaseUtil;
import watch.stream.molive.utils.ToastUtils;
import watch.stream.molive.utils.Utils;
import watch.stream.molive.widget.ImageDraweeView;

public class EditAvatarActivity extends AbstractActionBarActivity implements UploadImageTaskFragment.TaskCallbacks {

    /**
     * Created by the first showLoading call and reused after that.
     */
    private ProgressDialog mProgressDialog;

    public void showLoading(String msg) {
        // The message is set only when the dialog is created, so showLoading("A") followed by
        // showLoading("B") still shows "A".
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(msg);
            mProgressDialog.setIndeterminate(true);
        }
        mProgressDialog.show();
    }

    public void hideLoading() {

        // Does nothing when no dialog exists or when it is already closed.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Closing the dialog here keeps its window from outliving the activity.
        hideLoading();
    }

    private static final String JPEG_FILE_PREFIX = "IMG_";
    private static final String JPEG_FILE_SUFFIX = ".jpg";
    private String fileCameraName = "default" + JPEG_FILE_SUFFIX;
    /**
     * The camera writes into this temp file and the gallery copy goes here too; Crop reads it and
     * overwrites it.
     */
    private File mFileTemp;

    /**
     * Request codes that onActivityResult uses to tell a camera result from a gallery pick.
     */
    public static final int	START_GET_FROM_CAMERA	= 6767;
    public static final int	START_GET_FROM_GALLERY	= 5757;

    /**
     * Absolute path of mFileTemp; setPic and galleryAddPic read the picture from here.
     */
    private String mCurrentPhotoPath;
    private static final String STATE_PHOTO_PATH = "photo_path";

    /**
     * onPostUploaded reads this to pick the user node, and it is refreshed just before each upload
     * starts.
     */
    private FirebaseUser mFirebaseUser;

    /**
     * The upload fragment is added under this tag, so a recreated activity finds the same instance
     * instead of adding a second one.
     */
    public static final String TAG_TASK_FRAGMENT = "newPostUploadTaskFragment";

    private UploadImageTaskFragment mTaskFragment;

    private Button			btnCamera;
    private Button			btnSelect;

    private FrameLayout flAvatar;
    private TextView tvName;
    private Toolbar toolbar;
    private ImageDraweeView ivAvatar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_avatar);

        // Setup Top Bar
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        hideLoading();

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.ic_back);
            toolbar.setTitle(R.string.account_edit_avatar);

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                }
            });
        }

        ivAvatar = (ImageDraweeView) findViewById(R.id.iv_avatar);
        // When AppData.mUser is set, its current avatar is shown until a new one is chosen.
        if(AppData.mUser != null) {
            ivAvatar.setImageURI(AppData.mUser.getAvatar());
        }

        File mediaStorageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }
        // If the temp file cannot be created, mFileTemp and mCurrentPhotoPath stay null. A
        // recreated screen keeps the file it gave the camera.
        if (savedInstanceState != null && savedInstanceState.getString(STATE_PHOTO_PATH) != null) {
            mCurrentPhotoPath = savedInstanceState.getString(STATE_PHOTO_PATH);
            mFileTemp = new File(mCurrentPhotoPath);
        } else {
            try {
                mFileTemp = setUpPhotoFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // An upload that outlives this screen reports to the recreated one, which stores it.
        mFirebaseUser = FirebaseAuth.getInstance().getCurrentUser();

        btnCamera = (Button) findViewById(R.id.tv_camera);
        btnSelect = (Button) findViewById(R.id.tv_select);

        // find the retained fragment on activity restarts
        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager has restored the fragment and this lookup returns
        // it; on a first start it returns null.
        mTaskFragment = (UploadImageTaskFragment) fm .findFragmentByTag(TAG_TASK_FRAGMENT);

        // create the fragment the first time
        if (mTaskFragment == null) {
            // add the fragment
            mTaskFragment = new UploadImageTaskFragment();
            fm.beginTransaction().add(mTaskFragment, TAG_TASK_FRAGMENT).commit();
        }

        btnCamera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a temp file the camera has nowhere to write the picture.
                if (mFileTemp == null) {
                    ToastUtils.showShortToast(getBaseContext(), getString(R.string.error_take_picture_camera));
                    return;
                }
                Intent intent_cam = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                try {
                    // EXTRA_OUTPUT makes the camera app write the full-size photo into mFileTemp
                    // instead of returning it in the result.
                    intent_cam.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFileTemp));
                    intent_cam.putExtra("return-data", true);
                } catch (ActivityNotFoundException e) {
                }
                // The chooser lets the user pick which camera app handles the capture.
                startActivityForResult(Intent.createChooser(intent_cam, null), START_GET_FROM_CAMERA);
            }
        });

        btnSelect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent photoPickerIntent = new Intent(
                        Intent.ACTION_PICK);
                // The picker is limited to image content, and its Uri comes back in the result's
                // data.
                photoPickerIntent.setType("image/*");
                startActivityForResult(photoPickerIntent, START_GET_FROM_GALLERY);
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // If no temp file was ever created, the stored value is null and onCreate then tries to
        // create a new file.
        outState.putString(STATE_PHOTO_PATH, mCurrentPhotoPath);
    }

    @Override
    public void onBackPressed() {
        // Back uses the same slide animation as the toolbar arrow.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    public static void copyStream(InputStream input, OutputStream output)
            throws IOException {
        // Copies in 1024-byte chunks until read returns -1; for example, 2500 bytes are written as
        // 1024, 1024 and 452. Neither stream is closed here, because the caller owns both.
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result other than RESULT_OK, such as a cancelled camera, picker or crop, leaves
        // everything unchanged.
        switch (requestCode) {
            case START_GET_FROM_CAMERA:
                if (resultCode == RESULT_OK) {
                    // With EXTRA_OUTPUT the photo exists only as the file, so a missing or empty
                    // file means no picture was taken.
                    if (!mFileTemp.exists() || mFileTemp.length() == 0) {
                        ToastUtils.showShortToast(getBaseContext(), getString(R.string.error_take_picture_camera));
                    } else{
                        // Input and output are the same file, so the cropped image replaces the
                        // photo. Camera photos are cropped to a 320 by 245 aspect, while gallery
                        // images are cropped square at up to 320 by 320.
                        Crop.of(Uri.fromFile(mFileTemp), Uri.fromFile(mFileTemp)).withAspect(320, 245).withMaxSize(320, 245).start(this);
                    }
                }

                break;
            case START_GET_FROM_GALLERY:
                // The picked content is copied into mFileTemp so Crop works on a local file. If
                // the copy fails, it is logged and no crop starts.
                if (data != null) {
                    if (resultCode == RESULT_OK) {
                        // The try-with-resources block closes both streams even when the copy
                        // throws.
                        try (InputStream inputStream = getContentResolver().openInputStream(data.getData());
                             FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp)) {
                            copyStream(inputStream, fileOutputStream);
                        } catch (Exception e) {
                            AppDebug.logError("Error while creating temp file " + e.getMessage());
                            ToastUtils.showShortToast(getBaseContext(), getString(R.string.error_take_picture_camera));
                            break;
                        }

                        Crop.of(Uri.fromFile(mFileTemp), Uri.fromFile(mFileTemp)).asSquare().withMaxSize(320, 320).start(this);
                    }
                }

                break;
            case Crop.REQUEST_CROP:
                if (resultCode == RESULT_OK) {
                    // Crop wrote its output to mFileTemp, which is the file at mCurrentPhotoPath
                    // that both calls read.
                    galleryAddPic();
                    Bitmap bitmap = setPic();

                    // A null bitmap, returned when the file cannot be decoded, skips the upload.
                    if (bitmap != null) {
                        if (Utils.isNetworkAvailable(EditAvatarActivity.this)) {
                            // onPostUploaded uses mFirebaseUser to choose which user node to
                            // update.
                            mFirebaseUser = FirebaseAuth.getInstance().getCurrentUser();

                            // With no signed-in user nothing is uploaded and no loader appears.
                            if (mFirebaseUser != null) {
                                showLoading(getString(R.string.upload_image));

                                //Upload image to server
                                String bitmapPath = "/users/" + mFirebaseUser.getUid() + "/info/avatar";

                                // upload to firebase
                                mTaskFragment.uploadPost(bitmap, bitmapPath);
                            }
                        } else {
                            ToastUtils.showLongToast(EditAvatarActivity.this, getString(R.string.network_unavailable));
                        }
                    }
                }
                break;
        }
    }

    /**
     * update the image in the UI
     */
    private Bitmap setPic() {

        // Get the dimensions of the View
        int targetW = ivAvatar.getWidth();
        int targetH = ivAvatar.getHeight();

        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // With inJustDecodeBounds set, only the image size is read into outWidth and outHeight,
        // and no pixels are decoded.
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        // Determine how much to scale down the image
        int scaleFactor = 1;
        // When the view has not been laid out and both sizes are 0, the factor stays 1.
        if ((targetW > 0) || (targetH > 0)) {
            // Integer division takes the smaller ratio. A 320 by 245 photo in a 160 by 160 view
            // gives min(2, 1) = 1, so neither side is shrunk below the view.
            scaleFactor = Math.min(photoW/targetW, photoH/targetH);
        }

        // Decode the image file into a Bitmap sized to fill the view
        bmOptions.inJustDecodeBounds = false;
        // BitmapFactory treats a value of 1 or less as no subsampling, and larger values decode
        // about 1/inSampleSize of each side.
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;

        // decodeFile returns null when the file cannot be decoded, and that null is both shown and
        // returned.
        Bitmap bitmap = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
        ivAvatar.setImageBitmap(bitmap);
        return bitmap;
    }

    /**
     * add the picture to the gallery
     */
    private void galleryAddPic() {
        // The media scanner broadcast asks the system to index the file so that it appears in
        // gallery apps.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(mCurrentPhotoPath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        this.sendBroadcast(mediaScanIntent);
    }

    /**
     * Create a temp image file named after the current time
     */
    private File setUpPhotoFile() throws IOException {
        // Names follow IMG_<yyyyMMdd_HHmmss>_, then the random digits that createTempFile inserts,
        // then .jpg, so two files made in the same second still differ.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String fileNamePrefix = JPEG_FILE_PREFIX + timeStamp + "_";
        // Files go in a Temp folder at the root of external storage, which is created here when
        // missing.
        File storageDir = Environment.getExternalStorageDirectory();
        File dir = new File (storageDir.getAbsolutePath() + File.separator + "Temp" + File.separator);
        if(!dir.exists()){
            dir.mkdirs();
        }
        File mPhoto = File.createTempFile(
                JPEG_FILE_PREFIX + timeStamp + "_",  /* prefix */
                JPEG_FILE_SUFFIX,         /* suffix */
                dir      /* directory */
        );

        // Save a file: path for using again
        mCurrentPhotoPath = mPhoto.getAbsolutePath();
        return mPhoto;
    }

    @Override
    public void onPostUploaded(String url) {
        hideLoading();
        // A null URL is how the fragment reports a failed upload, and in that case the avatar
        // field is left unchanged.
        if(url == null) {
            ToastUtils.showShortToast(this, getString(R.string.err_upload_image));
        } else{

            if (mFirebaseUser != null) {
                Map<String, Object> updateValues = new HashMap<>();
                updateValues.put("avatar", url);

                // Only the avatar key is written; the other profile fields keep their values.
                FirebaseUtil.getUsersRef().child(mFirebaseUser.getUid()).updateChildren(updateValues, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError firebaseError, DatabaseReference databaseReference) {
                        if (firebaseError != null) {
                            ToastUtils.showShortToast(EditAvatarActivity.this, getString(R.string.err_save_failed));
                        } else {
                            ToastUtils.showShortToast(EditAvatarActivity.this, getString(R.string.succ_save_profile));
                            // The screen closes only after the URL is stored; on a write error it
                            // stays open so the user can try again.
                            finish();
                        }
                    }
                });
            }
        }
    }
}
