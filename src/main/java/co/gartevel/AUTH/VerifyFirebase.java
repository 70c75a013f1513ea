/*
 * Verifies a phone number through Firebase Authentication and reports the outcome to an
 * onVerifyFirebaseStateChange listener. The constructor sets up the auth instance only when the
 * GueUtils check passes. sendVerifikasiNomor then starts SMS verification, whose callbacks store
 * verifikasi_id. The code is either auto-detected or entered through isVerifed(code), which builds
 * a credential from that id. onPhoneAuthReceive signs in or links with the credential and sets the
 * shared isVerifed flag on success, so a verification id must arrive before an entered code can be
 * checked.
 */
package co.gartevel.AUTH;

import android.app.Activity;

import co.gartevel.GueUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthException;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;

import es.dmoral.toasty.Toasty;

import java.util.concurrent.TimeUnit;

public class VerifyFirebase {

    /**
     * Stays null when the GueUtils check fails or initializeApp returns null; checkValidity
     * reports this state, and sendVerifikasiNomor returns early on it.
     */
    private FirebaseAuth firebaseAuth = null;
    /**
     * Set only in onCodeSent; isVerifed(code) needs it to build a credential and shows an error
     * toast while it is still null.
     */
    public String verifikasi_id;
    PhoneAuthProvider.OnVerificationStateChangedCallbacks onVerificationStateChangedCallbacks;
    Activity activity;
    /**
     * Receives onPhoneCodeSent and onVerifyCompleted(success, smsCode); smsCode is non-null only
     * on the auto-detected completion path.
     */
    onVerifyFirebaseStateChange onVerifyFirebaseStateChange;
    /**
     * Set true after a successful sign-in, link or phone update and never reset here, so later
     * isVerifed(code) calls return true without checking the code.
     */
    public boolean isVerifed;

    public VerifyFirebase(Activity activity, onVerifyFirebaseStateChange onVerifyFirebaseStateChange) {
        this.onVerifyFirebaseStateChange =onVerifyFirebaseStateChange;
        this.activity = activity;
        if (GueUtils.checkFirebaseValid(activity)) {
            // The returned app is the one the auth instance is bound to; a null app leaves
            // firebaseAuth null.
            FirebaseApp app = FirebaseApp.initializeApp(activity);

            if (app != null) {
                FirebaseApp.initializeApp(activity);
                firebaseAuth = FirebaseAuth.getInstance(app);
            }
        }
    }

    /**
     * onPhoneAuthReceive uses firebaseAuth directly, so callers rely on this being true before
     * verification starts.
     */
    protected boolean checkValidity (){
        return firebaseAuth != null;
    }

    protected void sendVerifikasiNomor(String nomor) {
        // The callbacks are rebuilt on every call, and each set writes to the shared
        // verifikasi_id.
        onVerificationStateChangedCallbacks =
                new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    @Override
                    public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {

                        Toasty.success(activity, "Kode SMS masuk terdeteksi", Toasty.LENGTH_LONG).show();
                        // On auto-retrieval, the detected code is reported as success before the
                        // credential is used. onPhoneAuthReceive then sends a second
                        // onVerifyCompleted with the real outcome.
                        onVerifyFirebaseStateChange.onVerifyCompleted(true, phoneAuthCredential.getSmsCode());
                        onPhoneAuthReceive(phoneAuthCredential);
                    }

                    @Override
                    public void onVerificationFailed(FirebaseException e) {

                        // Closes the progress dialog and reports failure with no code; the toast
                        // appears only when the exception carries a message.
                        GueUtils.removeSimpleProgressDialog();
                        onVerifyFirebaseStateChange.onVerifyCompleted(false, null);

                        if(e.getMessage() != null){
                            Toasty.error(activity, "Failed : " + e.getMessage(), Toasty.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onCodeSent(String verificationId,
                                           PhoneAuthProvider.ForceResendingToken forceResendingToken) {
                        onVerifyFirebaseStateChange.onPhoneCodeSent();
                        // Kept for isVerifed(code); the resend token is not stored anywhere.
                        verifikasi_id = verificationId;
                        Toasty.info(activity, "Kode SMS telah dikirim", Toasty.LENGTH_LONG).show();
                    }
                };

        // The callbacks are already assigned, but without an auth instance no request is made and
        // none of them fires.
        if(firebaseAuth == null)
            return;

         // The 80-second timeout bounds how long the SMS code can be auto-retrieved; the callbacks
         // are those built above.
         PhoneAuthOptions options =
                PhoneAuthOptions.newBuilder(firebaseAuth)
                        .setPhoneNumber(nomor)       // Phone number to verify
                        .setTimeout(80L, TimeUnit.SECONDS) // Timeout and unit
                        .setActivity(activity)
                        .setCallbacks(onVerificationStateChangedCallbacks)
                        .build();
        PhoneAuthProvider.verifyPhoneNumber(options);

    }

    /**
     * Returns true only if an earlier attempt already succeeded. Otherwise it starts an
     * asynchronous check and returns false at once, with the result arriving later through
     * onVerifyCompleted. For example, a first call with "123456" returns false, and if sign-in
     * then succeeds, the next call returns true.
     */
    public boolean isVerifed(String code) {

        if(isVerifed)
            return true;

        if (verifikasi_id != null) {
            PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verifikasi_id, code);
            onPhoneAuthReceive(credential);
        }
        else{
            Toasty.error(activity, "Gagal mengirim SMS, silahkan coba restart aplikasi", Toasty.LENGTH_LONG).show();
        }

        return false;
    }


    /**
     * Shows a progress dialog, then branches on the current user: with none it signs in with the
     * credential, and with one it links the phone credential to that user.
     */
    private void onPhoneAuthReceive(PhoneAuthCredential credential) {

        GueUtils.showSimpleProgressDialog(activity, "", "Sedang melakukan verifikasi nomor hp", false);
        if(firebaseAuth.getCurrentUser() == null){
            firebaseAuth.signInWithCredential(credential)
                    .addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(Task<AuthResult> task) {
                            if (task.isSuccessful()) {

                                // Set before the listener is told, so an isVerifed(code) call made
                                // from onVerifyCompleted already returns true.
                                isVerifed = true;
                                // The refreshed token's value is never used; this listener only
                                // reads it, and a failed refresh is ignored.
                                task.getResult().getUser().getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                                    @Override
                                    public void onComplete(Task<GetTokenResult> task) {
                                        if (task.isSuccessful())
                                            task.getResult().getToken();
                                    }
                                });

                                onVerifyFirebaseStateChange.onVerifyCompleted(true, null);
                                // The temporary phone-auth user is only needed for verification
                                firebaseAuth.getCurrentUser().delete();
                            } else {
                                // Failed sign-in: the dialog is closed, a wrong-or-expired-code
                                // toast is shown and failure is reported.
                                GueUtils.removeSimpleProgressDialog();

                                Toasty.error(activity, "Kode SMS salah atau telah kaldaluarsa", Toasty.LENGTH_LONG).show();
                                onVerifyFirebaseStateChange.onVerifyCompleted(false, null);
                            }
                        }
                    });
        }
        else{
            // Linking keeps the signed-in account and adds the phone credential to it; failures
            // are mapped to specific toasts below.
            firebaseAuth.getCurrentUser().linkWithCredential(credential)
                    .addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(Task<AuthResult> task) {
                            if (task.isSuccessful()) {

                                isVerifed = true;
                                onVerifyFirebaseStateChange.onVerifyCompleted(true, null);

                            } else {
                                GueUtils.removeSimpleProgressDialog();

                                // "none" stays when the exception is not a FirebaseAuthException,
                                // so none of the three code comparisons match and the message
                                // check decides.
                                String errorCode = "none";
                                if (task.getException() instanceof FirebaseAuthException) {
                                    errorCode = ((FirebaseAuthException) task.getException()).getErrorCode();
                                }

                                if (errorCode.equals("ERROR_CREDENTIAL_ALREADY_IN_USE")) {
                                    Toasty.error(activity, "Nomor hp yang anda masukkan telah terhubung dengan akun pengguna yang lain, silahkan coba dengan nomor hp yang berbeda.", Toasty.LENGTH_LONG).show();
                                }
                                else if (errorCode.equals("ERROR_INVALID_VERIFICATION_CODE")) {
                                    Toasty.error(activity, "Kode SMS salah atau telah kadaluarsa", Toasty.LENGTH_LONG).show();
                                }
                                else if(errorCode.equals("TOO_MANY_ATTEMPTS_TRY_LATER")){
                                    Toasty.error(activity, "Terlalu banyak percobaan pengiriman SMS, silahkan coba lagi nanti", Toasty.LENGTH_LONG).show();
                                }
                                else if(task.getException() instanceof FirebaseException && task.getException().getMessage().equals("User has already been linked to the given provider.")){
                                    // Reached only after linkWithCredential failed because the
                                    // user already has a phone provider; the update's outcome is
                                    // the one reported: success also sets isVerifed, failure
                                    // follows two error toasts.
                                    firebaseAuth.getCurrentUser().updatePhoneNumber(credential).addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(Task<Void> task) {
                                            if(task.isSuccessful()){
                                                isVerifed = true;
                                                onVerifyFirebaseStateChange.onVerifyCompleted(true, null);
                                            }
                                            else{

                                                if(task.getException().getMessage() != null)
                                                    Toasty.error(activity, task.getException().getMessage(), Toasty.LENGTH_LONG).show();

                                                Toasty.error(activity, "Nomor ini kemungkinan sudah digunakan oleh akun yang lain, silahkan coba dengan nomor hp yang lain.", Toasty.LENGTH_LONG).show();
                                                onVerifyFirebaseStateChange.onVerifyCompleted(false, null);
                                            }
                                        }
                                    });
                                    // Returns so the shared failure report below is skipped; the
                                    // update's own callback reports instead.
                                    return;
                                }
                                else{
                                    // Unmapped failure: shows the raw exception message when
                                    // present, then falls through to the failure report.
                                    if(task.getException().getMessage() != null)
                                        Toasty.error(activity, task.getException().getMessage(), Toasty.LENGTH_LONG).show();
                                }
                                // Reached after each mapped error toast and after the generic
                                // branch, so failure is reported exactly once for those cases.
                                onVerifyFirebaseStateChange.onVerifyCompleted(false, null);
                            }
                        }
                    });
        }
    }



}
