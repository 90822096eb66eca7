/*
 * A host attaches this view-less fragment and calls uploadPost. A worker thread then compresses
 * and uploads the bitmap, fetches its download address and posts the result to the main thread.
 * callbacks points at the currently attached host, or is null between detach and reattach.
 */
package watch.stream.molive.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.FirebaseStorage;

import java.io.ByteArrayOutputStream;

import watch.stream.molive.AppDebug;

/**
 * A retained fragment without views that uploads an image to storage, so an upload survives the
 * screen being recreated. The host gets the image's download address, or null when the upload
 * failed.
 */
public class UploadImageTaskFragment extends Fragment {

    public interface TaskCallbacks {
        void onPostUploaded(String url);
    }

    private TaskCallbacks callbacks;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement TaskCallbacks, or attaching throws ClassCastException.
        callbacks = (TaskCallbacks) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained, so the same instance and its running upload outlive the activity's recreation.
        setRetainInstance(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    /**
     * Compresses the bitmap to JPEG and uploads it under storagePath, off the main thread.
     */
    public void uploadPost(final Bitmap bitmap, final String storagePath) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = null;
                try {
                    ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
                    StorageReference ref = FirebaseStorage.getInstance().getReference().child(storagePath);
                    // Tasks.await blocks this worker thread until the task ends and rethrows its
                    // failure, which the catch turns into a null result; it may not run on the
                    // main thread.
                    Tasks.await(ref.putBytes(jpeg.toByteArray()));
                    Uri download = Tasks.await(ref.getDownloadUrl());
                    url = download.toString();
                } catch (Exception e) {
                    AppDebug.logError(e.getMessage());
                }
                final String result = url;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked on the main thread, where onAttach and onDetach also run; a
                        // result arriving while no host is attached is not delivered.
                        if (callbacks != null) {
                            callbacks.onPostUploaded(result);
                        }
                    }
                });
            }
        }).start();
    }
}
