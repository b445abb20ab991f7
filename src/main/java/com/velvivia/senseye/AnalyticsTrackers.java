/*
 * Keeps one process-wide holder of analytics trackers, which must be set up with initialize before
 * getInstance is called; otherwise getInstance throws IllegalStateException. get builds a Tracker
 * for a Target on its first request and returns that same Tracker on every later call. The static
 * methods lock on the class and get locks on the instance, which guards the map.
 */
package com.velvivia.senseye;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the app's Google Analytics trackers, one per target, created on first use.
 */
public final class AnalyticsTrackers {

    public enum Target {
        APP
    }

    /**
     * No analytics property is configured in this build.
     */
    private static final String APP_TRACKING_ID = "";

    /**
     * Set once by initialize; a second initialize call keeps the first holder and ignores its
     * context.
     */
    private static AnalyticsTrackers instance;

    private final Context context;
    private final Map<Target, Tracker> trackers = new HashMap<Target, Tracker>();

    private AnalyticsTrackers(Context context) {
        // The application context is kept rather than the caller's, so the holder does not hold on
        // to an Activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized void initialize(Context context) {
        if (instance == null) {
            instance = new AnalyticsTrackers(context);
        }
    }

    public static synchronized AnalyticsTrackers getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Call initialize() before getInstance()");
        }
        return instance;
    }

    public synchronized Tracker get(Target target) {
        Tracker tracker = trackers.get(target);
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(context).newTracker(APP_TRACKING_ID);
            trackers.put(target, tracker);
        }
        return tracker;
    }
}
