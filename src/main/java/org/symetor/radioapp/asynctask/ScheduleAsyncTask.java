/*
 * Downloads today's show schedule, rebuilds the shared PlayerActivity.todaySchedule list from it,
 * and then shows the schedule screen. The list is cleared before the download, so a failed fetch
 * leaves it empty. onPostExecute stores in PlayerActivity.updateSchedule whether this attempt
 * failed.
 */
package org.symetor.radioapp.asynctask;

import android.support.design.widget.NavigationView;

import org.symetor.radioapp.PlayerActivity;
import org.symetor.radioapp.ScheduleFragment;
import org.symetor.radioapp.components.RadioConsts;
import org.symetor.radioapp.components.Utils;
import org.symetor.radioapp.components.kDataDownloader;
import org.symetor.radioapp.model.Show;
import org.obteren.radioappcore.R;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//Loads the schedule
public class ScheduleAsyncTask extends MenuItemAsyncTask {

    public ScheduleAsyncTask(PlayerActivity activity, NavigationView navigationView, int menuItemID) {
        super(activity, navigationView, menuItemID);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        // Cleared before downloading, so a failure leaves the list empty rather than holding an
        // old schedule.
        PlayerActivity.todaySchedule.clear();

        try {
            RadioConsts radioConsts = new RadioConsts(activity);
            String regURL = radioConsts.getScheduleUrl();
            kDataDownloader dl = new kDataDownloader(null, null, regURL);
            String result = dl.download(true, activity);

            if (Utils.isNotEmptyString(result)) {
                JSONArray jEvents = new JSONArray(result);

                for (int i = 0; i < jEvents.length(); i++) {

                    // Fields are read with opt getters, so a missing "time_start" or "show"
                    // becomes an empty string and a missing "on_air" becomes false.
                    JSONObject currentEvent = jEvents.optJSONObject(i);

                    String showStart = currentEvent.optString("time_start");
                    String showName = currentEvent.optString("show");
                    boolean onAir = currentEvent.optBoolean("on_air");

                    Show sh = new Show(showName, showStart, onAir);
                    PlayerActivity.todaySchedule.add(sh);
                }

                return true;
            }
        } catch (JSONException e) {
            return false;
        }

        return false;
    }


    @Override
    protected void onPostExecute(final Boolean success) {
        super.onPostExecute(success);

        if (success) {
            // On success the flag is cleared and the container is replaced with ScheduleFragment;
            // on failure the flag is set to true instead.
            PlayerActivity.updateSchedule = false;
            activity.getFragmentManager().beginTransaction().replace(R.id.container, new ScheduleFragment()).commit();
        } else {
            PlayerActivity.updateSchedule = true;
        }
    }
}
