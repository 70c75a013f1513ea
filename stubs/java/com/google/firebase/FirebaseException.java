package com.google.firebase;

/**
 * Stand-in for Firebase's base exception (firebase-auth is not served).
 */
public class FirebaseException extends Exception {
    public FirebaseException(String message) {
        super(message);
    }
}
