/*
 * Callbacks from the SMS code flow: code sent, then verification finished.
 */
package co.gartevel.AUTH;

public interface onVerifyFirebaseStateChange {
    void onVerifyCompleted(boolean success, String codeValid);
    void onPhoneCodeSent();
}
