package org.symetor.radioapp.model;

/**
 * The server's last_updates answer: the favourites version, the channels button icon and the
 * channels stamp.
 */
public class LastUpdates {

    private String favoritesVersion;
    private String channelsIconUrl;
    private String channelsLastUpdate;

    public String getFavoritesVersion() {
        return favoritesVersion;
    }

    public String getChannelsIconUrl() {
        return channelsIconUrl;
    }

    public String getChannelsLastUpdate() {
        return channelsLastUpdate;
    }
}
