/*
 * Song subtype that adds a drawable resource id for a playlist-position icon and loads that
 * drawable into an ImageView through Picasso. Both constructors are package-private, so only
 * classes in this package create instances.
 */
package org.symetor.radioapp.model;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.Serializable;

import org.obteren.radioappcore.R;
import org.json.JSONObject;

public class PlaylistSong extends Song implements Serializable {

    private static final long serialVersionUID = 9177292494279171995L;

    private int playlistIconId;

    PlaylistSong(JSONObject curr, int iconId) {
        super(curr, false);
        setPlaylistIconId(iconId);
    }

    PlaylistSong(Song song) {
        super(song);
        // A copy of an existing Song always gets the now-playing icon.
        setPlaylistIconId(R.drawable.playlist_now);
    }

    public void setPlaylistIcon(Context context, ImageView playlistIconView) {
        Picasso.with(context).load(this.playlistIconId).into(playlistIconView);
    }

    private void setPlaylistIconId(int iconId) {
        this.playlistIconId = iconId;
    }
}
