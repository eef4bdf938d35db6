/*
 * Turns each incoming Firebase message into a local broadcast for in-app listeners, carrying the
 * notification title and body plus an optional link from the data payload, and records an
 * analytics event for the delivery.
 */
package org.symetor.radioapp.service;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.symetor.radioapp.RadioApp;

public class FirebasePushNotificationService extends FirebaseMessagingService {
	/**
	 * Action string that receivers register for; the extra keys below name the broadcast's fields.
	 */
	public static final String INTENT_FILTER = "INTENT_FILTER";
	public static final String TITLE_EXTRA = "Title";
	public static final String MESSAGE_EXTRA = "Message";
	public static final String LINK_EXTRA = "Link";

	@SuppressWarnings("deprecation")
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		Intent intent = new Intent(INTENT_FILTER);
		if (remoteMessage.getNotification() != null) {
			intent.putExtra(TITLE_EXTRA, remoteMessage.getNotification().getTitle());
			intent.putExtra(MESSAGE_EXTRA, remoteMessage.getNotification().getBody());
		}

		// The link defaults to empty, so the analytics action is never null when the data has no
		// link; in that case the intent carries no link extra.
		String link = "";
		if(remoteMessage.getData().containsKey(LINK_EXTRA)) {
			link = remoteMessage.getData().get(LINK_EXTRA);
			intent.putExtra(LINK_EXTRA, link);
		}

		Tracker tracker = ((RadioApp) getApplication()).getTracker(RadioApp.TrackerName.APP_TRACKER);
		tracker.send(new HitBuilders.EventBuilder().setCategory("PushNotification").setAction(link).setLabel("DeliveredOnForeground").build());

		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
}
