/*
 * Stand-in for the Firebase Realtime Database transaction (not served); see Repo.transact.
 */
package com.google.firebase.database;

public class Transaction {

    public interface Handler {
        Result doTransaction(MutableData currentData);

        void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData);
    }

    public static class Result {
        private final boolean success;

        Result(boolean success) {
            this.success = success;
        }

        public boolean isSuccess() {
            return success;
        }
    }

    /**
     * Ignores data here, unlike Firebase, whose result carries it as the value to commit.
     */
    public static Result success(MutableData data) {
        return new Result(true);
    }
}
