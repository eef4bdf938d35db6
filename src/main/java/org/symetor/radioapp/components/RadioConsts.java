/*
 * Each getter builds its value on demand from string and boolean resources, so another station's
 * build differs only in those resources. API endpoints join SITE_URL, "/api/" and a path, and
 * caller values in queries go through encode. One flag, the service restart, lives in the default
 * SharedPreferences instead.
 */
package org.symetor.radioapp.components;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.preference.PreferenceManager;

import org.symetor.radioapp.enums.UserStringPreferences;
import org.symetor.radioapp.model.Stream;
import org.obteren.radioappcore.R;

/**
 * The station's settings, read from the app's resources. Every URL is built on SITE_URL; those that
 * callers extend with "&name=value" already carry a query.
 */
public class RadioConsts {
    /**
     * This key shares the default SharedPreferences file that PrefUtil and the settings screen
     * use.
     */
    private static final String SERVICE_RESTART_PLAYING = "ServiceRestartPlaying";

    private Context context;
    private Resources res;

    public RadioConsts(Context context) {
        this.context = context;
        this.res = context.getResources();
    }

    public String getSite() {
        return res.getString(R.string.SITE_URL);
    }

    public String getSiteDomain() {
        // Only the host part, without scheme, port or path; a SITE_URL without a scheme gives
        // null.
        return Uri.parse(getSite()).getHost();
    }

    private String api(String path) {
        // No separator is added, so with path "streams" the result is SITE_URL + "/api/streams"; a
        // SITE_URL ending in a slash would give a double slash.
        return getSite() + "/api/" + path;
    }

    private static String encode(String value) {
        // Null becomes an empty value, so a missing id sends "&fbId=" rather than "null".
        // Uri.encode escapes reserved characters, e.g. "a b&c" becomes "a%20b%26c", so a value
        // cannot split the query.
        return value == null ? "" : Uri.encode(value);
    }

    public String getLastUpdates() {
        return api("last_updates");
    }

    public String getStreamsUrl() {
        return api("streams");
    }

    public String getBrandingUrl() {
        return api("branding");
    }

    public String getBannerUrl() {
        return api("banner");
    }

    public String getOnAirUrl() {
        return api("on_air");
    }

    public String getScheduleUrl() {
        return api("schedule");
    }

    public String getContactsUrl() {
        return api("contacts");
    }

    public String getAboutUrl() {
        return api("about");
    }

    public String getAnnualAwardsUrl() {
        return api("annual_awards");
    }

    public String getFavoritesUrl() {
        // The action rides in the query, so these URLs already hold "?" and callers add
        // "&name=value" pairs.
        return api("favorites?action=list");
    }

    public String getAddFavoriteByIdUrl() {
        return api("favorites?action=add");
    }

    public String getAddFavoriteUrl() {
        return api("favorites?action=add_by_name");
    }

    public String getRemoveFavoriteUrl() {
        return api("favorites?action=remove");
    }

    public String getLoginUrl(String udid, String loginId) {
        return api("user/login?udid=" + encode(udid) + "&fbId=" + encode(loginId));
    }

    public String getUserLikeUrl(String songId, String userId, String loginId) {
        return api("user/like?songId=" + encode(songId) + "&userId=" + encode(userId) + "&fbId=" + encode(loginId));
    }

    /**
     * Encoding artist and song again would turn each "%" into "%25", so "%20" would reach the
     * server as "%2520".
     */
    public String getUserLikeByNameUrl(String artist, String song, String userId, String loginId) {
        // artist and song come URL-encoded already.
        return api("user/like?artist=" + artist + "&song=" + song + "&userId=" + encode(userId) + "&fbId=" + encode(loginId));
    }

    public String getUserDislikeUrl(String favoriteId, String songId, String userId, String loginId) {
        return api("user/dislike?favoriteId=" + encode(favoriteId) + "&songId=" + encode(songId)
                + "&userId=" + encode(userId) + "&fbId=" + encode(loginId));
    }

    /**
     * The songs changed since the stored LastLikeDate, for the signed-in user.
     */
    public String getUserUpdatedSongsUrl(String loginId) {
        // Both preferences are read at call time; an unset UserId or LastLikeDate becomes an empty
        // parameter through encode.
        PrefUtil prefUtil = new PrefUtil(context);
        return api("user/songs?userId=" + encode(prefUtil.getStringPreference(UserStringPreferences.UserId))
                + "&fbId=" + encode(loginId) + "&lastLikeDate=" + encode(prefUtil.getStringPreference(UserStringPreferences.LastLikeDate)));
    }

    public String getFirebaseSaveTokenUrl(String token, String userId, String loginId) {
        return api("push/save?token=" + encode(token) + "&userId=" + encode(userId) + "&fbId=" + encode(loginId));
    }

    public String getFirebaseRemoveTokenUrl(String token) {
        return api("push/remove?token=" + encode(token));
    }

    public String getLiveTvUrl() {
        // LIVE_TV_PATH is joined to the site with no separator, as DEFAULT_STREAM_PATH is below.
        return getSite() + res.getString(R.string.LIVE_TV_PATH);
    }

    public String getFbFakeShareUrl() {
        // Ends in "song=" so callers append the song value directly.
        return getSite() + "/share?song=";
    }

    public String getFbImageUrl() {
        return getSite() + "/images/share.png";
    }

    public String getCurrentShow() {
        return res.getString(R.string.CURRENT_SHOW);
    }

    public Stream getDefaultStream() {
        // The title is default_sound_quility, the same value the settings screen falls back to for
        // the sound quality.
        return new Stream(res.getString(R.string.default_sound_quility), getSite() + res.getString(R.string.DEFAULT_STREAM_PATH),
                "ogg", true);
    }

    public String getDefaultMetadataUrl() {
        // Fixed to channel 0, with the query already begun.
        return api("metadata?channel=0");
    }

    public String getPpGemiusIdentifier() {
        return res.getString(R.string.GEMIUS_IDENTIFIER);
    }

    public boolean hasPlaylist() {
        // These boolean resources let each build switch features on or off without code changes.
        return res.getBoolean(R.bool.has_playlist);
    }

    public boolean hasSchedule() {
        return res.getBoolean(R.bool.has_schedule);
    }

    public boolean hasLiveTv() {
        return res.getBoolean(R.bool.has_live_tv);
    }

    public boolean hasChannelChangingColor() {
        return res.getBoolean(R.bool.has_channel_changing_color);
    }

    public boolean getServiceRestartPlaying() {
        // Reads false until setServiceRestartPlaying stores a value.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SERVICE_RESTART_PLAYING, false);
    }

    public void setServiceRestartPlaying(boolean value) {
        // apply writes to disk later, but updates the in-memory map at once, so a read right after
        // sees the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(SERVICE_RESTART_PLAYING, value).apply();
    }
}
