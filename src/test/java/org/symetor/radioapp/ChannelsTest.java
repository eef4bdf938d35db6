/*
 * Plays the main channel, opens the channels dialog and checks its two rows, then picks the second
 * channel and checks that the header, the drawer colour, the service's stream and the song title
 * all follow it. Finally it switches back and expects the header to show the current show again.
 * channels() taps the button and returns the list of the newest AlertDialog, so each call opens a
 * fresh dialog.
 */
package org.symetor.radioapp;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.symetor.radioapp.model.StreamChannel;
import org.symetor.radioapp.service.MusicService;
import org.obteren.radioappcore.R;

import java.lang.reflect.Field;

import radioserver.RadioServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.symetor.radioapp.NowPlayingTest.color;

public class ChannelsTest extends AppRun {

    /** Taps the channels button and returns the list of its dialog. */
    private static ListView channels(View button) {
        button.performClick();
        return ShadowAlertDialog.getLatestAlertDialog().getListView();
    }

    @Test
    public void pickingAChannelChangesColourHeaderAndStream() throws Exception {
        RadioServer.setClock(NowPlayingTest.T);
        PlayerActivity player = startPlayer();
        View root = player.getWindow().getDecorView();
        View v = PlayerFragment.getInstance().getView();
        View button = v.findViewById(R.id.btn_channels);
        // Playback is started first so that the channel switch can be checked on a running
        // MusicService.
        v.findViewById(R.id.btn_playstop).performClick();
        runServices();
        waitUntil(() -> sound > 0);

        ListView list = channels(button);
        // getView builds the first two rows straight from the adapter, so their icons and titles
        // can be read without laying out the list.
        View[] rows = {list.getAdapter().getView(0, null, list), list.getAdapter().getView(1, null, list)};
        // The button shows the channel's logo once the spinner's first selection is handled.
        waitUntil(() -> color(button) == 0xFFC62828 && color(rows[0].findViewById(R.id.icon)) == 0xFFC62828
                && color(rows[1].findViewById(R.id.icon)) == 0xFF1565C0);
        assertEquals("Stand-in Radio", text(rows[0], R.id.channel_title));
        assertEquals("Stand-in Chill", text(rows[1], R.id.channel_title));

        // Position 1 picks the second channel.
        list.performItemClick(null, 1, 1);
        waitUntil(() -> text(root, R.id.current_show).equals("Stand-in Chill"));
        assertEquals(0xFF1565C0, ((ColorDrawable) player.mDrawerLayout.getBackground()).getColor());
        // runServices carries out the service starts the switch asked for; the service must still
        // be playing afterwards.
        runServices();
        assertTrue(MusicService.isPlaying());
        // currentChannel is private, so reflection reads which channel the running service now
        // holds.
        Field channel = MusicService.class.getDeclaredField("currentChannel");
        channel.setAccessible(true);
        // The main stream's URL must point at channel 1 on the server's site.
        assertEquals(server.getSite() + "/stream/1/0.ogg", ((StreamChannel) channel.get(music.get())).getMainStream().getUrl());
        // Channel 1's song, from its metadata.
        waitUntil(() -> text(v, R.id.current_song_title).equals("PAPER BOATS"));

        // Back on the main channel the header shows the show on air again.
        channels(button).performItemClick(null, 0, 0);
        waitUntil(() -> text(root, R.id.current_show).equals("Midday Mix"));
    }
}
