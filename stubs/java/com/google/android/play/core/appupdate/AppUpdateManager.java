package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Play Core's AppUpdateManager (not served). There is no app store here: the update
 * info always says that no update is available, and no update flow can start. Only a test's own
 * call says otherwise: setUpdateTersedia announces an update, kabarkanStatus reports the install
 * states a store would report while it downloads (the registered listeners get them).
 */
public class AppUpdateManager {
    final Context context;
    private final List<InstallStateUpdatedListener> listeners = new ArrayList<>();
    private boolean updateTersedia;
    private int installStatus = InstallStatus.UNKNOWN;

    AppUpdateManager(Context context) {
        this.context = context;
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        return Tasks.forResult(new AppUpdateInfo(updateTersedia ? UpdateAvailability.UPDATE_AVAILABLE
                : UpdateAvailability.UPDATE_NOT_AVAILABLE, installStatus));
    }

    /**
     * There is no unregisterListener, unlike the library: a listener stays for this manager's
     * life.
     */
    public void registerListener(InstallStateUpdatedListener listener) {
        listeners.add(listener);
    }

    /** No store app shows the update flow here, so it does not start. */
    public boolean startUpdateFlowForResult(AppUpdateInfo info, Activity activity, AppUpdateOptions options, int requestCode) {
        return false;
    }

    /** Installs a downloaded update: the listeners hear INSTALLING. Without one there is nothing to do. */
    public void completeUpdate() {
        // This returns nothing, where the library's completeUpdate returns a Task.
        if (installStatus == InstallStatus.DOWNLOADED) {
            kabarkanStatus(InstallStatus.INSTALLING);
        }
    }

    /** For tests: the store has (or has no) update for this app. */
    public void setUpdateTersedia(boolean tersedia) {
        updateTersedia = tersedia;
    }

    /** For tests: the store reports this install state to the registered listeners. */
    public void kabarkanStatus(int status) {
        installStatus = status;
        for (InstallStateUpdatedListener listener : new ArrayList<>(listeners)) {
            listener.onStateUpdate(new InstallState(status));
        }
    }
}
