/*
 * Stand-in for Firebase Storage (not served): keeps uploaded bytes in files under the system's
 * temporary folder, one per storage path, and hands back their file URL, which Fresco can load.
 */
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();
    final File root = new File(System.getProperty("java.io.tmpdir"), "molive-storage");

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }
}
