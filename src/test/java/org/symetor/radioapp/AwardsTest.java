/*
 * Checks that the annual awards button starts hidden, turns visible once AnnualAwardsUrlAsyncTask
 * has fetched its link, and on a tap loads that link into the player's web view.
 */
package org.symetor.radioapp;

import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.symetor.radioapp.asynctask.AnnualAwardsUrlAsyncTask;
import org.obteren.radioappcore.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class AwardsTest extends AppRun {

    @Test
    public void awardsButtonOpensItsLink() {
        PlayerActivity player = startPlayer();
        View button = player.findViewById(R.id.btn_annual_awards);
        assertEquals(View.GONE, button.getVisibility());
        // Running the task asks the server for the awards URL; the button stays GONE until the
        // answer arrives.
        new AnnualAwardsUrlAsyncTask(player).execute();
        waitUntil(() -> button.getVisibility() == View.VISIBLE);
        button.performClick();
        idle();
        assertEquals(server.getSite() + "/awards", shadowOf((WebView) player.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
