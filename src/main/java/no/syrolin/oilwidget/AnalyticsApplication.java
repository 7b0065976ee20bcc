/*
 * Application subclass that lazily creates one FirebaseAnalytics instance for the whole app and
 * hands it out. Callers reach it through the synchronized getter or through the static helper, and
 * trackEvent logs a view-item event with a caller-built bundle.
 */
package no.syrolin.oilwidget;

import android.app.Application;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsApplication extends Application {

    private FirebaseAnalytics mTracker;

    /**
     * Gets the default {@link FirebaseAnalytics} instance for this {@link Application}.
     * @return tracker
     */
    synchronized public FirebaseAnalytics getDefaultTracker() {
        if (mTracker == null) {
            mTracker = FirebaseAnalytics.getInstance(this);
        }
        return mTracker;
    }

    /**
     * The cast throws ClassCastException unless the app's Application object is this class.
     */
    public static FirebaseAnalytics getTracker(Application aplication){
        AnalyticsApplication application = (AnalyticsApplication) aplication;
        return application.getDefaultTracker();
    }

    public void trackEvent(Bundle bundle) {
        getDefaultTracker().logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
    }

}
