/*
 * Serializable track record built from plain strings, ids with dates, a JSON object, another Song
 * or the metadata of an Ogg stream player. Artist and title pass through setters that upper-case
 * and trim them and turn null or a single space into " ". The getters also return " " for null, so
 * display and comparison code never sees a null name. Identity is artist plus title compared
 * without case; ids, dates, image and link take no part in it.
 */
package org.symetor.radioapp.model;

import android.content.Context;
import android.content.res.Resources;
import android.webkit.URLUtil;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.droidlabs.audio.ogg.OggStreamPlayer;

import org.symetor.radioapp.components.RadioConsts;
import org.symetor.radioapp.components.Utils;
import org.obteren.radioappcore.R;
import org.json.JSONObject;

public class Song implements Serializable {

    private static final long serialVersionUID = 9208461394762658793L;

    @SerializedName("id")
    private String favoriteId;
    private String artist;
    @SerializedName("song")
    private String title;
    @SerializedName("song_id")
    private String songId;
    @SerializedName("last_updated")
    private Date lastUpdated;
    private String image;
    private String link;
    private boolean isDeleted;

    public Song(String artist, String title) {
        setArtist(artist);
        setTitle(title);
    }

    public Song(String artist, String song, String id, String lastUpdated) {
        setArtist(artist);
        setTitle(song);
        // If the string does not parse, setLastUpdated leaves lastUpdated null, and the later date
        // getters and comparisons then fail on it.
        setLastUpdated(lastUpdated);
        this.favoriteId = id;
    }

    public Song(String artist, String song, String id, Date lastUpdated) {
        setArtist(artist);
        setTitle(song);
        setLastUpdated(lastUpdated);
        this.favoriteId = id;
    }

    public Song(String artist, String song, int id, Date lastUpdated) {
        setArtist(artist);
        setTitle(song);
        setLastUpdated(lastUpdated);
        setFavoriteId(id);
    }

    public Song(String artist, String song, int id, Date lastUpdated, int songId, String image) {
        setArtist(artist);
        setTitle(song);
        setLastUpdated(lastUpdated);
        setFavoriteId(id);
        setImageUrl(image);
        setSongId(songId);
    }

    public Song(String artist, String title, String id) {
        setArtist(artist);
        setTitle(title);
        // Unlike the other id constructors, this one stamps the current time as the update date.
        lastUpdated = new Date();
        this.favoriteId = id;
    }

    /**
     * The current flag picks the key pair: true reads current_artist and current_song, false reads
     * artist and title. optString gives an empty string for a missing key instead of throwing.
     */
    public Song(JSONObject curr, boolean current) {
        if (current) {
            setArtist(curr.optString("current_artist"));
            setTitle(curr.optString("current_song"));
        } else {
            setArtist(curr.optString("artist"));
            setTitle(curr.optString("title"));
        }
        setSongId(curr.optString("id"));
        setImageUrl(curr.optString("image"));
        setLink(curr.optString("link"));
    }

    public Song(OggStreamPlayer tAudioPlayer) {
        if (tAudioPlayer != null) {
            String inputLine = tAudioPlayer.getTitle();
            if (inputLine != null) {
                // Splits on the first " - ": for "Foo - Bar - Live" the artist becomes "FOO" and
                // the title "BAR - LIVE". Without the separator, the player's own artist value is
                // used and the whole line is the title. A null player or title leaves both fields
                // null.
                if (inputLine.contains(" - ")) {
                    setArtist(inputLine.substring(0, inputLine.indexOf(" - ")));
                    setTitle(inputLine.substring(inputLine.indexOf(" - ") + 3));
                } else {
                    setArtist(tAudioPlayer.getArtist());
                    setTitle(inputLine);
                }
            }
        }
    }

    public Song(String artist) {
        // Assigns the fields directly and skips the setters, so this artist is not upper-cased or
        // trimmed.
        this.artist = artist;
        this.title = "";
    }

    /**
     * Copies artist, title, song id, image and link only, so the favorite id, update date and
     * deleted flag stay unset. Because getImageUrl returns null for an invalid URL, an invalid
     * image is not carried over.
     */
    public Song(Song song) {
        setArtist(song.getArtist());
        setTitle(song.getTitle());
        setSongId(song.getSongId());
        setImageUrl(song.getImageUrl());
        setLink(song.getLink());
    }

    public String getFavoriteId() {
        return this.favoriteId;
    }

    public void setFavoriteId(String id) {
        this.favoriteId = id;
    }

    public void setFavoriteId(int id) {
        this.favoriteId = Integer.toString(id);
    }

    public Date getLastUpdated() {
        return lastUpdated;
    }

    public String getLastUpdatedString() {
        // Uses the same pattern as setLastUpdated(String), so the output parses back; both use the
        // default locale and time zone. lastUpdated must already be set.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(lastUpdated);
    }

    public long getLastUpdatedTime() {
        return lastUpdated.getTime();
    }

    public void setLastUpdated(String updated) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            this.lastUpdated = format.parse(updated);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public void setLastUpdated(Date updated) {
        this.lastUpdated = updated;
    }

    public String getArtist() {
        if (artist == null) {
            return " ";
        }
        return artist;
    }

    public void setArtist(String artist) {
        // Example: " foo " becomes "FOO". Upper-casing uses the default locale, so the result can
        // differ by device language; trimming runs before the BOM removal.
        if (artist == null || " ".equals(artist)) {
            this.artist = " ";
        } else {
            this.artist = Utils.removeUTF8BOM(artist.toUpperCase(Locale.getDefault()).trim());
        }
    }

    public String getTitle() {
        if (title == null) {
            return " ";
        }
        return title;
    }

    public void setTitle(String title) {
        if (title == null || " ".equals(title)) {
            this.title = " ";
        } else {
            this.title = Utils.removeUTF8BOM(title.toUpperCase(Locale.getDefault()).trim());
        }
    }

    public String getImageUrl() {
        // An image counts only if it is longer than five characters and URLUtil accepts it as a
        // URL; otherwise callers get null.
        if (image == null || image.length() <= 5 || !URLUtil.isValidUrl(image)) {
            return null;
        }
        return image;
    }

    public boolean hasImage() {
        return getImageUrl() != null;
    }

    public String getShareImageUrl(RadioConsts radioConsts) {
        return hasImage() ? image : radioConsts.getFbImageUrl();
    }

    public void setImageUrl(String image) {
        this.image = image;
    }

    public String toMessage() {
        return getTitle() + " - " + getArtist();
    }

    public String toShareMessage(Context context) {
        Resources res = context.getResources();
        return toMessage() + " " + res.getString(R.string.on_union) + " " + res.getString(R.string.app_name);
    }

    @Override
    public String toString() {
        return getTitle() + "\n" + getArtist();
    }

    public int compareByLastUpdated(Song compare) {
        return this.getLastUpdated().compareTo(compare.getLastUpdated());
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hashes only the lengths of the stored artist and title. A null field hashes as 1, the
        // same as the length of " ", which matches the getters turning null into " " for equals.
        result = prime * result + ((artist == null) ? 1 : artist.length());
        result = prime * result + ((title == null) ? 1 : title.length());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Song))
            return false;
        if (obj == this)
            return true;
        Song rhs = (Song) obj;

        // Case-insensitive match on artist and title through the getters, so a null name equals "
        // "; ids, dates and links are ignored.
        return getArtist().equalsIgnoreCase(rhs.getArtist())
                && getTitle().equalsIgnoreCase(rhs.getTitle());
    }

    public String getSongId() {
        return songId;
    }

    public boolean hasSongId() {
        return !Utils.isEmptyString(songId);
    }

    public void setSongId(String id) {
        this.songId = id;
    }

    public void setSongId(int id) {
        this.songId = Integer.toString(id);
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public void setDeleted(boolean deleted) {
        isDeleted = deleted;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
