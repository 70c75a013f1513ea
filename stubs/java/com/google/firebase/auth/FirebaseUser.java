package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.util.UUID;

/**
 * Stand-in for Firebase's FirebaseUser (firebase-auth is not served): the signed-in user and its
 * phone number. A phone credential is checked as in FirebaseAuth.signInWithCredential.
 */
public class FirebaseUser {
    private final FirebaseAuth auth;
    private String phoneNumber;

    FirebaseUser(FirebaseAuth auth, String phoneNumber) {
        this.auth = auth;
        this.phoneNumber = phoneNumber;
    }

    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        // A new random UUID on every call, whatever forceRefresh is; the library returns a cached
        // JWT.
        return Tasks.forResult(new GetTokenResult(UUID.randomUUID().toString()));
    }

    public Task<Void> delete() {
        if (auth.currentUser == this) {
            auth.currentUser = null;
        }
        return Tasks.forResult(null);
    }

    // every user here signed in with a phone number, so linking another one is refused and
    // updatePhoneNumber replaces it
    public Task<AuthResult> linkWithCredential(PhoneAuthCredential credential) {
        return Tasks.forException(new FirebaseException("User has already been linked to the given provider."));
    }

    public Task<Void> updatePhoneNumber(PhoneAuthCredential credential) {
        String nomor = PhoneAuthProvider.nomorJikaCocok(credential);
        if (nomor == null) {
            return Tasks.forException(FirebaseAuth.kodeSalah());
        }
        phoneNumber = nomor;
        return Tasks.forResult(null);
    }
}
