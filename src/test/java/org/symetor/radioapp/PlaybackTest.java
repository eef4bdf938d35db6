/*
 * Drives playback through the music service and reads its effects from the AppRun harness. "sound"
 * counts audio heard, and "music" refers to the running service. One test plays and stops with the
 * player fragment's button, the small player's button and both notification actions. Another
 * checks that audio-focus loss and an unplugged headset stop playback. A third checks that the
 * song shown changes while streaming, and the last that a failing stream ends playback.
 */
package org.symetor.radioapp;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.google.android.gms.analytics.Tracker;

import org.junit.Test;
import org.symetor.radioapp.service.MusicService;
import org.obteren.radioappcore.R;

import radioserver.RadioServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlaybackTest extends AppRun {

    private void tap(PlayerActivity player, boolean smallPlayer) {
        (smallPlayer ? player.playStopButton : player.getFragmentManager()
                .findFragmentByTag(PlayerActivity.PLAYER_FRAGMENT_TAG).getView().findViewById(R.id.btn_playstop)).performClick();
        runServices();
    }

    private Notification notification() {
        waitUntil(() -> shadowOf(music.get()).getLastForegroundNotification() != null);
        return shadowOf(music.get()).getLastForegroundNotification();
    }

    @Test
    public void buttonsAndNotificationPlayAndStop() throws Exception {
        PlayerActivity player = startPlayer();
        tap(player, false);
        assertTrue(MusicService.isPlaying());
        // The count only rises once audio is actually heard, so this proves the stream plays, not
        // just that the flag is set.
        waitUntil(() -> sound > 0);
        Notification notification = notification();
        // As used below, action 0 starts playback and action 1 stops it.
        assertEquals(2, notification.actions.length);

        player.returnToPlayerFragment();
        // The schedule replaces the player fragment, so the small player's button is the one left
        // to tap.
        player.getFragmentManager().beginTransaction().replace(R.id.container, new ScheduleFragment()).commit();
        idle();
        tap(player, true);
        assertFalse(MusicService.isPlaying());

        // The count is taken before restarting so the wait below proves new audio was heard.
        int heard = sound;
        notification.actions[0].actionIntent.send();
        runServices();
        assertTrue(MusicService.isPlaying());
        waitUntil(() -> sound > heard);
        notification.actions[1].actionIntent.send();
        runServices();
        assertFalse(MusicService.isPlaying());
        // Stopping from the notification also ends the service, leaving no service reference.
        assertEquals(null, music);
    }

    @Test
    public void focusLossAndUnpluggedHeadsetStop() {
        PlayerActivity player = startPlayer();
        tap(player, false);
        waitUntil(() -> sound > 0);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The listener is taken from the last focus request, and calling it with AUDIOFOCUS_LOSS
        // acts as if another app took focus.
        AudioManager.OnAudioFocusChangeListener listener = shadowOf(audio).getLastAudioFocusRequest().listener;
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(MusicService.isPlaying());

        int heard = sound;
        tap(player, false);
        assertTrue(MusicService.isPlaying());
        waitUntil(() -> sound > heard);
        // A headset-plug broadcast with state 0 reports the headset removed.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        runServices();
        assertFalse(MusicService.isPlaying());
        // The foreground notification is still there after an unplug stop.
        assertNotNull(notification());
    }

    @Test
    public void streamGoesOnToTheNextSong() {
        RadioServer.setClock(NowPlayingTest.T);
        PlayerActivity player = startPlayer();
        tap(player, false);
        waitUntil(() -> sound > 0);
        RadioServer.setClock(NowPlayingTest.T + 30000);
        int heard = sound;
        // Within the few seconds that waitUntil lets pass, only the stream's headers tell of the song.
        waitUntil(() -> "PAPER BOATS".equals(text(PlayerFragment.getInstance().getView(), R.id.current_song_title))
                && "PAPER BOATS".equals(String.valueOf(notification().extras.getCharSequence(Notification.EXTRA_TITLE))));
        waitUntil(() -> sound > heard);
        assertTrue(MusicService.isPlaying());
    }

    @Test
    public void failingStreamStopsPlayback() {
        PlayerActivity player = startPlayer();
        // The server is stopped so the stream request fails; the finally block starts it again so
        // the tests that follow have a server.
        server.stop();
        try {
            tap(player, false);
            // Tracker.HITS records analytics hits; a StopPlaying hit shows the failure was
            // handled.
            waitUntil(() -> Tracker.HITS.stream().anyMatch(hit -> "StopPlaying".equals(hit.get("category"))));
            assertFalse(MusicService.isPlaying());
        } finally {
            RadioServer.start();
        }
    }
}
