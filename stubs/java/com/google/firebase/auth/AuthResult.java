package com.google.firebase.auth;

/**
 * Stand-in for Firebase's AuthResult (firebase-auth is not served): the user a sign-in or link gave.
 */
public class AuthResult {
    private final FirebaseUser user;

    AuthResult(FirebaseUser user) {
        this.user = user;
    }

    public FirebaseUser getUser() {
        return user;
    }
}
