/*
 * Checks model rules using JSON built in the test, without the server. The first test covers
 * channel and stream ordering and the choice of main channel and stream, including the quality
 * preference. The second covers how songs are parsed, normalised, compared, dated and given
 * images. The last covers how the three-song playlist is read and what is left when reading fails
 * part-way. The helpers write JSON with single quotes for readability.
 */
package org.symetor.radioapp;

import android.preference.PreferenceManager;

import com.google.gson.Gson;

import net.droidlabs.audio.ogg.OggStreamPlayer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.symetor.radioapp.model.Song;
import org.symetor.radioapp.model.SongComparatorByUpdateDateDesc;
import org.symetor.radioapp.model.SongsPlaylist;
import org.symetor.radioapp.model.Stream;
import org.symetor.radioapp.model.StreamChannel;
import org.symetor.radioapp.model.StreamsResponse;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.*;

public class ModelRulesTest extends AppRun {

    /** A channel as the server sends it; the stream urls are the title and the stream's index. */
    static String ch(String title, String... streams) {
        // The first stream goes in "stream", the second opens "additional_streams" and any later
        // ones are added with commas; the array is closed only when there is more than one stream.
        // For example, ch("M", "H", "L") gives the stream H at url M0 plus an array holding L at
        // url M1, while ch("A", "X") gives A0 and no array.
        StringBuilder b = new StringBuilder("{'title':'" + title + "','metaSongsNumber':3,'metaUrl':'m?c=" + title + "','stream':");
        for (int i = 0; i < streams.length; i++) {
            b.append(i == 1 ? ",'additional_streams':[" : i > 1 ? "," : "")
                    .append("{'title':'" + streams[i] + "','url':'" + title + i + "','format':'ogg','getMetaAuto':1}");
        }
        return b.append(streams.length > 1 ? "]}" : "}").toString();
    }

    static StreamsResponse channels(String main, String... more) {
        // Single quotes are turned into double quotes before Gson parses the text, so titles
        // passed in must not contain a quote.
        return new Gson().fromJson(("{'name':'R','main_channel':" + main + ",'additional_channels':["
                + String.join(",", more) + "]}").replace('\'', '"'), StreamsResponse.class);
    }

    static String urls(List<Stream> streams) {
        // Lists stream urls in order, with a "*" after the one flagged as main, for example
        // "M0*,M1,M2".
        return streams.stream().map(s -> s.getUrl() + (s.isMain() ? "*" : "")).collect(Collectors.joining(","));
    }

    @Test
    public void channelAndStreamOrderAndMainChoice() {
        StreamsResponse r = channels(ch("M", "High quality", "Low", "Low"), ch("A", "X"), ch("B", "Y"));
        List<StreamChannel> all = r.getAllChannels();
        // The main channel gets order 0 and the additional channels follow from 1 in the order
        // they were sent.
        assertEquals("M0true A1false B2false", all.stream().map(c -> c.getTitle() + c.getOrder() + c.isMain())
                .collect(Collectors.joining(" ")));
        assertTrue(r.hasAdditionalChannels());
        StreamChannel m = r.getMainChannel();
        assertEquals("M0*,M1,M2", urls(m.getAllStreams()));
        // "Low" matches two streams and M2 wins, so the last match is taken. An unknown title
        // leaves the choice unchanged, and null goes back to the first stream.
        m.setMainStream("Low");
        assertEquals("M2", m.getMainStream().getUrl());
        m.setMainStream("none");
        assertEquals("M2", m.getMainStream().getUrl());
        m.setMainStream(null);
        assertEquals("M0", m.getMainStream().getUrl());

        m.setMainStream("Low");
        // With no quality stored, the response picks M0 even though M2 had just been set. After
        // "pref_sound_quelity" is stored as "Low", it picks M2.
        r.setMainStream(app);
        assertEquals("M0", r.getMainStream().getUrl());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_sound_quelity", "Low").commit();
        r.setMainStream(app);
        assertEquals("M2", r.getMainStream().getUrl());

        // The song count is appended to metaUrl as "&songsNumber=3", but an empty metaUrl stays
        // empty.
        assertEquals("m?c=M&songsNumber=3", m.getMetaUrl());
        assertEquals("", new StreamChannel(0, null, true, 1, "", "T", null).getMetaUrl());
        // A single channel has no additional ones. With the first two channels and main index 1, A
        // becomes main and M counts as additional.
        assertFalse(new StreamsResponse(Collections.singletonList(m), 0).hasAdditionalChannels());
        assertFalse(channels(ch("S", "x")).hasAdditionalChannels());
        StreamsResponse two = new StreamsResponse(all.subList(0, 2), 1);
        assertTrue(two.hasAdditionalChannels());
        assertEquals("A", two.getMainChannel().getTitle());
    }

    @Test
    public void songParsingCaseEqualityAndDates() throws Exception {
        JSONObject j = new JSONObject("{'current_artist':'\uFEFFabba ','current_song':' sos','artist':'x','title':'y','id':'7'}");
        Song c = new Song(j, true), p = new Song(j, false);
        assertEquals("ABBA|SOS|7 X|Y", c.getArtist() + "|" + c.getTitle() + "|" + c.getSongId() + " " + p.getArtist() + "|" + p.getTitle());

        OggStreamPlayer player = new OggStreamPlayer(null);
        // OggStreamPlayer's private title and artist fields are set by reflection. With no artist,
        // "a - b - c" is split at the first " - " into artist A and title "B - C". With an artist,
        // the title stays whole, as in X|SOLO.
        for (String[] t : new String[][]{{"a - b - c", null, "A|B - C"}, {"solo", "x", "X|SOLO"}}) {
            for (int i = 0; i < 2; i++) {
                Field f = OggStreamPlayer.class.getDeclaredField(i == 0 ? "title" : "artist");
                f.setAccessible(true);
                f.set(player, t[i]);
            }
            Song o = new Song(player);
            assertEquals(t[2], o.getArtist() + "|" + o.getTitle());
        }

        // Favourites parsed by Gson keep the server's case.
        Song fav = new Gson().fromJson("{\"artist\":\"Mira Vale\",\"song\":\"Paper Boats\"}", Song.class);
        Song now = new Song("mira vale", "paper boats");
        // Equality and hashCode ignore case, so the parsed "Mira Vale" matches the lower-case
        // song, while a different title does not.
        assertEquals(fav, now);
        assertEquals(fav.hashCode(), now.hashCode());
        assertNotEquals(fav, new Song("mira vale", "paper boat"));

        Song a = new Song("a", "t", "1", "2020-01-02 03:04:05");
        // An unparseable date is ignored and the earlier value is kept.
        a.setLastUpdated("bad");
        assertEquals("2020-01-02 03:04:05", a.getLastUpdatedString());
        Song b = new Song("b", "t", "2", "2021-01-01 00:00:00"), old = new Song("c", "t", "3", "2019-05-05 00:00:00");
        List<Song> list = Arrays.asList(a, old, b);
        // Sorted newest update first: the songs from the years 2021, 2020 and 2019 come out in
        // that order.
        list.sort(new SongComparatorByUpdateDateDesc());
        assertEquals(Arrays.asList(b, a, old), list);

        String[] images = {null, "ftp://h/i.png", "http://h/i.png"};
        for (int i = 0; i < 3; i++) {
            a.setImageUrl(images[i]);
            // Only the http url is kept; null and the ftp url both read back as null.
            assertEquals(i == 2 ? images[2] : null, a.getImageUrl());
        }
    }

    @Test
    public void playlistTakesThreeSongs() throws Exception {
        SongsPlaylist p = new SongsPlaylist();
        p.setAllSongs(new JSONObject("{'prev_song':{'title':'p'},'current_song':{'title':'c'},'next_song':{'title':'n'}}"));
        // The prev, current and next songs are read in that order, with titles upper-cased.
        assertEquals("P C N", p.getSongs().stream().map(Song::getTitle).collect(Collectors.joining(" ")));
        assertTrue(p.hasPlaylist());
        // Disabling hides the playlist but leaves the current song readable.
        p.setPlaylistDisabled();
        assertFalse(p.hasPlaylist());
        assertEquals("C", p.getCurrentSong().getTitle());

        SongsPlaylist q = new SongsPlaylist();
        try {
            // Without next_song parsing throws, yet the prev and current songs read before it stay
            // set, next stays null and no playlist is reported.
            q.setAllSongs(new JSONObject("{'prev_song':{'title':'p'},'current_song':{'title':'c'}}"));
            fail();
        } catch (JSONException expected) {
        }
        assertEquals("P C null", q.getPrevSong().getTitle() + " " + q.getCurrentSong().getTitle() + " " + q.getNextSong());
        assertFalse(q.hasPlaylist());
    }
}
