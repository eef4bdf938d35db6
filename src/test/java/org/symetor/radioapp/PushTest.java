/*
 * Checks how a push message's link is offered and opened. A message whose data has no "Link" must
 * show no dialog, and the same broadcast sent system-wide must open nothing. A dialog's negative
 * button must open no page, while its positive button loads the link, resolved against the server
 * site, in an in-app WebView. That WebView hands off-site urls to an ACTION_VIEW intent, keeps
 * same-site urls, and returns to the player on a load error. A link given in the launch intent is
 * opened the same way.
 */
package org.symetor.radioapp;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.symetor.radioapp.components.PrefUtil;
import org.symetor.radioapp.service.FirebasePushNotificationService;
import org.obteren.radioappcore.R;

import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppRun {

    private WebView page(PlayerActivity player, String url) {
        // The WebView is added asynchronously, so it is awaited before its last loaded url is
        // checked.
        waitUntil(() -> player.findViewById(R.id.webview) != null);
        WebView view = (WebView) player.findViewById(R.id.webview);
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        return view;
    }

    private AlertDialog push(Map<String, String> data) {
        return push(new RemoteMessage("News", "Read it", data));
    }

    private AlertDialog push(RemoteMessage message) {
        // A fresh service is created for each message and onMessageReceived is called directly;
        // the latest dialog is returned, or null if none was shown.
        Robolectric.buildService(FirebasePushNotificationService.class).create().get().onMessageReceived(message);
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void messageDialogOpensLinkInAppOffSiteOutsideErrorBackToPlayer() {
        PlayerActivity player = startPlayer();
        assertNull(push(Collections.emptyMap()));
        Map<String, String> link = Collections.singletonMap("Link", "/news");
        // The same broadcast sent system-wide, as another app can, opens nothing.
        app.sendBroadcast(new Intent(FirebasePushNotificationService.INTENT_FILTER).putExtra("Link", "/news"));
        idle();
        assertNull(ShadowDialog.getLatestDialog());
        // A data-only message offers its link too.
        push(new RemoteMessage(link)).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(player.findViewById(R.id.webview));
        push(link).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        WebView view = page(player, server.getSite() + "/news");

        WebViewClient client = shadowOf(view).getWebViewClient();
        // An off-site url returns true, so the WebView does not load it, and an ACTION_VIEW intent
        // for it is started instead.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://example.com/x"));
        Intent outside = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://example.com/x", outside.getDataString());
        // A url on the server's site returns false, so it loads in the WebView and nothing is
        // started.
        assertFalse(client.shouldOverrideUrlLoading(view, server.getSite() + "/more"));
        assertNull(shadowOf(app).getNextStartedActivity());

        assertNull(player.getFragmentManager().findFragmentByTag(PlayerActivity.PLAYER_FRAGMENT_TAG));
        // Error code -2 on a page load must bring back the player fragment, which the WebView had
        // replaced.
        client.onReceivedError(view, -2, "offline", server.getSite() + "/more");
        idle();
        assertNotNull(player.getFragmentManager().findFragmentByTag(PlayerActivity.PLAYER_FRAGMENT_TAG));
    }

    @Test
    public void linkAtLaunchOpensInApp() {
        // FirstStarted set to false skips the welcome screen, so the launch goes straight to the
        // player with the link.
        new PrefUtil(app).setBooleanPreference("FirstStarted", false);
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).putExtra("Link", server.getSite() + "/news"));
        page((PlayerActivity) nextActivity(), server.getSite() + "/news");
    }
}
