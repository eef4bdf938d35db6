/*
 * Opens the settings list from the navigation drawer and checks its first two items. The push
 * switch sends the token to the server only while signed in and removes it when switched off. The
 * sound quality choice starts MusicService on the chosen stream.
 */
package org.symetor.radioapp;

import android.app.AlertDialog;
import android.support.design.widget.NavigationView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.symetor.radioapp.model.StreamChannel;
import org.symetor.radioapp.service.FirebaseIDService;
import org.symetor.radioapp.service.MusicService;
import org.obteren.radioappcore.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppRun {

    private ListView settings(PlayerActivity player) {
        ((NavigationView) player.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        // The list is shown later than the menu action, hence the wait.
        waitUntil(() -> player.findViewById(android.R.id.list) != null);
        return (ListView) player.findViewById(android.R.id.list);
    }

    @Test
    public void pushTokenOnlyWhenSignedInOffRemovesOnRegisters() {
        PlayerActivity player = startPlayer();
        FirebaseIDService firebase = Robolectric.buildService(FirebaseIDService.class).create().get();
        firebase.onTokenRefresh();
        // Nobody is signed in yet, so the refresh registers nothing.
        assertTrue(server.tokens().isEmpty());
        player.loginButton.performClick();
        // Signing in sends the token, and the server then holds it with the value "1".
        waitUntil(() -> PlayerActivity.myFavoritesDownloaded && server.tokens().containsValue("1"));
        String token = server.tokens().keySet().iterator().next();
        ListView list = settings(player);
        list.performItemClick(null, 0, 0);
        waitUntil(() -> server.tokens().isEmpty());
        // The second click switches push on again.
        list.performItemClick(null, 0, 0);
        idle();
        // Firebase tells the app of the new token, as the system does.
        firebase.onTokenRefresh();
        // The refresh registers exactly one token, and not the old one.
        assertEquals(1, server.tokens().size());
        assertFalse(server.tokens().containsKey(token));
    }

    @Test
    public void otherSoundQualityPlaysItsStream() {
        PlayerActivity player = startPlayer();
        settings(player).performItemClick(null, 1, 0);
        AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 picks the second quality, whose stream is 0/1 rather than the default 0/0.
        choices.getListView().performItemClick(null, 1, 0);
        // The dismiss the preference posts to the dialog's window, which Robolectric does not attach.
        choices.dismiss();
        idle();
        // get() throws if no started service carried a channel, which fails the test.
        StreamChannel channel = (StreamChannel) shadowOf(app).getAllStartedServices().stream()
                .filter(i -> i.hasExtra(MusicService.CURRENT_CHANNEL)).findFirst().get().getSerializableExtra(MusicService.CURRENT_CHANNEL);
        assertEquals(server.getSite() + "/stream/0/1.ogg", channel.getMainStream().getUrl());
        runServices();
        assertTrue(MusicService.isPlaying());
    }
}
