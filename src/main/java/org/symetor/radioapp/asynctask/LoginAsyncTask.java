/*
 * Signs the user in with a login id and the device id, then merges the server's favorite songs
 * into PlayerActivity.myFavorites and the local table. onPreExecute clears the static
 * myFavoritesDownloaded flag. doInBackground downloads the login info, adds songs not already
 * present, notes whether currentSong is among them, saves the user id and last like date, and
 * re-sends the Firebase registration. onPostExecute marks favorites as loaded, selects the like
 * buttons if the current song is liked, and returns to the player fragment.
 */
package org.symetor.radioapp.asynctask;

import android.os.AsyncTask;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashSet;

import org.symetor.radioapp.PlayerActivity;
import org.symetor.radioapp.PlayerFragment;
import org.symetor.radioapp.components.PrefUtil;
import org.symetor.radioapp.components.RadioConsts;
import org.symetor.radioapp.components.Utils;
import org.symetor.radioapp.components.kDataDownloader;
import org.symetor.radioapp.database.RadioDataSource;
import org.symetor.radioapp.enums.UserStringPreferences;
import org.symetor.radioapp.model.LoginInfo;
import org.symetor.radioapp.model.Song;
import org.symetor.radioapp.service.FirebaseIDService;

/**
 * Async task, which logs the user in and merges the favorite songs from the server in the background.
 */
public class LoginAsyncTask extends AsyncTask<Void, Void, Boolean> {
    private PlayerActivity activity;
    private String loginId;
    private ArrayList<ImageView> likeButtons;
    private Song currentSong;
    /**
     * Set on the background thread when the server list contains currentSong; read only in
     * onPostExecute.
     */
    private boolean isLiked;

    public LoginAsyncTask(PlayerActivity activity, String loginId, Song currentSong, ImageView likeButton) {
        ArrayList<ImageView> likeButtons = new ArrayList<>();
        likeButtons.add(likeButton);
        setupLogin(activity, loginId, currentSong, likeButtons);
    }

    public LoginAsyncTask(PlayerActivity activity, String loginId, Song currentSong, ArrayList<ImageView> likeButtons) {
        setupLogin(activity, loginId, currentSong, likeButtons);
    }

    private void setupLogin(PlayerActivity activity, String loginId, Song currentSong, ArrayList<ImageView> likeButtons){
        this.activity = activity;
        this.loginId = loginId;
        this.likeButtons = likeButtons;
        this.currentSong = currentSong;
        isLiked = false;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Cleared here so favorites count as not loaded while the merge runs; a failed login
        // leaves it false.
        PlayerActivity.myFavoritesDownloaded = false;
    }


    @Override
    protected Boolean doInBackground(Void... params) {
        RadioDataSource dataSource = new RadioDataSource(activity);
        dataSource.open();
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create();
        try {
            RadioConsts radioConsts = new RadioConsts(activity);
            String regURL = radioConsts.getLoginUrl(Utils.getDeviceID(activity), loginId);
            kDataDownloader dl = new kDataDownloader(null, null, regURL);
            String result = dl.download(true, activity);
            if(!Utils.isNotEmptyString(result)){
                dataSource.close();
                return false;
            }
            LoginInfo loginInfo = gson.fromJson(result, LoginInfo.class);
            // A snapshot of the current favorites used for membership tests, which rely on Song
            // equality and hashing; songs already present are neither added to the list nor
            // inserted again.
            HashSet<Song> myFavorites = new HashSet<>(PlayerActivity.myFavorites);
            for(Song song : loginInfo.getSongs()){
                if(!myFavorites.contains(song)){
                    PlayerActivity.myFavorites.add(song);
                    dataSource.insertFavorite(song);
                }
                if(currentSong.equals(song)){
                    isLiked = true;
                }
            }
            PrefUtil prefUtil = new PrefUtil(activity);
            // The stored user id is what the like and dislike tasks put into their signed-in URLs.
            prefUtil.saveStringPreference(UserStringPreferences.UserId, loginInfo.getId());
            prefUtil.saveStringPreference(UserStringPreferences.LastLikeDate, loginInfo.getLastLikeDate());
            FirebaseIDService.sendRegistrationToServer(activity);
        } catch (Exception e) {
            dataSource.close();
            return false;
        }
        dataSource.close();
        return true;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        if(success){
            PlayerActivity.myFavoritesDownloaded = true;
            if(isLiked){
                // The button list may be null, in which case only the flag and the fragment are
                // updated.
                if(likeButtons != null){
                    for(ImageView likeButton : likeButtons){
                        likeButton.setSelected(true);
                        likeButton.setPressed(true);
                        likeButton.setClickable(false);
                    }
                }
            }
            // Reached only on success; on failure the screen is left unchanged and the flag stays
            // false.
            activity.returnToPlayerFragment();
            PlayerFragment playerFragment = (PlayerFragment) activity.getFragmentManager().findFragmentByTag(PlayerActivity.PLAYER_FRAGMENT_TAG);
            if(playerFragment != null){
                playerFragment.setLikeButtonState();
            }
        }
    }
}
