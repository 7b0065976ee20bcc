// Stand-in for Firebase Analytics, which no registry serves here.
// It keeps the events it is told and sends nothing.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAnalytics {

    public static class Event {
        public static final String VIEW_ITEM = "view_item";
    }

    private final List<Bundle> events = new ArrayList<>();
    private boolean collectionEnabled = true;

    /**
     * A new tracker each call; the app keeps one for the process in AnalyticsApplication.
     */
    public static FirebaseAnalytics getInstance(Context context) {
        return new FirebaseAnalytics();
    }

    public synchronized void logEvent(String name, Bundle params) {
        if (collectionEnabled) {
            events.add(params);
        }
    }

    public synchronized void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public synchronized boolean isAnalyticsCollectionEnabled() {
        return collectionEnabled;
    }

    /** The params of each kept event, in the order they were logged. */
    public synchronized List<Bundle> getLoggedEvents() {
        return new ArrayList<>(events);
    }
}
