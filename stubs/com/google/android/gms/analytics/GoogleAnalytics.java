// Stand-in for Google Analytics' com.google.android.gms.analytics.GoogleAnalytics.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/** Makes {@link Tracker}s and logs activity starts and stops. */
public class GoogleAnalytics {

    private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();

    public static GoogleAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    /**
     * Only logs in this stub, unlike the library, where the call feeds automatic activity
     * tracking.
     */
    public void reportActivityStart(Activity activity) {
        Log.d(Tracker.TAG, "activity start " + activity.getClass().getSimpleName());
    }

    public void reportActivityStop(Activity activity) {
        Log.d(Tracker.TAG, "activity stop " + activity.getClass().getSimpleName());
    }
}
