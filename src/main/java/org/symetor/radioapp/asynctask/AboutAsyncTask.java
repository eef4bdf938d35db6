/*
 * The download and JSON parse run off the main thread in doInBackground. The parsed object waits
 * in a field for onPostExecute, which has the base class check the menu item, then passes the
 * object to a new fragment and swaps it into the container.
 */
package org.symetor.radioapp.asynctask;

import android.os.Bundle;
import android.support.design.widget.NavigationView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.symetor.radioapp.AboutFragment;
import org.symetor.radioapp.PlayerActivity;
import org.symetor.radioapp.components.RadioConsts;
import org.symetor.radioapp.components.Utils;
import org.symetor.radioapp.components.kDataDownloader;
import org.symetor.radioapp.model.AboutRadio;
import org.obteren.radioappcore.R;

/**
 * Downloads the station's about text and opens AboutFragment with it. A failure leaves the screen
 * as it is.
 */
public class AboutAsyncTask extends MenuItemAsyncTask {
    private AboutRadio about;

    public AboutAsyncTask(PlayerActivity activity, NavigationView navigationView, int menuItemID) {
        super(activity, navigationView, menuItemID);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        String url = new RadioConsts(activity).getAboutUrl();
        // A null or empty response counts as failure, and so does unparsable JSON.
        String result = new kDataDownloader(null, null, url).download(true, activity);
        if (Utils.isNotEmptyString(result)) {
            try {
                about = new Gson().fromJson(result, AboutRadio.class);
                // A JSON null gives a null object, and an object without a body gives a null body.
                // Both fail, so the fragment never opens without text.
                return about != null && about.getBody() != null;
            } catch (JsonParseException e) {
                return false;
            }
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // Runs first; the base class checks the menu item only when success is true.
        super.onPostExecute(success);
        if (success) {
            AboutFragment aboutFragment = new AboutFragment();
            Bundle args = new Bundle();
            // AboutRadio goes in as a Serializable, which the fragment reads back under
            // ABOUT_EXTRA.
            args.putSerializable(AboutFragment.ABOUT_EXTRA, about);
            aboutFragment.setArguments(args);
            // replace drops whatever fragment the container held, and no back-stack entry is
            // added, so Back does not return to it.
            activity.getFragmentManager().beginTransaction()
                    .replace(R.id.container, aboutFragment).commit();
        }
    }
}
