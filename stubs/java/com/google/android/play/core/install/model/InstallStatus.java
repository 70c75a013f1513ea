package com.google.android.play.core.install.model;

/** Stand-in for Play Core's InstallStatus (not served): the library's values. */
public final class InstallStatus {
    public static final int UNKNOWN = 0;
    public static final int INSTALLING = 3;
    public static final int FAILED = 5;
    public static final int DOWNLOADED = 11;
}
