// Stand-in for com.google.android.gms.analytics.GoogleAnalytics (Play services analytics), which the package registry
// does not serve: hands out one Tracker per tracking id; hits stay on the device (see Tracker).
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Caches one Tracker per id, where Play services builds a new Tracker on every newTracker call.
 */
public final class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final Map<String, Tracker> trackers = new HashMap<>();

    private GoogleAnalytics() {
    }

    // One instance for the process; the context is not needed when nothing is sent off the device.
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public synchronized Tracker newTracker(String trackingId) {
        Tracker tracker = trackers.get(trackingId);
        if (tracker == null) {
            tracker = new Tracker(trackingId);
            trackers.put(trackingId, tracker);
        }
        return tracker;
    }
}
