package com.onesignal;

/** Stand-in for OneSignal's subscription observer (see OneSignal); the stand-in never calls it. */
public interface OSSubscriptionObserver {
    void onOSSubscriptionChanged(OSSubscriptionStateChanges stateChanges);
}
