package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Firebase's PhoneAuthProvider (firebase-auth is not served). It sends no SMS:
 * verifyPhoneNumber makes a 6-digit code for the number, writes it to the log (tag
 * "PhoneAuthProvider") and FirebaseAuth accepts only that code for the verification id it gives.
 * Callbacks arrive on the main thread, as the library's do.
 */
public class PhoneAuthProvider {
    /** verification id -> {number, code} */
    static final Map<String, String[]> terkirim = new HashMap<>();

    public static void verifyPhoneNumber(PhoneAuthOptions options) {
        final OnVerificationStateChangedCallbacks callbacks = options.callbacks;
        Handler main = new Handler(Looper.getMainLooper());
        if (options.phoneNumber == null || !options.phoneNumber.matches("\\+[1-9][0-9]{7,14}")) {
            main.post(() -> callbacks.onVerificationFailed(new FirebaseAuthException("ERROR_INVALID_PHONE_NUMBER",
                    "The format of the phone number provided is incorrect.")));
            return;
        }
        final String id = UUID.randomUUID().toString();
        String kode = String.format(Locale.ROOT, "%06d", new SecureRandom().nextInt(1000000));
        synchronized (terkirim) {
            // Entries never expire here; the library's verification sessions do.
            terkirim.put(id, new String[]{options.phoneNumber, kode});
        }
        Log.i("PhoneAuthProvider", "SMS to " + options.phoneNumber + ": code " + kode);
        // onVerificationCompleted is never called here; the library calls it on instant
        // verification or auto-retrieval.
        main.post(() -> callbacks.onCodeSent(id, new ForceResendingToken()));
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    /** The number of this credential when its code is the one sent for its id, else null. */
    static String nomorJikaCocok(PhoneAuthCredential credential) {
        synchronized (terkirim) {
            String[] kirim = terkirim.get(credential.verificationId);
            return kirim != null && kirim[1].equals(credential.getSmsCode()) ? kirim[0] : null;
        }
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }

    public static class ForceResendingToken {
    }
}
