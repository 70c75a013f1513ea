package com.google.android.play.core.appupdate;

import android.content.Context;

/**
 * Stand-in for Play Core's AppUpdateManagerFactory (not served): one AppUpdateManager per
 * application, as every create() reaches the same store service.
 */
public class AppUpdateManagerFactory {
    private static AppUpdateManager manager;

    public static synchronized AppUpdateManager create(Context context) {
        if (manager == null || manager.context != context.getApplicationContext()) {
            manager = new AppUpdateManager(context.getApplicationContext());
        }
        return manager;
    }
}
