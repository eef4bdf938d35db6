package org.symetor.radioapp.components;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.symetor.radioapp.enums.UserBooleanPreferences;
import org.symetor.radioapp.enums.UserStringPreferences;

/**
 * The user's preferences, kept in the default SharedPreferences that the settings screen writes.
 */
public class PrefUtil {
    private SharedPreferences prefs;

    public PrefUtil(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * An unset FailedFirebaseRequest reads false; FirstStarted and pref_notification_allowed read
     * true, so a fresh install shows the welcome screen once and allows push messages.
     */
    public boolean getBooleanPreference(@UserBooleanPreferences String key) {
        return prefs.getBoolean(key, !UserBooleanPreferences.FailedFirebaseRequest.equals(key));
    }

    public void setBooleanPreference(@UserBooleanPreferences String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    /**
     * Null when the preference is unset.
     */
    public String getStringPreference(@UserStringPreferences String key) {
        return prefs.getString(key, null);
    }

    public void saveStringPreference(@UserStringPreferences String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void clearStringPreference(@UserStringPreferences String key) {
        prefs.edit().remove(key).apply();
    }
}
