package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

/**
 * Stand-in for Firebase's FirebaseAuth (firebase-auth is not served): signs in with a phone
 * credential only when its code is the one PhoneAuthProvider made for that verification id;
 * otherwise the task fails with ERROR_INVALID_VERIFICATION_CODE, as the library's does.
 * Tasks come from the served play-services-tasks.
 */
public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    FirebaseUser currentUser;

    public static FirebaseAuth getInstance(FirebaseApp app) {
        // Any app gives the one instance; the library keeps one per FirebaseApp.
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        String nomor = PhoneAuthProvider.nomorJikaCocok(credential);
        if (nomor == null) {
            return Tasks.forException(kodeSalah());
        }
        currentUser = new FirebaseUser(this, nomor);
        return Tasks.forResult(new AuthResult(currentUser));
    }

    static FirebaseAuthException kodeSalah() {
        return new FirebaseAuthException("ERROR_INVALID_VERIFICATION_CODE",
                "The sms verification code used to create the phone auth credential is invalid.");
    }
}
