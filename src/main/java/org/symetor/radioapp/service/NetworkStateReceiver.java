/*
 * Reacts to connectivity broadcasts that carry a network info extra. When a network becomes
 * connected, an active stream is restarted by two toggle starts of the service one second apart.
 * If the player screen exists, favorites not yet downloaded are fetched, and MainActivity is
 * reopened when the database holds no channel update version.
 */
package org.symetor.radioapp.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import org.symetor.radioapp.MainActivity;
import org.symetor.radioapp.PlayerActivity;
import org.symetor.radioapp.asynctask.FavoritesAsyncTask;
import org.symetor.radioapp.database.RadioDataSource;
import org.symetor.radioapp.database.Version;
import org.symetor.radioapp.enums.VersionType;

public class NetworkStateReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();

		if (extras != null) {
			NetworkInfo ni = (NetworkInfo) intent.getExtras().get(
					ConnectivityManager.EXTRA_NETWORK_INFO);
			if (ni != null && ni.getState() == NetworkInfo.State.CONNECTED) {
				PlayerActivity pl = PlayerActivity.getInstance();
				
				// Each start toggles the service: the first stops playback and the second starts
				// it again on the new connection. The sleep blocks the receiver's thread for that
				// second.
				if (MusicService.isPlaying()) {
					MusicService.startService(context, "NetworkLoss");

					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}

					try {
						MusicService.startService(context, "NetworkReconnect");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (pl != null) {

					if(!PlayerActivity.myFavoritesDownloaded) {
						FavoritesAsyncTask favoritesAsyncTask = new FavoritesAsyncTask(pl);
						favoritesAsyncTask.execute();
					}

					RadioDataSource datasource = new RadioDataSource(
							context);
					datasource.open();
					Version channelsLastUpdateVersion = datasource.getVersion(VersionType.ChannelsLastUpdate);
					// Without a ChannelsLastUpdate version, the player screen closes and
					// MainActivity starts with isReloaded set; the new-task flag is needed because
					// the context here is not an activity.
					if (channelsLastUpdateVersion == null) {
						pl.finish();
						MainActivity.isReloaded = true;
						Intent newIntent = new Intent(context, MainActivity.class);
						newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(newIntent);
					}
					datasource.close();
				}
			} else if (intent.getBooleanExtra(
					ConnectivityManager.EXTRA_NO_CONNECTIVITY, Boolean.FALSE)) {
			}
		}
	}
}
