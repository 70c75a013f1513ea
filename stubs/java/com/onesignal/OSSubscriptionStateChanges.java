package com.onesignal;

/** Stand-in for OneSignal's subscription change (see OneSignal); the app reads nothing from it. */
public class OSSubscriptionStateChanges {
}
