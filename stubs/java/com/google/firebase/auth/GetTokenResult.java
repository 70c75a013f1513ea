package com.google.firebase.auth;

/**
 * Stand-in for Firebase's GetTokenResult (firebase-auth is not served): the user's ID token.
 */
public class GetTokenResult {
    private final String token;

    GetTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
