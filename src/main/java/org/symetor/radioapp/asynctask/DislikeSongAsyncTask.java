/*
 * Removes one song from the user's favorites on the server and in the local database. onPreExecute
 * locks the button and shows a progress dialog. doInBackground builds a signed-in or device-based
 * URL, calls the server and, on a success reply, refreshes song data and deletes the local
 * favorite. onPostExecute then updates the adapter, the songs counter and the analytics tracker.
 * The dislikeURL and updateAllSongs fields carry results from the background thread to
 * onPostExecute, so they only hold meaningful values after doInBackground has run.
 */
package org.symetor.radioapp.asynctask;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Profile;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.symetor.radioapp.FavoritesFragment;
import org.symetor.radioapp.PlayerActivity;
import org.symetor.radioapp.adapter.SongItemAdapter;
import org.symetor.radioapp.components.PrefUtil;
import org.symetor.radioapp.components.RadioConsts;
import org.symetor.radioapp.components.Utils;
import org.symetor.radioapp.components.kDataDownloader;
import org.symetor.radioapp.database.RadioDataSource;
import org.symetor.radioapp.enums.UserStringPreferences;
import org.symetor.radioapp.model.Song;
import org.symetor.radioapp.model.UserUpdatedSongsResponse;
import org.obteren.radioappcore.R;

/**
 * Async task, which removes a song from the favorites on the server and in the local database.
 */
public class DislikeSongAsyncTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * Activity used for resources, preferences and the database, and for finding the songs counter
     * view and the favorites fragment.
     */
    private PlayerActivity context;
    private ProgressDialog dialog;
    private Song song;
    private SongItemAdapter adapter;
    private Tracker tracker;
    private String dislikeURL;
    private ImageButton button;
    /**
     * Set in doInBackground from Utils.updateAllSongs and read in onPostExecute to decide whether
     * the favorites fragment must be repopulated.
     */
    private boolean updateAllSongs;

    public DislikeSongAsyncTask(PlayerActivity context, Song song, SongItemAdapter adapter, Tracker tracker, ImageButton button) {
        this.context = context;
        this.song = song;
        this.adapter = adapter;
        this.tracker = tracker;
        this.button = button;
        this.updateAllSongs = false;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Blocks repeated taps while the request runs; only the failure branch of onPostExecute
        // makes the button clickable again.
        button.setPressed(true);
        button.setClickable(false);
        dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(R.string.remove_of_favorites_dialog));
        dialog.show();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        RadioConsts radioConsts = new RadioConsts(context);
        Profile profile = Profile.getCurrentProfile();
        PrefUtil prefUtil = new PrefUtil(context);
        // With a signed-in Facebook profile, the URL carries the favorite id, the song id, the
        // stored server user id and the profile id; otherwise it carries the device id and the
        // favorite id passed as songid.
        if(profile != null){
            dislikeURL = radioConsts.getUserDislikeUrl(song.getFavoriteId(), song.getSongId(), prefUtil.getStringPreference(UserStringPreferences.UserId), profile.getId());
        }else {
            dislikeURL = radioConsts.getRemoveFavoriteUrl() + "&udid=" + Utils.getDeviceID(context) + "&songid=" + song.getFavoriteId();
        }
        boolean respondStatus = false;
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create();
        kDataDownloader dl = new kDataDownloader(null, null, dislikeURL);
        String result = dl.download(true, context);
        // A null or empty reply skips the database entirely and leaves respondStatus false, so the
        // task reports failure.
        if (Utils.isNotEmptyString(result)) {
            RadioDataSource datasource = new RadioDataSource(context);
            datasource.open();
            try {
                UserUpdatedSongsResponse response = gson.fromJson(result, UserUpdatedSongsResponse.class);
                // Song info is updated and the favorite deleted only when the success flag is
                // exactly 1; any other value returns false.
                if(response.getSuccess() == 1) {
                    Utils.updateSongsInfo(context, datasource, response.getSongs(), response.getLastLikeDate());
                    respondStatus = true;
                    datasource.deleteFavorite(song);
                    updateAllSongs = Utils.updateAllSongs(datasource, response.getSongs());
                }
            } catch (Exception e) {
                e.printStackTrace();
                datasource.close();
                return false;
            }
            datasource.close();
        }

        return respondStatus;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        dialog.dismiss();
        if (success) {
            adapter.remove(song);
            adapter.notifyDataSetChanged();
            Toast.makeText(context, song.toMessage() + " " + context.getString(R.string.remove_of_favorites), Toast.LENGTH_SHORT).show();
            tracker.send(new HitBuilders.EventBuilder().setCategory("ClickButton").setAction("Dislike").build());
            TextView songsCountView = (TextView)context.findViewById(R.id.songsCount);
            if(songsCountView != null){
                // The counter text is parsed as an integer and lowered by one, so "12" becomes
                // "11".
                songsCountView.setText(String.valueOf(Integer.parseInt(songsCountView.getText().toString()) - 1));
            }
            if(updateAllSongs){
                // Looked up only when the response changed other stored songs; the fragment may
                // not be attached, hence the null check.
                FavoritesFragment favoritesFragment = (FavoritesFragment) context.getFragmentManager().findFragmentByTag(PlayerActivity.FAVORITES_FRAGMENT_TAG);
                if(favoritesFragment != null){
                    favoritesFragment.populateFavorites();
                }
            }
        } else {
            button.setClickable(true);
            Toast.makeText(context, context.getString(R.string.not_remove_of_favorites), Toast.LENGTH_SHORT).show();
            // Failed attempts are logged with the request URL as the event label.
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("ClickButton")
                    .setAction("Dislike Unsuccessfully")
                    .setLabel(dislikeURL)
                    .build());
        }
    }
}
