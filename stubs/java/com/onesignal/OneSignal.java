package com.onesignal;

import android.content.Context;

import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the OneSignal push SDK (not served), with only the members the app calls. It keeps
 * the app id, tags and external user id it is given and the handlers it is handed; it receives and
 * delivers nothing by itself. {@link #simulateNotificationOpened} hands a notification to the
 * registered opened handler, as a tap on a push notification would.
 */
public class OneSignal {
    public interface OSNotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenedResult result);
    }

    private static String appId;
    private static String externalUserId;
    private static final Map<String, String> tags = new HashMap<>();
    private static OSNotificationOpenedHandler openedHandler;

    /**
     * Does nothing here, while OneSignal sets up its SDK with this context.
     */
    public static void initWithContext(Context context) {
    }

    public static void setAppId(String id) {
        appId = id;
    }

    public static void unsubscribeWhenNotificationsAreDisabled(boolean set) {
    }

    public static void setNotificationOpenedHandler(OSNotificationOpenedHandler handler) {
        openedHandler = handler;
    }

    public static void addSubscriptionObserver(OSSubscriptionObserver observer) {
    }

    /**
     * Tags are only kept in this map, while OneSignal sends them to its servers.
     */
    public static void sendTag(String key, String value) {
        tags.put(key, value);
    }

    public static void setExternalUserId(String id) {
        externalUserId = id;
    }

    public static String getAppId() {
        return appId;
    }

    public static String getExternalUserId() {
        return externalUserId;
    }

    public static Map<String, String> getTags() {
        return Collections.unmodifiableMap(tags);
    }

    /** A push notification with this additional data is opened: the registered handler gets it. */
    public static void simulateNotificationOpened(JSONObject additionalData) {
        if (openedHandler != null) {
            openedHandler.notificationOpened(new OSNotificationOpenedResult(new OSNotification(additionalData)));
        }
    }
}
