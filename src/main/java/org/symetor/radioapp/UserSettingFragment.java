package org.symetor.radioapp;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.List;

import org.symetor.radioapp.asynctask.FirebaseChangePermissionAsyncTask;
import org.symetor.radioapp.enums.UserBooleanPreferences;
import org.symetor.radioapp.model.StreamsResponse;
import org.obteren.radioappcore.R;

/**
 * The settings: push notifications on or off, and the sound quality, one of the main channel's
 * streams. Changes are acted on once they are stored.
 */
public class UserSettingFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String SOUND_QUALITY = "pref_sound_quelity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        StreamsResponse streamsResponse = ((PlayerActivity) getActivity()).streamsResponse;
        List<String> titles = streamsResponse.getMainChannel().getSettingStreamsTitles();
        CharSequence[] entries = titles.toArray(new CharSequence[titles.size()]);
        ListPreference soundQuality = (ListPreference) findPreference(SOUND_QUALITY);
        soundQuality.setEntries(entries);
        soundQuality.setEntryValues(entries);

        Tracker tracker = PlayerActivity.tracker;
        tracker.setScreenName("Settings");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The container shows the channel colour; the list's dark text needs the light panel.
        getView().setBackgroundResource(R.color.panel_color);
        // The small player was hidden under the player screen, so it is refreshed here.
        ((PlayerActivity) getActivity()).updateSmallPlayerUI();
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        PlayerActivity activity = (PlayerActivity) getActivity();
        if (activity == null) {
            return;
        }
        if (UserBooleanPreferences.NotificationAllowed.equals(key)) {
            new FirebaseChangePermissionAsyncTask(activity.getApplicationContext(), prefs.getBoolean(key, true)).execute();
        } else if (SOUND_QUALITY.equals(key)) {
            // Handed to the player as a channel change is.
            activity.streamsResponse.setMainStream(activity, prefs.getString(key, getString(R.string.default_sound_quility)));
            activity.restartPlaying("Change Sound Quality");
        }
    }
}
