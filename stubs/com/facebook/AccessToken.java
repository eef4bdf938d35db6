// Stand-in for the Facebook SDK's com.facebook.AccessToken: the signed-in account's token.
package com.facebook;

/**
 * The token of a signed-in account; the current one is kept here and its changes are told to
 * the live {@link AccessTokenTracker}s.
 */
public class AccessToken {

    private static AccessToken current;

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /** Sets the current token (null signs out) and tells the trackers. */
    public static void setCurrentAccessToken(AccessToken token) {
        AccessToken old = current;
        current = token;
        for (AccessTokenTracker tracker : AccessTokenTracker.TRACKERS) {
            tracker.onCurrentAccessTokenChanged(old, token);
        }
    }
}
