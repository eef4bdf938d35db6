/*
 * Describes one radio channel: its title, logo, colour, metadata URL, how many songs the metadata
 * request asks for, and its streams. Streams arrive as one main stream plus a list of additional
 * ones. getAllStreams merges them once into a cached list with the main stream first, and both
 * selection by title and the settings title list work from that list. The song count is kept as
 * text, and "3" marks a channel with a playlist.
 */
package org.symetor.radioapp.model;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.symetor.radioapp.components.RadioConsts;
import org.obteren.radioappcore.R;

public class StreamChannel implements Serializable {

    private static final long serialVersionUID = -5951851919829153020L;

    private String title;
    private String logo;
    @SerializedName("stream")
    private Stream mainStream;
    @SerializedName("additional_streams")
    private List<Stream> additionalStreams;
    private List<Stream> allStreams;
    private int order;
    private String metaSongsNumber;
    private boolean isMain;
    private String metaUrl;
    private String color_2;

    public StreamChannel(RadioConsts radioConsts) {
        this.title = "Default Channel";
        this.mainStream = radioConsts.getDefaultStream();
        this.metaUrl = radioConsts.getDefaultMetadataUrl();
        // Three songs cover previous, current and next, which matches hasPlaylist checking for
        // "3".
        if (radioConsts.hasPlaylist()) {
            this.metaSongsNumber = "3";
        } else {
            this.metaSongsNumber = "1";
        }
    }

    public StreamChannel(int order, String logo, boolean isMain, int songsNumber, String metaUrl, String title, String color) {
        this.title = title;
        this.order = order;
        this.metaUrl = metaUrl;
        this.isMain = isMain;
        this.logo = logo;
        this.color_2 = color;
        this.metaSongsNumber = Integer.toString(songsNumber);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public List<Stream> getAllStreams() {

        // The list is built only on the first call and then cached. Later changes to mainStream or
        // additionalStreams are not reflected unless setAllStreams replaces the cache. With
        // neither source set, the list is empty.
        if (allStreams == null) {
            allStreams = new ArrayList<>();
            if (mainStream != null) {
                mainStream.setMain(true);
                allStreams.add(mainStream);
            }
            if (additionalStreams != null) {
                allStreams.addAll(additionalStreams);
                for (Stream stream : additionalStreams) {
                    stream.setMain(false);
                }
            }
        }

        return allStreams;
    }

    public void setMainStream(String title) {
        List<Stream> streams = getAllStreams();
        // Every stream is checked, so with duplicate titles the last match wins, and no match
        // leaves mainStream unchanged. A null title picks the first stream and throws on an empty
        // list. isMain flags are not updated.
        if (title != null) {
            for (Stream stream : streams) {
                if (title.equals(stream.getTitle())) {
                    mainStream = stream;
                }
            }
        } else {
            mainStream = streams.get(0);
        }
    }

    public Stream getMainStream() {
        return mainStream;
    }

    public int getOrder() {
        return order;
    }

    protected void setOrder(int order) {
        this.order = order;
    }

    public String getMetaSongsNumber() {
        return metaSongsNumber;
    }

    public String getMetaUrl() {
        // Appends with "&", so metaUrl is expected to contain a query string already: "...?id=7"
        // with count "3" gives "...?id=7&songsNumber=3". A null or empty metaUrl yields an empty
        // string.
        return (metaUrl != null && !"".equals(metaUrl)) ? metaUrl + "&songsNumber=" + metaSongsNumber : "";
    }

    public boolean hasPlaylist() {
        return metaSongsNumber.equals("3");
    }

    public boolean isMain() {
        return isMain;
    }

    public void setMain(boolean main) {
        isMain = main;
    }

    public void setAllStreams(List<Stream> allStreams) {
        this.allStreams = allStreams;
    }

    public List<String> getSettingStreamsTitles() {
        List<Stream> streams = getAllStreams();
        List<String> entries = new ArrayList<>();
        for (Stream stream : streams) {
            if (stream.getTitle() != null) {
                entries.add(stream.getTitle());
            }
        }
        return entries;
    }

    public String getColorString() {
        return color_2;
    }

    public int getColorResource(Context context) {
        if (color_2 != null) {
            // parseColor throws IllegalArgumentException for text it cannot parse; only a null
            // colour falls back to the primary colour resource.
            return Color.parseColor(color_2);
        }
        return ContextCompat.getColor(context, R.color.primary_color);
    }
}
