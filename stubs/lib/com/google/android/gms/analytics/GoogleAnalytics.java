// Stand-in for Google Analytics v4 (com.google.android.gms:play-services-analytics), whose -impl
// is not served here. Trackers queue their hits; dispatchLocalHits writes the queued hits to
// logcat and empties the queue.
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GoogleAnalytics {

    private static final String TAG = "GoogleAnalytics";
    private static GoogleAnalytics instance;

    private final List<Map<String, String>> queue = new ArrayList<Map<String, String>>();

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId);
    }

    synchronized void enqueue(Map<String, String> hit) {
        queue.add(hit);
    }

    public synchronized void dispatchLocalHits() {
        for (Map<String, String> hit : queue) {
            Log.d(TAG, "hit " + hit);
        }
        queue.clear();
    }
}
