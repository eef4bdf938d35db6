/*
 * Both the closed spinner and its drop-down rows come from one builder. It reuses a recycled row
 * or inflates the given layout, sets the channel title and loads the logo through Picasso.
 */
package org.symetor.radioapp.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import org.symetor.radioapp.PlayerActivity;
import org.symetor.radioapp.components.Utils;
import org.symetor.radioapp.model.StreamChannel;
import org.obteren.radioappcore.R;

/**
 * The channel spinner's rows, the drop-down's too: the channel's logo and title.
 */
public class StreamChannelAdapter extends ArrayAdapter<StreamChannel> {
    private PlayerActivity context;
    private int layoutResourceId;
    private List<StreamChannel> channels;

    /**
     * The list handed to the ArrayAdapter is kept too, so position indexes the same channels the
     * adapter counts.
     */
    public StreamChannelAdapter(PlayerActivity context, int layoutResourceId, List<StreamChannel> channels) {
        super(context, layoutResourceId, channels);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.channels = channels;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    private View getCustomView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A recycled row already holds the layout's views. Inflating with attachToRoot false
        // leaves adding the row to the spinner.
        if (row == null) {
            row = context.getLayoutInflater().inflate(layoutResourceId, parent, false);
        }
        StreamChannel channel = channels.get(position);
        ((TextView) row.findViewById(R.id.channel_title)).setText(channel.getTitle());
        // Picasso rejects an empty path; null just clears the icon.
        String logo = Utils.isNotEmptyString(channel.getLogo()) ? channel.getLogo() : null;
        // Picasso binds the request to the ImageView, so a recycled row's pending load for an
        // earlier channel is replaced rather than landing in the wrong row.
        Picasso.with(context).load(logo).into((ImageView) row.findViewById(R.id.icon));
        return row;
    }
}
