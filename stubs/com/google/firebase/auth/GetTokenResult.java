/*
 * Stand-in for the Firebase Authentication token result (a sign-in service: not rebuilt).
 */
package com.google.firebase.auth;

public class GetTokenResult {
    private final String token;

    GetTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
