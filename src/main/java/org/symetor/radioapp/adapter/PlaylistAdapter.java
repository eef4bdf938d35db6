/*
 * Binds each PlaylistSong of a playlist to a row with title, artist, artwork, a playlist icon and
 * a like button, reusing inflated rows through a view holder. The dropdown and the normal list
 * share the same binding. Like clicks go to Utils.clickLikeSong with the tracker and login button
 * given to the constructor. The row at position 1 instead shares one handler with the separate
 * like ImageView, so pressing either one updates both. Like buttons are dimmed and disabled while
 * the like-permission check passes and favorites are not yet downloaded.
 */
package org.symetor.radioapp.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.symetor.radioapp.PlayerActivity;
import org.symetor.radioapp.components.Utils;
import org.symetor.radioapp.model.PlaylistSong;
import org.symetor.radioapp.model.SongsPlaylist;
import org.obteren.radioappcore.R;

public class PlaylistAdapter extends ArrayAdapter<PlaylistSong> {
    private PlayerActivity context;
    private List<PlaylistSong> songs;
    private ImageView currentSongLikeButton;
    private Tracker tracker;
    private Button loginButton;

    public PlaylistAdapter(PlayerActivity context, int textViewResourceId,
                           SongsPlaylist playlist, ImageView like, Button loginButton, Tracker tracker) {
        // The superclass counts positions from one getSongs() result, while getCustomView reads
        // them from songs, which comes from a second call, so the two must match in size and
        // order.
        super(context, textViewResourceId, playlist.getSongs());
        this.context = context;
        songs = playlist.getSongs();
        currentSongLikeButton = like;
        this.tracker = tracker;
        this.loginButton = loginButton;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        SongItemHolder holder;

        // View lookups run only for a newly inflated row; a recycled row already carries its
        // holder in its tag.
        if (row == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            row = inflater.inflate(R.layout.single_playlist_song, parent, false);

            holder = new SongItemHolder();
            holder.songTitle = (TextView) row.findViewById(R.id.tv_favorite_song);
            holder.artistName = (TextView) row.findViewById(R.id.tv_favorite_artist);
            holder.likeButton = (ImageButton) row
                    .findViewById(R.id.like_song);
            holder.imageView = (ImageView) row.findViewById(R.id.ll_song_image);
            holder.iconView = (ImageView) row.findViewById(R.id.ll_icon_image);
            row.setTag(holder);
        } else {
            holder = (SongItemHolder) row.getTag();
        }

        final PlaylistSong song = songs.get(position);
        holder.songTitle.setText(song.getTitle());
        holder.artistName.setText(song.getArtist());
        // findViewById returns null when the layout has no such view, so artwork is skipped in
        // that case.
        if (holder.imageView != null) {
            Picasso.with(context).load(song.getImageUrl())
                    .into(holder.imageView);
            // With no image, a second request into the same view replaces the URL request, so the
            // default icon is shown instead.
            if (!song.hasImage()) {
                Picasso.with(context).load(R.drawable.default_big_icon)
                        .into(holder.imageView);
            }
        }
        song.setPlaylistIcon(context, holder.iconView);
        Utils.checkSong(holder.likeButton, song);
        // The isClickable test reads the button after Utils.checkSong has handled it for this
        // song; when it is not clickable, no handler is attached.
        if (holder.likeButton.isClickable()) {
            if (Utils.checkLikeSongPermissions(context) && !PlayerActivity.myFavoritesDownloaded) {
                // 122 on the 0 to 255 image alpha scale is about half opacity, and disabling the
                // button blocks clicks until favorites are downloaded.
                holder.likeButton.setAlpha(122);
                holder.likeButton.setEnabled(false);
            } else if (position != 1) {
                holder.likeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.clickLikeSong((ImageView)v, song, context, tracker, loginButton);
                    }
                });
            } else {
                // Both buttons go into one list so that clickLikeSong updates the row button and
                // the external like view together. The row button only forwards to performClick on
                // the external view, so both paths run the same code.
                final ArrayList<ImageView> likeButtons = new ArrayList<ImageView>();
                likeButtons.add(holder.likeButton);
                likeButtons.add(currentSongLikeButton);
                currentSongLikeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.clickLikeSong(likeButtons, song, context, tracker, loginButton);
                    }
                });
                holder.likeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        currentSongLikeButton.performClick();
                    }
                });
            }
        }
        return row;
    }

    /**
     * Caches each row's view lookups; a field stays null when the layout lacks that view.
     */
    static class SongItemHolder {
        TextView songTitle;
        TextView artistName;
        ImageButton likeButton;
        ImageView imageView;
        ImageView iconView;
    }
}
