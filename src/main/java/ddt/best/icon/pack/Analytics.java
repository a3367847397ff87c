/*
 * Keeps one lazily created analytics tracker per target behind a process-wide singleton, and
 * screens send their hits through getInstance().getTracker(APP). Both accessors are synchronized,
 * so concurrent first calls still build only one instance and one tracker per target.
 */
package ddt.best.icon.pack;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.EnumMap;

/**
 * One analytics tracker per target, made on first use.
 */
public final class Analytics {
    private static Analytics instance;
    private final EnumMap<TrackerTarget, Tracker> trackers = new EnumMap<>(TrackerTarget.class);

    public static synchronized Analytics getInstance() {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    public synchronized Tracker getTracker(TrackerTarget target) {
        Tracker tracker = trackers.get(target);
        if (tracker == null) {
            // Built from the app context, so ThemeApp must have run onCreate first. Every target
            // uses the same tracking id resource.
            tracker = GoogleAnalytics.getInstance(ThemeApp.getAppContext())
                    .newTracker(ThemeApp.getAppContext().getString(R.string.ga_tracking_id));
            trackers.put(target, tracker);
        }
        return tracker;
    }

    public enum TrackerTarget {
        APP
    }
}
