/*
 * Top-level response listing a station's channels: a main channel plus additional ones, merged
 * lazily into one cached list with the main channel first. The main channel can then be switched
 * by list position. Its active stream is chosen from the stored sound-quality preference, whose
 * value is matched against stream titles.
 */
package org.symetor.radioapp.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.symetor.radioapp.components.RadioConsts;
import org.obteren.radioappcore.R;

public class StreamsResponse implements Serializable {

    private static final long serialVersionUID = 1791470935699617463L;

    private String name;
    @SerializedName("main_channel")
    private StreamChannel mainChannel;
    @SerializedName("additional_channels")
    private List<StreamChannel> additionalChannels;
    private List<StreamChannel> allChannels;

    public StreamsResponse(RadioConsts radioConsts) {
        this.mainChannel = new StreamChannel(radioConsts);
    }

    /**
     * The given list becomes the cache, so getAllChannels returns it as is without setting order
     * or main flags. An out-of-range position throws.
     */
    public StreamsResponse(List<StreamChannel> channels, int position) {
        setAllChannels(channels);
        setMainChannel(position);
    }

    public String getName() {
        return name;
    }

    public List<StreamChannel> getAllChannels() {

        if (allChannels == null) {
            allChannels = new ArrayList<>();
            int order = 0;
            // Orders follow position: a main channel and two additional ones get 0, 1 and 2. With
            // no main channel, numbering starts at 0 for the first additional one.
            if (mainChannel != null) {
                mainChannel.setMain(true);
                mainChannel.setOrder(order);
                order++;
                allChannels.add(mainChannel);
            }
            if (additionalChannels != null) {
                for (StreamChannel channel : additionalChannels) {
                    channel.setMain(false);
                    channel.setOrder(order++);
                    allChannels.add(channel);
                }
            }
        }

        return allChannels;
    }

    public void setMainChannel(int position) {
        List<StreamChannel> channels = getAllChannels();
        mainChannel = channels.get(position);
    }

    public boolean hasAdditionalChannels() {
        // True when the source additional list is non-empty or the cached list holds more than one
        // channel; the second test covers responses built from a channel list.
        return (additionalChannels != null && !additionalChannels.isEmpty()) || getAllChannels().size() > 1;
    }

    public StreamChannel getMainChannel() {
        return mainChannel;
    }

    public Stream getMainStream() {
        return mainChannel.getMainStream();
    }

    public void setMainStream(final Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String sound_qulity = sharedPref.getString("pref_sound_quelity", context.getResources().getString(R.string.default_sound_quility));
        setMainStream(context, sound_qulity);
    }

    public void setMainStream(final Context context, String title) {
        // RadioConsts is only needed when there is no main channel; in that case a default channel
        // is created and the title is ignored.
        RadioConsts radioConsts = new RadioConsts(context);
        if (mainChannel != null) {
            mainChannel.setMainStream(title);
        } else {
            mainChannel = new StreamChannel(radioConsts);
        }
    }

    public void setAllChannels(List<StreamChannel> allChannels) {
        this.allChannels = allChannels;
    }

    public void setName(String name) {
        this.name = name;
    }
}
