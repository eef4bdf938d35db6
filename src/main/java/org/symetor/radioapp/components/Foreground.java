package org.symetor.radioapp.components;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tells whether any of the app's activities is resumed, counted from the activity lifecycle
 * callbacks that init registers.
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {
    private static Foreground instance = new Foreground();

    private volatile int resumed = 0;

    /**
     * Starts counting for the given application, from zero.
     */
    public static void init(Application application) {
        instance = new Foreground();
        application.registerActivityLifecycleCallbacks(instance);
    }

    public static Foreground get() {
        return instance;
    }

    public boolean isForeground() {
        return resumed > 0;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumed++;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (resumed > 0) {
            resumed--;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // only resume and pause change the state
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // only resume and pause change the state
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // only resume and pause change the state
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // only resume and pause change the state
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // only resume and pause change the state
    }
}
