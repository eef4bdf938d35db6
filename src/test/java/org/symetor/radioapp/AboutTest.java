/*
 * Opens the About item of the navigation drawer, waits for its web view and checks that the HTML
 * it loaded holds the server's about text.
 */
package org.symetor.radioapp;

import android.support.design.widget.NavigationView;
import android.webkit.WebView;

import org.junit.Test;
import org.obteren.radioappcore.R;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AboutTest extends AppRun {

    @Test
    public void aboutShowsTheServersText() {
        PlayerActivity player = startPlayer();
        ((NavigationView) player.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_info, 0);
        // The web view is not there right after the menu action; waitUntil runs the looper until
        // it appears.
        waitUntil(() -> player.findViewById(R.id.vview) != null);
        String data = shadowOf((WebView) player.findViewById(R.id.vview)).getLastLoadDataWithBaseURL().data;
        assertTrue(data, data.contains("<p>This text comes from the server stand-in.</p>"));
    }
}
