/*
 * Walks through the like button for a user who has not yet granted READ_PHONE_STATE. The first tap
 * must show the explanation dialog, and its positive button must make the player request that
 * permission. The grant is then delivered by hand, after which favourites are downloaded. A second
 * tap likes the song on air at clock 0, which must then appear in the app's favourites, select the
 * button and be listed by the server for this device.
 */
package org.symetor.radioapp;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.symetor.radioapp.components.Utils;
import org.obteren.radioappcore.R;

import radioserver.RadioServer;

import static android.Manifest.permission.READ_PHONE_STATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LikeTest extends AppRun {

    @Test
    public void permissionDialogThenLikeStoredOnServerAndInApp() {
        // The clock is fixed at 0 so the song on air, and so the one liked, is the one expected
        // below.
        RadioServer.setClock(0L);
        PlayerActivity player = startPlayer();
        View like = player.findViewById(R.id.btn_like);
        like.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.permission_dialog_message), text(dialog.getWindow().getDecorView(), android.R.id.message));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(READ_PHONE_STATE, shadowOf(player).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(READ_PHONE_STATE);
        // Robolectric does not deliver permission results on its own, so the test grants the
        // permission and calls the callback itself with request code 11.
        player.onRequestPermissionsResult(11, new String[]{READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
        waitUntil(() -> PlayerActivity.myFavoritesDownloaded);

        like.performClick();
        // The like is sent asynchronously, so the in-memory favourites list is polled until its
        // single entry arrives.
        waitUntil(() -> PlayerActivity.myFavorites.size() == 1);
        assertEquals("Morning Light", PlayerActivity.myFavorites.get(0).getTitle());
        assertTrue(like.isSelected());
        assertTrue(FavoritesTest.api("favorites?action=list&udid=" + Utils.getDeviceID(app)).contains("Morning Light"));
    }
}
