// Stand-in for the Facebook SDK's com.facebook.AccessTokenTracker.
package com.facebook;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Told of every change of the current {@link AccessToken} from construction until
 * {@link #stopTracking()}.
 */
public abstract class AccessTokenTracker {

    static final List<AccessTokenTracker> TRACKERS = new CopyOnWriteArrayList<AccessTokenTracker>();

    public AccessTokenTracker() {
        TRACKERS.add(this);
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken,
            AccessToken currentAccessToken);

    public void stopTracking() {
        TRACKERS.remove(this);
    }
}
