/*
 * Adds a song to favorites on the server and in the local database. Both constructors funnel into
 * setupLike, which reads the Facebook profile and preferences once, so onPreExecute and
 * doInBackground see the same login state. onPreExecute locks and highlights every like button
 * and, for a signed-in profile with no stored server user id, starts a LoginAsyncTask.
 * doInBackground picks one of four URLs, depending on the profile and on whether the song has an
 * id, and stores the favorite when the server status matches "Item saved.". onPostExecute shows a
 * toast, sends an analytics event and, on failure, unlocks the buttons.
 */
package org.symetor.radioapp.asynctask;

import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.Profile;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.symetor.radioapp.PlayerActivity;
import org.symetor.radioapp.components.PrefUtil;
import org.symetor.radioapp.components.RadioConsts;
import org.symetor.radioapp.components.Utils;
import org.symetor.radioapp.components.kDataDownloader;
import org.symetor.radioapp.database.RadioDataSource;
import org.symetor.radioapp.enums.UserStringPreferences;
import org.symetor.radioapp.model.LikeSongResponse;
import org.symetor.radioapp.model.Song;
import org.obteren.radioappcore.R;

/**
 * Async task, which adds a song to the favorites on the server and in the local database.
 */
public class LikeSongAsyncTask extends AsyncTask<Void, Void, Boolean> {
    private PlayerActivity context;
    private Song song;
    private Tracker tracker;
    /**
     * Every view showing this song's like state; they are changed together so they stay
     * consistent.
     */
    private ArrayList<ImageView> likeButtons;
    private String likeURL;
    private boolean updateAllSongs;
    private Profile profile;
    private PrefUtil prefUtil;

    /**
     * The single-button form wraps the view in a list, so the rest of the task has one code path.
     */
    public LikeSongAsyncTask(PlayerActivity context, Song song, Tracker tracker, ImageView likeButton) {
        ArrayList<ImageView> likeButtons = new ArrayList<>();
        likeButtons.add(likeButton);
        setupLike(context, song, tracker, likeButtons);
    }

    public LikeSongAsyncTask(PlayerActivity context, Song song, Tracker tracker, ArrayList<ImageView> likeButtons) {
        setupLike(context, song, tracker, likeButtons);
    }

    private void setupLike(PlayerActivity context, Song song, Tracker tracker, ArrayList<ImageView> likeButtons){
        this.likeButtons = likeButtons;
        this.context = context;
        this.song = song;
        this.tracker = tracker;
        this.updateAllSongs = false;
        profile = Profile.getCurrentProfile();
        prefUtil = new PrefUtil(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        for(ImageView likeButton : likeButtons){
            likeButton.setClickable(false);
            likeButton.setPressed(true);
            likeButton.setSelected(true);
        }
        // A signed-in user without a stored server user id gets a LoginAsyncTask, which receives
        // the same song and buttons.
        if(profile != null && prefUtil.getStringPreference(UserStringPreferences.UserId) == null){
            LoginAsyncTask asyncTask = new LoginAsyncTask(context, profile.getId(), song, likeButtons);
            asyncTask.execute();
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean b;
        // Server status that counts as success; it is compared ignoring case, so "item saved."
        // also matches.
        String successStatus = "Item saved.";
        // When Utils.checkSong returns true, no request is made and the task reports success
        // directly.
        if (!Utils.checkSong(song)) {
            try {
                RadioConsts radioConsts = new RadioConsts(context);
                // Songs with a server id are liked by id. Otherwise artist and title are
                // URL-encoded as UTF-8 and sent by name; for example "AC/DC" becomes "AC%2FDC".
                if (song.hasSongId()) {
                    if(profile != null){
                        likeURL = radioConsts.getUserLikeUrl(song.getSongId(), prefUtil.getStringPreference(UserStringPreferences.UserId), profile.getId());
                    } else {
                        likeURL = radioConsts.getAddFavoriteByIdUrl() + "&songId=" + song.getSongId() + "&udid=" + Utils.getDeviceID(context);
                    }
                } else {
                    String uArtist = URLEncoder.encode(song.getArtist(), "UTF-8");
                    String uSong = URLEncoder.encode(song.getTitle(), "UTF-8");
                    if(profile != null){
                        likeURL = radioConsts.getUserLikeByNameUrl(uArtist, uSong, prefUtil.getStringPreference(UserStringPreferences.UserId), profile.getId());
                    }else {
                        likeURL = radioConsts.getAddFavoriteUrl() + "&artist=" + uArtist + "&song=" + uSong + "&udid=" + Utils.getDeviceID(context);
                    }
                }

                boolean respondStatus = false;

                Gson gson = new GsonBuilder()
                        .setDateFormat("yyyy-MM-dd HH:mm:ss")
                        .create();
                kDataDownloader dl = new kDataDownloader(null, null, likeURL);
                String result = dl.download(true, context);

                RadioDataSource dataSource = new RadioDataSource(context);
                // A null or empty reply skips all database work and leaves respondStatus false.
                if (Utils.isNotEmptyString(result)) {
                    LikeSongResponse response;
                    String resultStatus;
                    try {
                        // The database is opened inside the try, so a parse or update failure
                        // after opening still closes it before returning false.
                        dataSource.open();
                        response = gson.fromJson(result, LikeSongResponse.class);
                        resultStatus = response.getStatus();
                        Utils.updateSongsInfo(context, dataSource, response.getSongs(), response.getLastLikeDate());
                    } catch (Exception e) {
                        e.printStackTrace();
                        dataSource.close();
                        return false;
                    }
                    respondStatus = successStatus.equalsIgnoreCase(resultStatus);
                    if (respondStatus) {
                        // Even with a matching status, the result becomes false if
                        // Utils.addToFavorites returns false.
                        respondStatus = Utils.addToFavorites(dataSource, song, response);
                    }
                    // Runs whatever the status, so song changes from the server are recorded even
                    // when the like itself failed.
                    updateAllSongs = Utils.updateAllSongs(dataSource, response.getSongs());
                    dataSource.close();

                }
                b = respondStatus;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                b = false;
            }
        } else {
            b = true;
        }
        return b;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        if (success) {
            Toast.makeText(context, song.toMessage() + " " + context.getString(R.string.added_to_favorites), Toast.LENGTH_SHORT).show();
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("ClickButton")
                    .setAction("Like")
                    .build());
            // The current song UI is refreshed only when the response changed stored songs.
            if(updateAllSongs){
                context.updateCurrentSongUI();
            }
        } else {
            // Undoes the locked, highlighted state set in onPreExecute so the user can try again.
            for (ImageView likeButton : likeButtons) {
                likeButton.setSelected(false);
                likeButton.setPressed(false);
                likeButton.setClickable(true);
            }
            Toast.makeText(context, context.getString(R.string.not_added_to_favorites), Toast.LENGTH_SHORT).show();
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("ClickButton")
                    .setAction("Like Unsuccessfully")
                    .setLabel(likeURL)
                    .build());
        }
    }
}
