/*
 * Checks the player's banner. loaded() fixes the server clock, opens the player and waits until
 * both the banner image and the music art are drawn; flip() advances the main looper by six
 * seconds and reads which child the flipper shows. One test checks the banner's shape, its single
 * impression, the alternation and the click target; the other removes the network and expects the
 * flipping to stop.
 */
package org.symetor.radioapp;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;

import java.time.Duration;

import radioserver.RadioServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class BannerTest extends AppRun {

    private PlayerFragment loaded() {
        RadioServer.setClock(NowPlayingTest.T);
        startPlayer();
        PlayerFragment f = PlayerFragment.getInstance();
        // Waiting for the art's colour as well as the banner means both flipper children are ready
        // before any flip.
        waitUntil(() -> f.bannerView.getDrawable().getIntrinsicHeight() > 0 && NowPlayingTest.color(f.musicArtView) == 0xFFEF6C00);
        return f;
    }

    private static int flip(PlayerFragment f) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        return f.flipView.getDisplayedChild();
    }

    @Test
    public void bannerLoadsFlipsWithTheArtAndOpensItsClickUrl() {
        PlayerFragment f = loaded();
        Drawable banner = f.bannerView.getDrawable();
        // The server's banner is 6.4 times as wide as high.
        assertEquals(64, banner.getIntrinsicWidth() * 10 / banner.getIntrinsicHeight());
        assertEquals(1, server.impressions("banner"));
        int shown = f.flipView.getDisplayedChild();
        // With two children, 1 - shown is the other one: if child 0 is shown, the first flip shows
        // 1 and the next shows 0 again.
        assertEquals(1 - shown, flip(f));
        assertEquals(shown, flip(f));
        f.bannerView.performClick();
        NowPlayingTest.assertOpened(server.getSite() + "/news");
    }

    @Test
    public void failedBannerReloadStopsTheFlips() {
        PlayerFragment f = loaded();
        // With no active network, the reload that comes during the minute of idle time fails.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // The failed reload drops the banner: the flipper stops flipping.
        waitUntil(() -> flip(f) == flip(f));
    }
}
