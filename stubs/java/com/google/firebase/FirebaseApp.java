package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for Firebase's FirebaseApp (firebase-auth is not served): the one default app that
 * FirebaseAuth is taken from. Whether this build is set up for Firebase is the app's own check
 * (GueUtils.checkFirebaseValid), done before this is called.
 */
public class FirebaseApp {
    private static final FirebaseApp DEFAULT = new FirebaseApp();

    public static FirebaseApp initializeApp(Context context) {
        // Never null here; the library's returns null when no options are configured.
        return DEFAULT;
    }
}
