// Stand-in for the Facebook SDK's com.facebook.Profile: the signed-in account's public profile.
package com.facebook;

import android.net.Uri;

/**
 * The profile of a signed-in account; the current one is kept here and its changes are told to
 * the live {@link ProfileTracker}s.
 */
public class Profile {

    private static Profile current;

    private final String id;
    private final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * The picture address: system property "facebook.pictureUrl" (default http://localhost/picture)
     * with the id, width and height as query parameters.
     */
    public Uri getProfilePictureUri(int width, int height) {
        return Uri.parse(System.getProperty("facebook.pictureUrl", "http://localhost/picture"))
                .buildUpon()
                .appendQueryParameter("id", id)
                .appendQueryParameter("width", String.valueOf(width))
                .appendQueryParameter("height", String.valueOf(height))
                .build();
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    /** Sets the current profile (null signs out) and tells the trackers. */
    public static void setCurrentProfile(Profile profile) {
        Profile old = current;
        current = profile;
        for (ProfileTracker tracker : ProfileTracker.TRACKERS) {
            tracker.onCurrentProfileChanged(old, profile);
        }
    }
}
