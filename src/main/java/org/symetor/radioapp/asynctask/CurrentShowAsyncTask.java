/*
 * Fetches the on-air JSON in the background and stores its show field in the static
 * PlayerActivity.currentShow. On success it runs the activity's updateCurrentShowUI. The static
 * updateCurrentShow flag ends false after a successful run and true after any failure, including
 * an empty download or bad JSON.
 */
package org.symetor.radioapp.asynctask;

import android.os.AsyncTask;

import org.symetor.radioapp.PlayerActivity;
import org.symetor.radioapp.components.RadioConsts;
import org.symetor.radioapp.components.Utils;
import org.symetor.radioapp.components.kDataDownloader;
import org.json.JSONException;
import org.json.JSONObject;

public class CurrentShowAsyncTask extends AsyncTask<Void, Void, Boolean> {

    PlayerActivity activity;

	public CurrentShowAsyncTask(PlayerActivity activity) {
		this.activity = activity;
		
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try{
			RadioConsts radioConsts = new RadioConsts(activity);
	    	
		    String regURL = radioConsts.getOnAirUrl();
			kDataDownloader dl = new kDataDownloader(null, null, regURL);
			String result = dl.download(true, activity);
			if(Utils.isNotEmptyString(result)){
	        	JSONObject curr = new JSONObject(result);
	        	// A missing show key stores an empty string rather than failing.
	        	PlayerActivity.currentShow = curr.optString("show");
	        	return true;
	        }
		}catch (JSONException e) {
            return false;
        }
		return false;
	}

	@Override
	protected void onPostExecute(Boolean success) {
		super.onPostExecute(success);
		if(success){
			// onPostExecute runs on the main thread, so the Runnable is called directly and can
			// touch views.
			activity.updateCurrentShowUI.run();
			PlayerActivity.updateCurrentShow = false;
		}else{
			PlayerActivity.updateCurrentShow = true;
		}
		
	}
}
