/*
 * Stand-in for a Firebase Storage location (not served); see FirebaseStorage.
 */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String childPath) {
        return new StorageReference(storage, (path + "/" + childPath).replaceAll("/+", "/"));
    }

    private File file() {
        return new File(storage.root, path);
    }

    /**
     * Writes at once and gives a finished Task<Void>, unlike Firebase, whose putBytes returns an
     * UploadTask that uploads in the background.
     */
    public Task<Void> putBytes(byte[] bytes) {
        File file = file();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
            return Tasks.forResult(null);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Uri> getDownloadUrl() {
        File file = file();
        return file.isFile() ? Tasks.forResult(Uri.fromFile(file))
                : Tasks.<Uri>forException(new IOException("No object at " + path));
    }
}
