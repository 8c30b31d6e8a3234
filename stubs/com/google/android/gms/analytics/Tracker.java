/*
 * Stand-in for Google Analytics for Android (com.google.android.gms.analytics); see GoogleAnalytics.
 * A tracker for one property id; it records its settings and sends nothing.
 */
package com.google.android.gms.analytics;

public class Tracker {
    private final String mTrackingId;
    private boolean mAutoActivityTracking;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void enableAutoActivityTracking(boolean enabled) {
        mAutoActivityTracking = enabled;
    }
}
