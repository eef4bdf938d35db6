// Stand-in for the Gemius audience measurement SDK's com.gemius.sdk.MobilePlugin.
package com.gemius.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Started with the {@link #IDENTIFIER} extra: logs one hit (identifier and the server prefix kept
 * in the {@link #SHARED_PREFS_NAME} preferences) and stops.
 */
public class MobilePlugin extends Service {

    public static final String SHARED_PREFS_NAME = "MobilePlugin";
    public static final String SERVERPREFIX = "serverPrefix";
    public static final String IDENTIFIER = "identifier";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String prefix = getSharedPreferences(SHARED_PREFS_NAME, 0).getString(SERVERPREFIX, null);
        Log.i("Gemius", "hit identifier=" + (intent == null ? null : intent.getStringExtra(IDENTIFIER))
                + " serverPrefix=" + prefix);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
