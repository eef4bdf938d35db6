// Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceId.
package com.google.firebase.iid;

import java.io.IOException;
import java.util.UUID;

/** The push token of this install, made on first request and kept for the process. */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return token;
    }

    /** Drops the token; the next {@link #getToken()} makes a new one. */
    public synchronized void deleteInstanceId() throws IOException {
        token = null;
    }
}
