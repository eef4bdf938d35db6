/*
 * Logs the user out. onPreExecute clears the Facebook token, server user id and last like date
 * from preferences on the UI thread. doInBackground re-sends the Firebase registration and empties
 * both the in-memory and stored favorites, always returning true. onPostExecute returns to the
 * player fragment and resets the like button.
 */
package org.symetor.radioapp.asynctask;

import android.os.AsyncTask;
import android.view.View;

import org.symetor.radioapp.PlayerActivity;
import org.symetor.radioapp.components.PrefUtil;
import org.symetor.radioapp.database.RadioDataSource;
import org.symetor.radioapp.enums.UserStringPreferences;
import org.symetor.radioapp.service.FirebaseIDService;

/**
 * Async task, which logs the user out and clears the local favorites in the background.
 */
public class LogoutAsyncTask extends AsyncTask<Void, Void, Boolean> {
    private PlayerActivity activity;
    private View likeButton;

    public LogoutAsyncTask(PlayerActivity activity, View likeButton) {
        this.activity = activity;
        this.likeButton = likeButton;
    }


    @Override
    protected void onPreExecute() {
        // Preferences are cleared before the background work starts, so the registration sent in
        // doInBackground happens after they are removed.
        PrefUtil prefUtil = new PrefUtil(activity);
        prefUtil.clearStringPreference(UserStringPreferences.FacebookToken);
        prefUtil.clearStringPreference(UserStringPreferences.UserId);
        prefUtil.clearStringPreference(UserStringPreferences.LastLikeDate);
        super.onPreExecute();
    }


    @Override
    protected Boolean doInBackground(Void... params) {
        FirebaseIDService.sendRegistrationToServer(activity);
        PlayerActivity.myFavorites.clear();
        RadioDataSource dataSource = new RadioDataSource(activity);
        dataSource.open();
        dataSource.deleteAllFavorites();
        dataSource.close();
        return true;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        activity.returnToPlayerFragment();
        // likeButton may be null, in which case only the switch to the player fragment happens.
        if(likeButton != null){
            likeButton.setSelected(false);
            likeButton.setPressed(false);
            likeButton.setClickable(true);
        }
    }
}
