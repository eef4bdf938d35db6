// Stand-in for the Facebook SDK's com.facebook.ProfileTracker.
package com.facebook;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Told of every change of the current {@link Profile} from construction until
 * {@link #stopTracking()}.
 */
public abstract class ProfileTracker {

    static final List<ProfileTracker> TRACKERS = new CopyOnWriteArrayList<ProfileTracker>();

    public ProfileTracker() {
        TRACKERS.add(this);
    }

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void stopTracking() {
        TRACKERS.remove(this);
    }
}
