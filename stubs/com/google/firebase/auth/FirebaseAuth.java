/*
 * Stand-in for Firebase Authentication (a sign-in service: not rebuilt). It starts signed out;
 * only the start example or a test signs a user in. Each token it hands out names its user, so
 * the REST server stand-in can check it with verifyIdToken.
 */
package com.google.firebase.auth;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();
    private volatile FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    /** Stand-in only: signs in the user with this uid. */
    public void signIn(String uid) {
        currentUser = new FirebaseUser(uid);
    }

    /** Stand-in only: the uid a token was issued to, or null for a token it never gave. */
    public static String verifyIdToken(String token) {
        return token == null ? null : TOKENS.get(token);
    }

    static String issueToken(String uid) {
        // Tokens here are the uid, a dot and a random UUID, unlike the signed JWTs that Firebase
        // Authentication issues.
        String token = uid + "." + UUID.randomUUID();
        TOKENS.put(token, uid);
        return token;
    }
}
