/*
 * Synchronizes the static PlayerActivity.myFavorites list and the local favorites table with the
 * server, using a stored version value to skip the download when nothing changed. doInBackground
 * compares the local Favorites version with the one the activity reports. On a mismatch it
 * downloads a plain JSON array for device users or an update response for signed-in users, then
 * records the new version and reloads myFavorites from the database. onPostExecute publishes the
 * outcome through the static myFavoritesDownloaded flag and refreshes the player and favorites
 * fragments.
 */
package org.symetor.radioapp.asynctask;

import android.app.FragmentManager;
import android.os.AsyncTask;

import com.facebook.Profile;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.symetor.radioapp.FavoritesFragment;
import org.symetor.radioapp.PlayerActivity;
import org.symetor.radioapp.PlayerFragment;
import org.symetor.radioapp.components.PrefUtil;
import org.symetor.radioapp.components.RadioConsts;
import org.symetor.radioapp.components.Utils;
import org.symetor.radioapp.components.kDataDownloader;
import org.symetor.radioapp.database.RadioDataSource;
import org.symetor.radioapp.database.Version;
import org.symetor.radioapp.enums.UserStringPreferences;
import org.symetor.radioapp.enums.VersionType;
import org.symetor.radioapp.model.Song;
import org.symetor.radioapp.model.UserUpdatedSongsResponse;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Async task, which synchronizes the favorite songs with the server in the background.
 */
public class FavoritesAsyncTask extends AsyncTask<Void, Boolean, Boolean> {
    PlayerActivity activity;

    public FavoritesAsyncTask(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }


    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean success;
        RadioDataSource datasource = new RadioDataSource(activity);
        datasource.open();
        // check the current version of the song favorites in the application
        Version localVersion = datasource.getVersion(VersionType.Favorites);
        // check the current version in the server
        String serverVersion = activity.getFavoritesVersion();
        Profile profile = Profile.getCurrentProfile();
        // A download happens only when the server version is known and either no local version
        // exists or the values differ; a null server version falls to the else branch and only
        // reloads from the database.
        if (serverVersion != null &&
                (localVersion == null
                        || !localVersion.getValue().equals(serverVersion))) {
            // If there isn't a version in the local database
            if (localVersion == null) {
                // With no stored version, the saved last like date is cleared before the download.
                PrefUtil prefUtil = new PrefUtil(activity);
                prefUtil.clearStringPreference(UserStringPreferences.LastLikeDate);
            }
            Gson gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd HH:mm:ss")
                    .create();
            RadioConsts radioConsts = new RadioConsts(activity);
            try {
                String regURL;
                if(profile != null){
                    regURL = radioConsts.getUserUpdatedSongsUrl(profile.getId());
                } else{
                    regURL = radioConsts.getFavoritesUrl() + "&udid=" + Utils.getDeviceID(activity);
                }
                kDataDownloader dl = new kDataDownloader(null, null, regURL);
                String result = dl.download(true, activity);
                // If there isn't a result from the server
                if (result == null) {
                    datasource.close();
                    return false;
                }
                // empty the in-memory favorite songs list
                PlayerActivity.myFavorites.clear();
                // if the user isn't logged in
                if (profile == null) {
                    // and has any songs add them into the database
                    if (result.length() != 0) {
                        // For a device user the reply is a JSON array of songs. The table is wiped
                        // and refilled only when the reply is non-empty, so an empty string keeps
                        // the existing rows but still stores the new version.
                        JSONArray jFavorites = new JSONArray(result);
                        datasource.deleteAllFavorites();
                        for (int i = 0; i < jFavorites.length(); i++) {
                            // Each element is taken as a string and parsed by Gson, which applies
                            // the date format set above.
                            Song sg = gson.fromJson((jFavorites.getString(i)), Song.class);
                            datasource.insertFavorite(sg);
                        }
                    }
                } else {
                    // else update the songs info
                    try {
                        UserUpdatedSongsResponse response = gson.fromJson(result, UserUpdatedSongsResponse.class);
                        if(response.getSongs() != null) {
                            // For a signed-in user, rows are updated through Utils.updateSongsInfo
                            // rather than replaced; a reply without songs changes nothing but
                            // still counts as success.
                            Utils.updateSongsInfo(activity, datasource, response.getSongs(), response.getLastLikeDate());
                        }
                    } catch (Exception e) {
                        // The list cleared above is restored from the database before failing, so
                        // myFavorites is not left empty.
                        PlayerActivity.myFavorites = datasource.getAllFavorites();
                        datasource.close();
                        return false;
                    }
                }
                // The version is written only after the songs were stored, so a failed download
                // keeps the old version and the next run downloads again.
                if (localVersion == null) {
                    datasource.insertVersion(VersionType.Favorites, serverVersion);
                } else {
                    datasource.updateVersion(VersionType.Favorites, serverVersion);
                }
                PlayerActivity.myFavorites = datasource.getAllFavorites();
            } catch (JSONException e) {
                // As with the Gson failure, a malformed array restores myFavorites from the table
                // before reporting failure.
                PlayerActivity.myFavorites = datasource.getAllFavorites();
                datasource.close();
                return false;
            }
        } else {
            // Versions match: there is no network call, and myFavorites is reloaded from the local
            // table.
            PlayerActivity.myFavorites.clear();
            PlayerActivity.myFavorites = datasource.getAllFavorites();
        }
        success = true;

        datasource.close();

        return success;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        FragmentManager fragmentManager = activity.getFragmentManager();
        if(success){
            PlayerFragment playerFragment = (PlayerFragment) fragmentManager.findFragmentByTag(PlayerActivity.PLAYER_FRAGMENT_TAG);
            // The static flag records whether the last synchronization succeeded.
            PlayerActivity.myFavoritesDownloaded = true;
            activity.updateCurrentSongUI();
            if(playerFragment != null){
                playerFragment.setLikeButtonState();
            }
        } else {
            PlayerActivity.myFavoritesDownloaded = false;
        }
        // Repopulated in both outcomes; on failure myFavorites holds either the database contents
        // or its previous values, since a null reply returns before the list is cleared.
        FavoritesFragment favoritesFragment = (FavoritesFragment)fragmentManager.findFragmentByTag(PlayerActivity.FAVORITES_FRAGMENT_TAG);
        if(favoritesFragment != null){
            favoritesFragment.populateFavorites();
        }
    }
}
