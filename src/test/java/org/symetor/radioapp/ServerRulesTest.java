/*
 * Checks, against a local RadioServer, how favourites are synced by version, that liking a song
 * already in the list sends no request, what a first launch stores when no server answers, and how
 * the downloader tells a failed request (null) from an empty reply (""). get builds the address
 * from RadioConsts' site; db opens a RadioDataSource that the caller must close; disconnect makes
 * Robolectric report no active network. Tests that stop the server start it again in finally, so
 * later tests find it running.
 */
package org.symetor.radioapp;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.symetor.radioapp.asynctask.FavoritesAsyncTask;
import org.symetor.radioapp.asynctask.LikeSongAsyncTask;
import org.symetor.radioapp.components.PrefUtil;
import org.symetor.radioapp.components.RadioConsts;
import org.symetor.radioapp.components.Utils;
import org.symetor.radioapp.components.kDataDownloader;
import org.symetor.radioapp.database.RadioDataSource;
import org.symetor.radioapp.model.Song;
import org.symetor.radioapp.model.StreamsResponse;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.net.URI;
import java.util.Date;
import java.util.stream.Collectors;

import radioserver.RadioServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.symetor.radioapp.enums.VersionType.Favorites;

public class ServerRulesTest extends AppRun {

    private String get(String path, boolean checkConnection) {
        // Gives null when the reply status is an error, or when checkConnection is true and no
        // network is active. An empty 200 reply gives "". With checkConnection false, the request
        // goes out even while disconnected.
        return new kDataDownloader(null, null, new RadioConsts(app).getSite() + path).download(checkConnection, app);
    }

    private RadioDataSource db() {
        RadioDataSource db = new RadioDataSource(app);
        db.open();
        return db;
    }

    private static String favourites() {
        return PlayerActivity.myFavorites.stream().map(Song::getTitle).collect(Collectors.joining(","));
    }

    private void disconnect() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void favouritesDownloadOnlyForNewVersion() throws Exception {
        PlayerActivity player = startPlayer();
        get("/api/favorites?action=add&songId=102&udid=" + Utils.getDeviceID(app), true);
        RadioDataSource db = db();
        db.insertFavorite(new Song("old", "x", 50, new Date(), 1, null));
        // A stored version of "old" differs from the player's, so the first run replaces the local
        // table with the server's list.
        db.insertVersion(Favorites, "old");
        assertTrue(new FavoritesAsyncTask(player).execute().get());
        assertEquals("PAPER BOATS", favourites());
        assertEquals(player.getFavoritesVersion(), db.getVersion(Favorites).getValue());

        db.insertFavorite(new Song("local", "y", 51, new Date(), 2, null));
        // The versions now match, so the local table is kept and the row added after the download
        // shows up after the server's song.
        assertTrue(new FavoritesAsyncTask(player).execute().get());
        assertEquals("PAPER BOATS,Y", favourites());

        db.updateVersion(Favorites, "old");
        // With the download failing, the task returns false, and neither the stored version nor
        // the two local rows change.
        disconnect();
        assertFalse(new FavoritesAsyncTask(player).execute().get());
        assertEquals("old", db.getVersion(Favorites).getValue());
        assertEquals(2, db.getAllFavorites().size());
        db.close();
    }

    @Test
    public void likeOfLikedSongSendsNothing() throws Exception {
        PlayerActivity player = startPlayer();
        PlayerActivity.myFavorites.add(new Song("North Harbor", "Slow Tide"));
        // The title and artist differ only in case from the list entry. The task still reports
        // success and the toast says "added".
        assertTrue(new LikeSongAsyncTask(player, new Song("north harbor", "slow tide"), PlayerActivity.tracker,
                new ImageView(app)).execute().get());
        idle();
        assertEquals("SLOW TIDE - NORTH HARBOR was added to your favourites", ShadowToast.getTextOfLatestToast());
        // The server holds no favourite for this device, so no like request was sent.
        assertEquals("[]", get("/api/favorites?action=list&udid=" + Utils.getDeviceID(app), true));
    }

    @Test
    public void loadingWithoutServerStoresDefaultChannel() {
        server.stop();
        try {
            new PrefUtil(app).setBooleanPreference("FirstStarted", false);
            launch();
            Intent[] next = new Intent[1];
            // The one-element array lets the lambda hand the found intent out, since a lambda may
            // only capture effectively final locals.
            waitUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
            assertFalse(next[0].hasExtra("FavoritesVersion"));
            RadioDataSource db = db();
            StreamsResponse r = db.getStreamsResponse(app);
            db.close();
            // With no server reply, the stored streams fall back to a single default channel whose
            // high-quality stream is 0/0 on the site.
            assertEquals(1, r.getAllChannels().size());
            assertEquals("Default Channel", r.getMainChannel().getTitle());
            assertEquals("High quality " + new RadioConsts(app).getSite() + "/stream/0/0.ogg",
                    r.getMainStream().getTitle() + " " + r.getMainStream().getUrl());
        } finally {
            RadioServer.start();
        }
    }

    @Test
    public void downloadTellsNullFromEmpty() throws Exception {
        PlayerActivity player = startPlayer();
        server.stop();
        // Answers a like with an error reply, the favourites list with an empty body, anything else with 404.
        HttpServer empty = HttpServer.create(new InetSocketAddress("localhost", URI.create(new RadioConsts(app).getSite()).getPort()), 0);
        empty.createContext("/", x -> {
            byte[] error = "{\"error\":\"Bad request\"}".getBytes();
            // getQuery gives null for a request with no query, and String.valueOf turns that into
            // "null", so startsWith does not throw.
            boolean like = String.valueOf(x.getRequestURI().getQuery()).startsWith("action=add");
            // A length of -1 sends no body, so /api/favorites without a like answers 200 with an
            // empty body; only a like carries the error JSON.
            x.sendResponseHeaders(x.getRequestURI().getPath().equals("/api/favorites") ? 200 : 404, like ? error.length : -1);
            x.getResponseBody().write(like ? error : new byte[0]);
            x.close();
        });
        empty.start();
        try {
            assertNull(get("/api/about", true));
            assertEquals("", get("/api/favorites", true));
            assertFalse(new LikeSongAsyncTask(player, new Song("a", "t"), PlayerActivity.tracker, new ImageView(app)).execute().get());
            RadioDataSource db = db();
            db.insertFavorite(new Song("a", "t", 1, new Date(), 1, null));
            // The empty list counts as a successful download: the task returns true and stores the
            // player's version, yet the single local row stays.
            assertTrue(new FavoritesAsyncTask(player).execute().get());
            assertEquals(1, db.getAllFavorites().size());
            assertEquals(player.getFavoritesVersion(), db.getVersion(Favorites).getValue());
            db.close();
            disconnect();
            assertNull(get("/api/favorites", true));
            // Only the connection check yields null here; skipping it still reaches the local
            // server and gets the empty body.
            assertEquals("", get("/api/favorites", false));
        } finally {
            empty.stop(0);
            RadioServer.start();
        }
    }
}
