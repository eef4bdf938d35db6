/*
 * Checks three things: that signing in merges the account's server-side favourites with this
 * device's; that signing out clears them from memory, the local table and the stored UserId; and
 * that a song liked before signing in is not counted twice. favoritesTable counts the rows in
 * RadioDataSource. signIn taps the drawer header's login row and waits for the favourites
 * download.
 */
package org.symetor.radioapp;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.symetor.radioapp.components.PrefUtil;
import org.symetor.radioapp.components.Utils;
import org.symetor.radioapp.database.RadioDataSource;
import org.obteren.radioappcore.R;

import java.time.Duration;

import radioserver.RadioServer;

import static android.Manifest.permission.READ_PHONE_STATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class SignInTest extends AppRun {

    private int favoritesTable() {
        RadioDataSource datasource = new RadioDataSource(app);
        datasource.open();
        int n = datasource.getAllFavorites().size();
        datasource.close();
        return n;
    }

    private static void signIn(View header) {
        View login = header.findViewById(R.id.login_ll_click);
        // Sent as touch events, a down then an up at (0, 0), so the row's touch handling sees a
        // tap.
        login.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        login.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        waitUntil(() -> PlayerActivity.myFavoritesDownloaded);
    }

    @Test
    public void signInMergesUserFavoritesSignOutClearsThem() {
        // Account fbId 1000, signed in on another device, likes song 102, and this device adds
        // song 101, so the merge should give two.
        FavoritesTest.api("user/login?udid=elsewhere&fbId=1000");
        FavoritesTest.api("user/like?songId=102&fbId=1000");
        FavoritesTest.api("favorites?action=add&songId=101&udid=" + Utils.getDeviceID(app));
        shadowOf(app).grantPermissions(READ_PHONE_STATE);
        PlayerActivity player = startPlayer();
        waitUntil(() -> PlayerActivity.myFavoritesDownloaded);
        View header = ((NavigationView) player.findViewById(R.id.nav_view)).getHeaderView(0);
        signIn(header);
        assertEquals(2, PlayerActivity.myFavorites.size());
        assertEquals(2, favoritesTable());
        // The name and id come from LoginButton's defaults, "Local User" and 1000; the server
        // gives that account the user id "1".
        assertEquals("Local User", text(header, R.id.tv_login));
        PrefUtil prefs = new PrefUtil(app);
        assertEquals("1", prefs.getStringPreference("UserId"));

        header.findViewById(R.id.btn_logout).performClick();
        // The list and the table empty only after the click returns, so the test waits for both.
        waitUntil(() -> PlayerActivity.myFavorites.isEmpty() && favoritesTable() == 0);
        assertNull(prefs.getStringPreference("UserId"));
        assertEquals(app.getString(R.string.login), text(header, R.id.tv_login));
    }

    @Test
    public void songLikedOnDeviceThenSignedInIsOneFavorite() {
        RadioServer.setClock(NowPlayingTest.T);
        shadowOf(app).grantPermissions(READ_PHONE_STATE);
        PlayerActivity player = startPlayer();
        waitUntil(() -> PlayerActivity.myFavoritesDownloaded);
        View like = player.findViewById(R.id.btn_like);
        like.performClick();
        waitUntil(() -> PlayerActivity.myFavorites.size() == 1);
        NavigationView nav = (NavigationView) player.findViewById(R.id.nav_view);
        signIn(nav.getHeaderView(0));

        // Moving the server clock 30 s on and running 15 s of main-looper tasks lets the player
        // pick up the next song, PAPER BOATS, with the like button reset.
        RadioServer.setClock(NowPlayingTest.T + 30000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        waitUntil(() -> "PAPER BOATS".equals(PlayerActivity.songsPlaylist.getCurrentSong().getTitle()) && !like.isSelected());
        like.performClick();
        waitUntil(() -> like.isSelected());
        nav.getMenu().performIdentifierAction(R.id.nav_favorites, 0);
        idle();
        View screen = player.getFragmentManager().findFragmentByTag(PlayerActivity.FAVORITES_FRAGMENT_TAG).getView();
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        // Two favourites: the song liked before signing in is not duplicated by the merge.
        assertEquals("2", text(screen, R.id.songsCount));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(2, favoritesTable());
    }
}
