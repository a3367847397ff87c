// Stand-in for com.google.android.gms.analytics.Tracker (Play services analytics), which the package registry does
// not serve: each hit is kept in `sent` and written to the device log (tag "Analytics") instead of a server.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stored hits lack the &tid and other fields the real Tracker adds to each hit.
 */
public final class Tracker {

    private final String trackingId;

    public final List<Map<String, String>> sent = new CopyOnWriteArrayList<>();

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> params) {
        sent.add(new LinkedHashMap<>(params));
        Log.i("Analytics", trackingId + " " + params);
    }
}
