/*
 * Downloads the annual awards JSON in the background and parses it with Gson into the activity's
 * annualAwards field. Back on the main thread, it asks the player fragment, if one is registered
 * under its tag, to set up its awards display.
 */
package org.symetor.radioapp.asynctask;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.symetor.radioapp.PlayerActivity;
import org.symetor.radioapp.PlayerFragment;
import org.symetor.radioapp.components.RadioConsts;
import org.symetor.radioapp.components.Utils;
import org.symetor.radioapp.components.kDataDownloader;
import org.symetor.radioapp.model.AnnualAwards;

public class AnnualAwardsUrlAsyncTask extends AsyncTask<Void, Void, Boolean> {
    private PlayerActivity activity;


    public AnnualAwardsUrlAsyncTask(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        RadioConsts radioConsts = new RadioConsts(activity);
        Gson gson = new GsonBuilder().create();
        String url = radioConsts.getAnnualAwardsUrl();
        kDataDownloader dl = new kDataDownloader(null, null, url);
        String result = dl.download(true, activity);
        // An empty download leaves annualAwards unchanged, yet true is returned either way, and
        // onPostExecute ignores the flag and always attempts the setup.
        if (Utils.isNotEmptyString(result)) {
            activity.annualAwards = gson.fromJson(result, AnnualAwards.class);
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        // The lookup by tag returns null when no player fragment is attached, and in that case
        // nothing is updated.
        PlayerFragment playerFragment = (PlayerFragment) activity.getFragmentManager().findFragmentByTag(PlayerActivity.PLAYER_FRAGMENT_TAG);
        if (playerFragment != null) {
            playerFragment.setupAnnualAwards();
        }
    }

}
