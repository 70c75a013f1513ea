package com.google.android.play.core.appupdate;

/**
 * Stand-in for Play Core's AppUpdateOptions (not served): the options of an update flow. No flow
 * starts here (see AppUpdateManager), so the update type and asset-pack choice are not kept.
 */
public class AppUpdateOptions {
    public static Builder newBuilder(int appUpdateType) {
        return new Builder();
    }

    public static class Builder {
        public Builder setAllowAssetPackDeletion(boolean allow) {
            return this;
        }

        public AppUpdateOptions build() {
            return new AppUpdateOptions();
        }
    }
}
