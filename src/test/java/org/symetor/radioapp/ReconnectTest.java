/*
 * Checks what a connectivity broadcast does while playing. Playback is started and a favourite is
 * added on the server. A CONNECTED Wi-Fi broadcast must then stop and restart playback, logged as
 * exactly one StopPlaying hit labelled NetworkLoss followed by one StartPlaying hit labelled
 * NetworkReconnect. Afterwards playback must be running and the favourites must be downloaded
 * again, including the new one.
 */
package org.symetor.radioapp;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.analytics.Tracker;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.symetor.radioapp.components.Utils;
import org.symetor.radioapp.service.MusicService;
import org.obteren.radioappcore.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ReconnectTest extends AppRun {

    @Test
    public void reconnectRestartsPlaybackAndReloadsFavorites() {
        PlayerActivity player = startPlayer();
        // The favourite is added after the player has started; the final check expects it in the
        // downloaded list.
        FavoritesTest.api("favorites?action=add&songId=101&udid=" + Utils.getDeviceID(app));
        player.getFragmentManager().findFragmentByTag(PlayerActivity.PLAYER_FRAGMENT_TAG).getView()
                .findViewById(R.id.btn_playstop).performClick();
        runServices();
        waitUntil(() -> sound > 0);
        // Cleared here so only hits caused by the broadcast are counted.
        Tracker.HITS.clear();
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
        runServices();
        ArrayList<String> playing = new ArrayList<>();
        for (Map<String, String> hit : Tracker.HITS) {
            // Only categories ending in "Playing" are kept, with their labels, so the order of
            // stop and start can be compared exactly.
            if (String.valueOf(hit.get("category")).endsWith("Playing")) {
                playing.add(hit.get("category") + " " + hit.get("label"));
            }
        }
        assertEquals(Arrays.asList("StopPlaying NetworkLoss", "StartPlaying NetworkReconnect"), playing);
        assertTrue(MusicService.isPlaying());
        waitUntil(() -> PlayerActivity.myFavoritesDownloaded);
        assertEquals("MORNING LIGHT", PlayerActivity.myFavorites.get(0).getTitle());
    }
}
