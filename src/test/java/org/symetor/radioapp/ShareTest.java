/*
 * Checks both share choices. The Facebook one closes the share dialog and shows an AlertDialog
 * with MORNING LIGHT as its title and THE LANTERNS with the share link as its message. The "other"
 * choice starts a chooser wrapping an ACTION_SEND text.
 */
package org.symetor.radioapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.obteren.radioappcore.R;

import radioserver.RadioServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class ShareTest extends AppRun {

    private Dialog share(PlayerActivity player) {
        player.findViewById(R.id.btn_share).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void facebookDialogAndOtherAppsChooser() {
        // Set before startup so the playing song, and with it the texts asserted below, does not
        // depend on time.
        RadioServer.setClock(0L);
        PlayerActivity player = startPlayer();
        Dialog dialog = share(player);
        dialog.findViewById(R.id.btn_facebook).performClick();
        assertFalse(dialog.isShowing());
        AlertDialog facebook = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("MORNING LIGHT", shadowOf(facebook).getTitle().toString());
        assertEquals("THE LANTERNS\n" + server.getSite() + "/share?song=", shadowOf(facebook).getMessage().toString());

        // Each click on the share button opens a new dialog, read back as the latest one.
        share(player).findViewById(R.id.btn_other).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("MORNING LIGHT - THE LANTERNS on Radio", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
