/*
 * Checks the favourites screen end to end against the local radio server. Two favourites are added
 * through the server's API, with the server clock moved forward between them. The player is then
 * started with phone-state permission granted, and the favourites screen is opened from the
 * navigation menu. After a pull-to-refresh is fired by hand, the list must show the later song
 * first. Removing that song must update the count label, the list and the server's own list.
 */
package org.symetor.radioapp;

import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.symetor.radioapp.components.Utils;
import org.symetor.radioapp.components.kDataDownloader;
import org.obteren.radioappcore.R;

import java.lang.reflect.Field;

import radioserver.RadioServer;

import static android.Manifest.permission.READ_PHONE_STATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class FavoritesTest extends AppRun {

    /** GETs the server's API as another client would. */
    static String api(String query) {
        // The URL is the site of RadioServer.start() followed by "/api/" and the query. The app's
        // own downloader fetches it, and the response text is returned so callers can search it.
        return new kDataDownloader(null, null, RadioServer.start().getSite() + "/api/" + query)
                .download(true, RuntimeEnvironment.getApplication());
    }

    @Test
    public void newestFirstPullToRefreshAndRemove() throws Exception {
        String udid = Utils.getDeviceID(app);
        // The clock moves from 1000000 to 2000000 between the two adds, so song 102 is the later
        // one and must head the list below.
        RadioServer.setClock(1000000L);
        api("favorites?action=add&songId=101&udid=" + udid);
        RadioServer.setClock(2000000L);
        api("favorites?action=add&songId=102&udid=" + udid);
        // Granted before the player starts, because the wait for myFavoritesDownloaded below only
        // passes once the app has been able to fetch favourites.
        shadowOf(app).grantPermissions(READ_PHONE_STATE);
        PlayerActivity player = startPlayer();
        waitUntil(() -> PlayerActivity.myFavoritesDownloaded);
        ((NavigationView) player.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_favorites, 0);
        idle();
        View screen = player.getFragmentManager().findFragmentByTag(PlayerActivity.FAVORITES_FRAGMENT_TAG).getView();

        SwipeRefreshLayout swipe = (SwipeRefreshLayout) screen.findViewById(R.id.swipeRefresh);
        // SwipeRefreshLayout keeps its listener in the private field mListener, so reflection
        // reads it and onRefresh is called as a real pull would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Refreshing is switched on first, so the wait below only passes once the refresh has
        // finished and turned it off again.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitUntil(() -> !swipe.isRefreshing());

        ListView list = (ListView) screen.findViewById(android.R.id.list);
        assertEquals("2", text(screen, R.id.songsCount));
        // The adapter builds row 0 directly, which does not rely on the ListView having laid out
        // its children.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("PAPER BOATS", text(first, R.id.tv_favorite_song));
        first.findViewById(R.id.remove_favorite_song).performClick();
        // Removal finishes asynchronously, so the count label is polled until it drops to 1 before
        // the list is checked.
        waitUntil(() -> text(screen, R.id.songsCount).equals("1"));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("MORNING LIGHT", text(list.getAdapter().getView(0, null, list), R.id.tv_favorite_song));
        // The server's list keeps the original case, so it is searched for "Paper Boats" while the
        // screen shows the title upper-cased.
        assertFalse(api("favorites?action=list&udid=" + udid).contains("Paper Boats"));
    }
}
