/*
 * Stand-in for the Firebase Realtime Database (not served): one in-memory JSON tree per process.
 * See Repo for how it stores values and raises events.
 */
package com.google.firebase.database;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    private final Repo repo = new Repo();

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    /** Stand-in only: drops the data and every listener, so a test or start begins from nothing. */
    public static synchronized void reset() {
        instance = null;
    }

    public DatabaseReference getReference() {
        return DatabaseReference.root(repo);
    }
}
