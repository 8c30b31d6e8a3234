/*
 * Stand-in for Firebase Crashlytics (com.google.firebase.crashlytics): the crash reporting service
 * cannot be reached from here. It accepts the app's calls and keeps what it was told; nothing is sent.
 */
package com.google.firebase.crashlytics;

import java.util.HashMap;
import java.util.Map;

public class FirebaseCrashlytics {
    private static FirebaseCrashlytics sInstance;

    private final Map<String, String> mCustomKeys = new HashMap<>();
    private String mUserId;
    private boolean mCollectionEnabled = true;

    public static synchronized FirebaseCrashlytics getInstance() {
        if (sInstance == null) sInstance = new FirebaseCrashlytics();
        return sInstance;
    }

    public synchronized void setUserId(String userId) {
        mUserId = userId;
    }

    public synchronized void setCrashlyticsCollectionEnabled(boolean enabled) {
        mCollectionEnabled = enabled;
    }

    public synchronized void setCustomKey(String key, String value) {
        mCustomKeys.put(key, value);
    }
}
