package com.google.android.play.core.install.model;

/** Stand-in for Play Core's AppUpdateType (not served): the library's value. */
public final class AppUpdateType {
    public static final int FLEXIBLE = 0;
}
