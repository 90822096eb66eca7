/*
 * Stand-in for the Firebase Authentication user (a sign-in service: not rebuilt).
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public Task<GetTokenResult> getToken(boolean forceRefresh) {
        // forceRefresh is ignored here; every call issues a new token.
        return Tasks.forResult(new GetTokenResult(FirebaseAuth.issueToken(uid)));
    }
}
