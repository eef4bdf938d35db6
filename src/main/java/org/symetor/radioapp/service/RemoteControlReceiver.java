/*
 * Turns media button broadcasts into service control: play/pause starts MusicService with a
 * tracker label extra, stop stops it, and other keys or actions are ignored.
 */
package org.symetor.radioapp.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

public class RemoteControlReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		Log.d("Media Session Method", "ACTION_MEDIA_BUTTON");
		if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
			KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			// Play/pause always starts the service rather than toggling it; startService delivers
			// the intent to an already running service too.
			if(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE  == event.getKeyCode()){
				startMusicService(context);
			}
			else if(KeyEvent.KEYCODE_MEDIA_STOP  == event.getKeyCode()){
				stopMusicService(context);
			}
		}
	}

	private void startMusicService(Context context) {
		Intent notificationServiceIntent = new Intent(context, MusicService.class);
		notificationServiceIntent.putExtra(MusicService.TRACKER_LABEL, "Notification Click");
		context.startService(notificationServiceIntent);
	}

	public void stopMusicService(Context context) {
		// stopService matches the running service by component, so a bare intent with no extras is
		// enough.
		Intent notificationServiceIntent = new Intent(context, MusicService.class);
		context.stopService(notificationServiceIntent);
	}

}
