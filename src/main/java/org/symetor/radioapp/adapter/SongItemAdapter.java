/*
 * Fills a list of songs into rows of a layout chosen by the caller, each with title, artist,
 * artwork and a remove button, and reuses rows through a view holder kept in each row's tag.
 * Pressing remove starts a DislikeSongAsyncTask for that song, handing it the context, the song,
 * this adapter, the tracker and the button.
 */
package org.symetor.radioapp.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.symetor.radioapp.PlayerActivity;
import org.symetor.radioapp.asynctask.DislikeSongAsyncTask;
import org.symetor.radioapp.model.Song;
import org.obteren.radioappcore.R;

public class SongItemAdapter extends ArrayAdapter<Song> {
    private Tracker tracker;
    private int layoutResourceId;
    private PlayerActivity context;
    private ArrayList<Song> data = null;

    public SongItemAdapter(PlayerActivity context, int layoutResourceId,
                           ArrayList<Song> data, Tracker tracker) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        this.tracker = tracker;
    }

    /**
     * The layout must contain the title and artist views; the artwork and remove views are
     * optional, since both are null-checked.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        SongItemHolder holder;

        if (row == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new SongItemHolder();
            holder.songTitle = (TextView) row.findViewById(R.id.tv_favorite_song);
            holder.artistName = (TextView) row.findViewById(R.id.tv_favorite_artist);
            holder.removeButton = (ImageButton) row
                    .findViewById(R.id.remove_favorite_song);
            holder.imageView = (ImageView) row.findViewById(R.id.ll_song_image);
            row.setTag(holder);
        } else {
            holder = (SongItemHolder) row.getTag();
        }

        Song song = data.get(position);
        holder.songTitle.setText(song.getTitle());
        holder.artistName.setText(song.getArtist());
        if (holder.imageView != null) {
            // Only one Picasso request is made: the song URL when the song has an image, otherwise
            // the bundled default icon.
            if (song.hasImage()) {
                Picasso.with(context).load(song.getImageUrl())
                        .into(holder.imageView);
            } else {
                Picasso.with(context).load(R.drawable.default_big_icon)
                        .into(holder.imageView);
            }
        }
        // The listener is replaced on every bind, so a recycled row removes the song now at this
        // position, not the one it showed before.
        setRemoveButton(holder.removeButton, song);
        return row;
    }

    private void setRemoveButton(final ImageButton removeButton, final Song song) {
        if (removeButton != null) {
            // Captures the adapter for the anonymous listener, where this would refer to the
            // listener itself.
            final SongItemAdapter songAdapter = this;
            removeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A new task is built on each click, because an AsyncTask instance can be
                    // executed only once.
                    DislikeSongAsyncTask dislikeSongTask = new DislikeSongAsyncTask(
                            context, song, songAdapter, tracker, removeButton);
                    dislikeSongTask.execute();
                }
            });
        }
    }

    private static class SongItemHolder {
        TextView songTitle;
        TextView artistName;
        ImageButton removeButton;
        ImageView imageView;
    }
}
