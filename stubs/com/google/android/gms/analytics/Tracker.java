// Stand-in for Google Analytics' com.google.android.gms.analytics.Tracker.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends hits: each is logged and kept in {@link #HITS} with the tracking id ("tid") and the
 * current screen name ("screen") added.
 */
public class Tracker {

    static final String TAG = "GoogleAnalytics";

    /** Every hit sent by any tracker, oldest first. */
    public static final List<Map<String, String>> HITS =
            Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private final String trackingId;
    private volatile String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(params);
        hit.put("tid", trackingId);
        hit.put("screen", screenName);
        Log.i(TAG, "hit " + hit);
        HITS.add(hit);
    }
}
