/*
 * Checks that both the navigation menu's TV item and the player's TV button start VideoActivity
 * playing the server's /tv/live.m3u8 stream.
 */
package org.symetor.radioapp;

import android.support.design.widget.NavigationView;
import android.widget.VideoView;

import org.junit.Test;
import org.obteren.radioappcore.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class LiveTvTest extends AppRun {

    private void assertPlaysLiveTv() {
        // Each call to nextActivity() takes the next started activity, so the two checks in the
        // test see two separate starts.
        VideoActivity video = (VideoActivity) nextActivity();
        assertEquals(server.getSite() + "/tv/live.m3u8",
                shadowOf((VideoView) video.findViewById(R.id.video_view)).getVideoURIString());
    }

    @Test
    public void menuAndPlayerButtonPlayLiveTv() {
        PlayerActivity player = startPlayer();
        ((NavigationView) player.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_tv, 0);
        assertPlaysLiveTv();
        // This station has more channels, so the button is hidden; its listener is still set.
        player.findViewById(R.id.btn_tv_main).performClick();
        assertPlaysLiveTv();
    }
}
