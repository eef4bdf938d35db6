/*
 * Exercises the database layer directly. It covers version rows per type, favourites that replace
 * an earlier entry with the same artist and title, and stored channels that keep their order and
 * streams. A data source is opened before each test and closed after it.
 */
package org.symetor.radioapp;

import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.symetor.radioapp.database.RadioDataSource;
import org.symetor.radioapp.model.Song;
import org.symetor.radioapp.model.StreamsResponse;

import java.util.Date;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.symetor.radioapp.enums.VersionType.Branding;
import static org.symetor.radioapp.enums.VersionType.Favorites;
import static org.symetor.radioapp.ModelRulesTest.ch;

public class RadioDataSourceTest extends AppRun {
    private RadioDataSource db;

    @Before
    public void openDb() {
        db = new RadioDataSource(app);
        db.open();
    }

    @After
    public void closeDb() {
        db.close();
    }

    @Test
    public void versionsByType() {
        db.insertVersion(Favorites, "1");
        // Updating a type that has no row adds nothing, so Branding still reads as null.
        db.updateVersion(Branding, "x");
        assertNull(db.getVersion(Branding));
        assertEquals("1", db.getVersion(Favorites).getValue());
        db.updateVersion(Favorites, "2");
        assertEquals("2", db.getVersion(Favorites).getValue());
        db.deleteVersion(Favorites);
        assertNull(db.getVersion(Favorites));
    }

    @Test
    public void favouritesReplaceSameArtistAndTitle() {
        Date d = new Date(1600000000000L);
        db.insertFavorite(new Song("a", "t", 1, d, 101, null));
        db.insertFavorite(new Song("b", "t", 2, d, 102, "http://h/b.png"));
        // "A " and "T" match the first favourite once trimmed and upper-cased. The expected output
        // shows the first entry replaced, taking favourite id 3 and song 103, and listed after B.
        // Artist and title come back upper-cased, and the date keeps its milliseconds.
        db.insertFavorite(new Song("A ", "T", 3, d, 103, null));
        assertEquals("B|T|2|102|http://h/b.png|1600000000000 A|T|3|103|null|1600000000000", db.getAllFavorites().stream()
                .map(s -> String.join("|", s.getArtist(), s.getTitle(), s.getFavoriteId(), s.getSongId(), s.getImageUrl(),
                        "" + s.getLastUpdatedTime())).collect(Collectors.joining(" ")));
    }

    @Test
    public void channelsKeepOrderStreamsAndMain() {
        db.insertStreamResponse(ModelRulesTest.channels(ch("M", "High quality", "Low quality"), ch("A", "X"),
                ch("B", "Y", "Low quality")));
        // With "Low quality" preferred, M picks its second stream M1. A keeps A0 because it has no
        // such stream. B also keeps B0 even though it has one, so only the main channel follows
        // the preference. The "*" stays on each channel's first stream.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_sound_quelity", "Low quality").commit();
        StreamsResponse r = db.getStreamsResponse(app);
        assertEquals("M0true:M0*,M1>M1 A1false:A0*>A0 B2false:B0*,B1>B0", r.getAllChannels().stream()
                .map(c -> c.getTitle() + c.getOrder() + c.isMain() + ":" + ModelRulesTest.urls(c.getAllStreams()) + ">"
                        + c.getMainStream().getUrl()).collect(Collectors.joining(" ")));
        assertEquals("M", r.getMainChannel().getTitle());
        assertEquals("M1", r.getMainStream().getUrl());
    }
}
