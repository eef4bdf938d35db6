/*
 * Checks what the player fragment shows for the song on air at a fixed server time: the title and
 * artist text, the cover image and a link to the song's page. It also checks that moving the clock
 * and letting 15 s pass brings up the next song. The playlist dialog must list the previous,
 * current and next songs in order.
 */
package org.symetor.radioapp;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.obteren.radioappcore.R;

import java.time.Duration;
import java.util.GregorianCalendar;

import radioserver.RadioServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class NowPlayingTest extends AppRun {
    /** 10:30 local: channel 0 plays song 101 (channel 1 song 102), the show is Midday Mix. */
    static final long T = new GregorianCalendar(2024, 0, 1, 10, 30).getTimeInMillis();

    /** The colour of the image an image view shows (the server's images are each of one colour). */
    static int color(View v) {
        Drawable d = ((ImageView) v).getDrawable();
        // One pixel is enough since each server image is a single colour. 0 stands for "no bitmap
        // yet", which keeps a wait on an expected colour polling.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getPixel(0, 0) : 0;
    }

    /** Asserts the app opened url with ACTION_VIEW. */
    static void assertOpened(String url) {
        // getNextStartedActivity takes the intent off the queue, so each assertion checks a new
        // start.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " " + url, i.getAction() + " " + i.getDataString());
    }

    private PlayerFragment player() {
        // The clock is set before the player starts so its first metadata request already sees
        // time T.
        RadioServer.setClock(T);
        startPlayer();
        return PlayerFragment.getInstance();
    }

    private void assertSong(PlayerFragment f, String song, int art, int id) {
        // The cover loads asynchronously, so its colour is awaited before the text is read;
        // tapping the cover must then open /songs/ followed by the song id.
        waitUntil(() -> color(f.musicArtView) == art);
        assertEquals(song, text(f.getView(), R.id.current_song_title) + " / " + text(f.getView(), R.id.current_song_artist));
        f.musicArtView.performClick();
        assertOpened(server.getSite() + "/songs/" + id);
    }

    @Test
    public void songOnAirWithArtAndLink() {
        PlayerFragment f = player();
        assertSong(f, "MORNING LIGHT / THE LANTERNS", 0xFFEF6C00, 101);
        // The next song: the stream's header is read again every 15 s.
        RadioServer.setClock(T + 30000);
        // Running the main looper 15 s forward fires the player's delayed re-read of the stream
        // header.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertSong(f, "PAPER BOATS / MIRA VALE", 0xFF2E7D32, 102);
    }

    @Test
    public void playlistShowsPreviousCurrentAndNext() {
        PlayerFragment f = player();
        // The click is repeated until a dialog exists, because the playlist may not be ready at
        // the first click; performClick returns true only when a listener handled it.
        waitUntil(() -> f.getView().findViewById(R.id.btn_playlist).performClick() && ShadowAlertDialog.getLatestAlertDialog() != null);
        ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
        String rows = "";
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows += text(row, R.id.tv_favorite_song) + " / " + text(row, R.id.tv_favorite_artist) + ";";
        }
        assertEquals("CITY AT NIGHT / ADA STONE;MORNING LIGHT / THE LANTERNS;PAPER BOATS / MIRA VALE;", rows);
    }
}
