/*
 * Follows the first launch through its screens and checks what loading left behind. The launcher
 * activity finishes at once and hands over to WelcomeActivity. Its start button leads to
 * MainActivity, which then leads to PlayerActivity. The database must then hold both channels with
 * the main channel and stream chosen, and the background file must exist. The server must have
 * counted one branding request, and the player's background must become a bitmap. A second launch
 * must skip the welcome screen.
 */
package org.symetor.radioapp;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;

import org.junit.Test;
import org.symetor.radioapp.components.FileHelper;
import org.symetor.radioapp.database.RadioDataSource;
import org.symetor.radioapp.model.StreamsResponse;
import org.obteren.radioappcore.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FirstStartTest extends AppRun {

    @Test
    public void welcomeThenLoadingThenPlayerWithBranding() {
        // launch() returns the launcher activity, which must already be finishing because it only
        // forwards to the next screen.
        assertTrue(launch().isFinishing());
        Activity welcome = nextActivity();
        assertTrue(welcome instanceof WelcomeActivity);
        welcome.findViewById(R.id.btn_welcome_start).performClick();
        assertTrue(nextActivity() instanceof MainActivity);
        PlayerActivity player = (PlayerActivity) nextActivity();

        // The data source is opened only around the read, so the test does not keep its own
        // connection open.
        RadioDataSource datasource = new RadioDataSource(app);
        datasource.open();
        StreamsResponse stored = datasource.getStreamsResponse(app);
        datasource.close();
        assertEquals(2, stored.getAllChannels().size());
        assertEquals("Stand-in Radio", stored.getMainChannel().getTitle());
        assertEquals("High quality", stored.getMainStream().getTitle());
        assertTrue(new FileHelper(app).getIntertalBackgroundFile().exists());
        // Exactly one branding request shows that loading fetched the branding once, not once per
        // screen.
        assertEquals(1, server.impressions("branding"));
        // The background is applied asynchronously after the file is saved, so it is polled for.
        waitUntil(() -> player.findViewById(R.id.background_layout).getBackground() instanceof BitmapDrawable);

        // A second tap on the icon goes straight to the running player.
        assertTrue(launch().isFinishing());
        assertTrue(nextActivity() instanceof PlayerActivity);
    }
}
