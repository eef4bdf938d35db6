/*
 * Checks navigation in the player. The exit item must finish the activity. Opening settings
 * replaces the player fragment; a first back press brings the player back, and a second moves the
 * task to the back without finishing. The menu key must open the drawer on the end side.
 */
package org.symetor.radioapp;

import android.support.design.widget.NavigationView;
import android.view.Gravity;
import android.view.KeyEvent;

import org.junit.Test;
import org.obteren.radioappcore.R;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NavigationTest extends AppRun {

    private NavigationView menu(PlayerActivity player) {
        return (NavigationView) player.findViewById(R.id.nav_view);
    }

    private void key(PlayerActivity player, int code) {
        // A full press is sent as key down then key up, and the looper is idled so any fragment
        // transaction it starts has run before the test checks.
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        idle();
    }

    @Test
    public void exitFinishes() {
        PlayerActivity player = startPlayer();
        menu(player).getMenu().performIdentifierAction(R.id.nav_exit, 0);
        assertTrue(player.isFinishing());
    }

    @Test
    public void backReturnsToPlayerThenLeavesAndMenuKeyOpensDrawer() {
        PlayerActivity player = startPlayer();
        // Settings replaces the player fragment, so the fragment is absent until back restores it.
        menu(player).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        idle();
        assertNull(player.getFragmentManager().findFragmentByTag(PlayerActivity.PLAYER_FRAGMENT_TAG));
        key(player, KeyEvent.KEYCODE_BACK);
        assertNotNull(player.getFragmentManager().findFragmentByTag(PlayerActivity.PLAYER_FRAGMENT_TAG));
        assertFalse(shadowOf(player).isTaskMovedToBack());
        key(player, KeyEvent.KEYCODE_BACK);
        assertTrue(shadowOf(player).isTaskMovedToBack());
        assertFalse(player.isFinishing());

        key(player, KeyEvent.KEYCODE_MENU);
        // Robolectric does not draw, so the drawer's slide is stepped here.
        waitUntil(() -> {
            // Each poll advances the drawer's slide one step before asking whether it is open.
            player.mDrawerLayout.computeScroll();
            return player.mDrawerLayout.isDrawerOpen(Gravity.END);
        });
    }
}
