/*
 * Holds the previous, current and next tracks of a playlist as PlaylistSong objects, each tagged
 * with its own position icon. setAllSongs fills all three from a JSON object. Disabling the
 * playlist clears the neighbours but keeps the current track.
 */
package org.symetor.radioapp.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.obteren.radioappcore.R;
import org.json.JSONException;
import org.json.JSONObject;

public class SongsPlaylist implements Serializable {

    private static final long serialVersionUID = 2793657511612842945L;

    @SerializedName("current_song")
    private PlaylistSong currentSong;
    @SerializedName("prev_song")
    private PlaylistSong prevSong;
    @SerializedName("next_song")
    private PlaylistSong nextSong;

    public void setCurrentSong(Song song) {
        currentSong = new PlaylistSong(song);
    }

    public Song getCurrentSong() {
        return currentSong;
    }

    public Song getNextSong() {
        return nextSong;
    }

    private void setNextSong(PlaylistSong nextSong) {
        this.nextSong = nextSong;
    }

    public Song getPrevSong() {
        return prevSong;
    }

    private void setPrevSong(PlaylistSong prevSong) {
        this.prevSong = prevSong;
    }

    /**
     * Reads prev, current and next in that order. getJSONObject throws on a missing key, so a
     * failure after the first step leaves the earlier songs already replaced.
     */
    public void setAllSongs(JSONObject curr) throws JSONException {
        JSONObject prev = curr.getJSONObject("prev_song");
        setPrevSong(new PlaylistSong(prev, R.drawable.playlist_prev));

        JSONObject current = curr.getJSONObject("current_song");
        // setCurrentSong wraps this PlaylistSong in a further copy that keeps artist, title, id,
        // image and link.
        setCurrentSong(new PlaylistSong(current, R.drawable.playlist_now));

        JSONObject next = curr.getJSONObject("next_song");
        setNextSong(new PlaylistSong(next, R.drawable.playlist_next));
    }

    public List<PlaylistSong> getSongs() {
        // The list always has three entries in prev, current, next order, and any of them may be
        // null, for example after setPlaylistDisabled.
        List<PlaylistSong> songs = new ArrayList<PlaylistSong>();
        songs.add(prevSong);
        songs.add(currentSong);
        songs.add(nextSong);

        return songs;
    }

    public void setPlaylistDisabled() {
        this.prevSong = null;
        this.nextSong = null;
    }

    public boolean hasPlaylist() {
        return prevSong != null && nextSong != null;
    }
}
