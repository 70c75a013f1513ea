package com.onesignal;

import org.json.JSONObject;

/** Stand-in for OneSignal's notification (see OneSignal): only its additional data. */
public class OSNotification {
    private final JSONObject additionalData;

    public OSNotification(JSONObject additionalData) {
        this.additionalData = additionalData;
    }

    public JSONObject getAdditionalData() {
        return additionalData;
    }
}
