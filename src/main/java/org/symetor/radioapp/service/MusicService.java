/*
 * Plays a radio channel's Ogg stream in a started, bindable service and mirrors its state in a
 * media session and a media notification. Start intents toggle playback; with a null intent,
 * meaning a system restart, a persisted flag decides whether to resume. startPlaying registers a
 * headset receiver, takes audio focus and launches the stream player, whose callbacks are posted
 * back through the main-thread handler; stopPlaying undoes these steps. State changes rebuild the
 * session and the notification, loading artwork asynchronously through Picasso, and from M the
 * notification is foreground only while playing.
 */
package org.symetor.radioapp.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.MediaMetadataCompat.Builder;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.app.NotificationCompat;
import android.support.v7.app.NotificationCompat.MediaStyle;
import android.view.KeyEvent;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import net.droidlabs.audio.ogg.OggStreamPlayer;
import net.droidlabs.audio.ogg.OggStreamPlayerCallback;

import org.symetor.radioapp.MainActivity;
import org.symetor.radioapp.PlayerActivity;
import org.symetor.radioapp.RadioApp;
import org.symetor.radioapp.asynctask.MetadataUrlAsyncTask;
import org.symetor.radioapp.components.MediaStyleHelper;
import org.symetor.radioapp.components.RadioConsts;
import org.symetor.radioapp.database.RadioDataSource;
import org.symetor.radioapp.model.Song;
import org.symetor.radioapp.model.Stream;
import org.symetor.radioapp.model.StreamChannel;
import org.obteren.radioappcore.R;

public class MusicService extends Service implements OnAudioFocusChangeListener {
	/**
	 * Platform level from which the notification is tied to the foreground state through
	 * startForeground and stopForeground, rather than only posted through NotificationManager.
	 */
	private final int START_FOREGROUND_VERSION = Build.VERSION_CODES.M;
	private static final int NOTIFICATION_ID = 44209;
	public static String START_PLAYING = "startPlaying";
	public static String TRACKER_LABEL = "trackerLabel";
	public static String CURRENT_SONG = "currentSong";
	public static String CURRENT_CHANNEL = "currentChannel";

	private OggStreamPlayer oplayer;
	/**
	 * Static so isPlaying() can be read without a bound instance, as the network receiver does;
	 * one value is shared across the process.
	 */
	private static boolean isPlaying = false;
	/**
	 * Created in onCreate on the main thread, so stream player callbacks posted through it run
	 * there.
	 */
	Handler handler;
	private StreamChannel currentChannel;
	private Song currentSong;
	private MusicHeadsetIntentReceiver musicReceiver;
	private AudioManager audioManager = null;
	private Tracker tracker;
	private MediaControllerCompat mController;
	private MediaSessionCompat mediaSession;
	private MediaSessionCompat.Token mSessionToken;
	/**
	 * Stays true until the first song artwork has loaded. While it is true, the default artwork
	 * notification is built as well and the artwork update is held back one second.
	 */
	private boolean firstNotificationDisplay = true;
	/**
	 * Picasso holds its targets weakly, so this field keeps the song artwork target reachable
	 * until the image arrives.
	 */
	private Target artworkTarget;

	public static boolean isPlaying() {
		return isPlaying;
	}

	/**
	 * Persists the flag next to the static one, so that a system restart can decide in
	 * onStartCommand whether to resume.
	 */
	private void setIsPlaying(boolean value) {
		isPlaying = value;
		RadioConsts radioConsts = new RadioConsts(this);
		radioConsts.setServiceRestartPlaying(value);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * Exceptions and header reads are handed to the main thread before they touch service state;
	 * playerStarted only sets the flag.
	 */
	private class MyOggStreamPlayerCallback implements OggStreamPlayerCallback {

		@Override
		public void playerStarted() {
			setIsPlaying(true);
		}

		@Override
		public void playerStopped() {
		}

		@Override
		public void playerException(final Throwable t) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// A player error stops playback and uses the error message as the analytics
					// label.
					stopPlaying(t.getMessage());
				}
			});
		}

		@Override
		public void readHeader() {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					readHeaderUpdated(oplayer);
				}
			});
		}
	}

	/**
	 * Read from preferences only when the service is restarted with a null intent.
	 */
	private boolean restartPlaying = false;
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		RadioConsts radioConsts = new RadioConsts(this);
		// With no channel yet, as on a first start or a restart, the database's main channel is
		// used.
		if(this.currentChannel == null) {
			RadioDataSource datasource = new RadioDataSource(this);
			datasource.open();
			this.currentChannel = datasource.getStreamsResponse(this).getMainChannel();
			datasource.close();
		}

		boolean isRestarted = false;
		boolean onlyUpdate = false;
		String trackerLabel = "";
		// Fetched on every start, because startPlaying and stopPlaying send analytics events
		// through it.
		tracker = ((RadioApp) getApplication()).getTracker(RadioApp.TrackerName.APP_TRACKER);
		boolean startPlaying = false;
		if(intent != null) {
			Bundle extras = intent.getExtras();
			if(extras != null) {
				if(extras.containsKey(CURRENT_SONG))
					currentSong = (Song) extras.get(CURRENT_SONG);
				if(extras.containsKey(CURRENT_CHANNEL))
					currentChannel = (StreamChannel) extras.get(CURRENT_CHANNEL);
				// An onlyUpdate start just refreshes the notification and leaves the label empty;
				// any other start uses the passed label for analytics.
				if(extras.containsKey("onlyUpdate"))
					onlyUpdate = (boolean)extras.get("onlyUpdate");
				else
					trackerLabel = (String) extras.get(TRACKER_LABEL);
				if(extras.containsKey(START_PLAYING))
					startPlaying = (boolean)extras.get(START_PLAYING);
			}
		}
		else {
			// restarted by the system: resume only if it was playing before
			isRestarted = true;
			restartPlaying = radioConsts.getServiceRestartPlaying();
		}
		// Must be set before startPlaying, which requests audio focus through it.
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		if(onlyUpdate) {
			this.showNotification();
		} else if(isRestarted) {
			if(restartPlaying)
				startPlaying("Service Restarted");
			else {
				setIsPlaying(false);
				this.showNotification();
			}
		} else {
			// A regular start toggles: when idle, playback starts; when playing, it stops, and
			// with START_PLAYING true it starts again at once, reopening the stream.
			if (!isPlaying())
				startPlaying(trackerLabel);
			else {
				stopPlaying(trackerLabel);
				if(startPlaying)
					startPlaying(trackerLabel);
			}
		}
		// START_STICKY makes the system recreate the service after it is killed and call
		// onStartCommand with a null intent, which is the restart branch above.
		return START_STICKY;
	}

	@Override
	public void onCreate() {
		this.handler = new Handler();
		super.onCreate();
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		// Swiping the task away removes the notification and stops the service; onDestroy then
		// stops playback.
		cancelNotification();
		this.stopSelf();
	}

	@Override
	public void onDestroy() {
		// Passes false because a refreshed notification would be cancelled on the next line
		// anyway.
		stopPlaying("Exit", false);
		cancelNotification();
		if(this.mediaSession != null)
			this.mediaSession.release();
		super.onDestroy();
	}

	private void runOnUiThread(Runnable r) {
		this.handler.post(r);
	}

	private void cancelNotification() {
		// From M the notification belongs to the foreground state and goes with it; on earlier
		// platforms it was posted directly and is cancelled by its id.
		if (Build.VERSION.SDK_INT >= START_FOREGROUND_VERSION)
			stopForeground(true);
		else {
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.cancel(NOTIFICATION_ID);
		}
	}

	private void showNotification() {
		showNotification(this.currentSong);
	}

	/**
	 * Stores the song, then rebuilds the session and the notification from it.
	 */
	public void showNotification(Song setCurrentSong) {
		currentSong = setCurrentSong;
		updateMediaStyle();
	}

	/**
	 * Last step for song artwork: the bitmap becomes both the session's album art and the
	 * notification's large icon.
	 */
	private void buildNotification(Bitmap bitmap, final Builder metadata, final MediaStyle style) {
		metadata.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bitmap);
		setupMediaSession(style, metadata);
		buildNotification(style, bitmap);
	}

	/**
	 * Loads the default artwork. A success, a failure or a pending load each continue to the next
	 * step, so a notification is built even without an image; a pending load is therefore followed
	 * by a second build once the image arrives.
	 */
	private void buildNotification(final MediaStyle style, final Context context, final Builder metadata) {
		Picasso.with(context).load(R.drawable.default_artwork).into(new Target() {
			@Override
			public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
				buildNotification(style, bitmap, metadata, context);
			}

			@Override
			public void onBitmapFailed(Drawable errorDrawable) {
				buildNotification(style, null, metadata, context);
			}

			@Override
			public void onPrepareLoad(Drawable placeHolderDrawable) {
				buildNotification(style, null, metadata, context);
			}
		});
	}

	/**
	 * Sets the default artwork as album art when it is present and builds the notification at once
	 * without a large icon. It then rebuilds the notification when the default large icon has
	 * loaded.
	 */
	private void buildNotification(final MediaStyle style, final Bitmap bitmap, final Builder metadata, final Context context) {
		if (bitmap != null)
			metadata.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bitmap);
		setupMediaSession(style, metadata);
		buildNotification(style, null);
		Picasso.with(context).load(R.drawable.default_big_icon).into(new Target() {
			@Override
			public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
				buildNotification(style, bitmap);
			}

			@Override
			public void onBitmapFailed(Drawable errorDrawable) {
				buildNotification(style, null);
			}

			@Override
			public void onPrepareLoad(Drawable placeHolderDrawable) {
				buildNotification(style, null);
			}
		});
	}

	/**
	 * Builds and posts the notification from current state. Song title and artist appear only
	 * while playing with automatic metadata; otherwise the app name and subtitle from
	 * setupNotificationBuilder remain.
	 */
	private void buildNotification(MediaStyle style, Bitmap largeIcon) {
		NotificationCompat.Builder mBuilder = setupNotificationBuilder(style);

		int widgetIconId = R.drawable.widget_play;
		if(isPlaying()) {
			if(currentSong != null && currentChannel.getMainStream().getMetaAuto()) {
				mBuilder.setContentTitle(currentSong.getTitle());
				mBuilder.setContentText(currentSong.getArtist());
			}
			widgetIconId = R.drawable.widget_pause;
		}
		
		if(largeIcon != null)
			mBuilder.setLargeIcon(largeIcon);

		// Order matters: the play/pause action is index 0 and exit is index 1, the two shown in
		// compact view. The play icon switches to pause while playing.
		setupNotificationAction(mBuilder, getResources().getString(R.string.NOTIFICATION_ACTION_PLAY), widgetIconId);
		setupNotificationAction(mBuilder, getResources().getString(R.string.NOTIFICATION_ACTION_EXIT), R.drawable.widget_close_icon);

		Intent notificationIntent = new Intent(this, MainActivity.class);
		notificationIntent.setAction(Intent.ACTION_MAIN);
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		Bundle b = new Bundle();
		notificationIntent.putExtras(b);
		// Tapping the notification brings up MainActivity as a launcher start would.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
		mBuilder.setContentIntent(resultPendingIntent);

		Notification note = mBuilder.build();
		// FLAG_NO_CLEAR keeps clear-all from removing the notification even after it leaves the
		// foreground.
		note.flags |= Notification.FLAG_NO_CLEAR;
		NotificationManager mgr = (NotificationManager) MusicService.this.getSystemService(Service.NOTIFICATION_SERVICE);
		// Playing makes the notification foreground from M, which lets the system keep the service
		// alive, and posts it normally before M. Paused leaves the foreground but keeps the
		// notification (false), then reposts it so it shows the play icon.
		if (isPlaying) {
			if (Build.VERSION.SDK_INT >= START_FOREGROUND_VERSION)
				startForeground(NOTIFICATION_ID, note);
			else
				mgr.notify(NOTIFICATION_ID, note);
		} else {
			if (Build.VERSION.SDK_INT >= START_FOREGROUND_VERSION)
				stopForeground(false);
			mgr.notify(NOTIFICATION_ID, note);
		}
	}

	/**
	 * Runs only from Lollipop, so on older platforms this path builds no notification at all. Each
	 * call releases the previous session and builds a fresh one.
	 */
	private void updateMediaStyle() {
		final MediaStyle style = new MediaStyle();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (this.mediaSession != null)
				this.mediaSession.release();
			// A new session brings a new token, so updateSessionToken rebinds the controller on
			// the next build.
			this.mediaSession = new MediaSessionCompat(this, "MusicService");
			setMediaSessionCallback();

			final Builder metadata = new MediaMetadataCompat.Builder();

			// The song artwork path needs playback, a song with an image and automatic metadata.
			// Otherwise the app name and subtitle go into the metadata, together with the default
			// artwork.
			if(isPlaying() && currentSong != null && currentSong.hasImage() && currentChannel.getMainStream().getMetaAuto() ) {
				metadata.putString(MediaMetadataCompat.METADATA_KEY_TITLE, currentSong.getTitle());
				metadata.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, currentSong.getArtist());

				// On the first display the default artwork notification appears while the song
				// image is still loading.
				if(firstNotificationDisplay)
					buildNotification(style, this, metadata);

				// A failed or pending song image leaves the notification that is already shown.
				Picasso.with(this).load(currentSong.getImageUrl()).into(artworkTarget = new Target() {
					@Override
					public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
						// the first artwork update is delayed by one second
						if(firstNotificationDisplay) {
							firstNotificationDisplay = false;
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								public void run() {
									buildNotification(bitmap, metadata, style);
								}
							}, 1000);
						}
						else
							buildNotification(bitmap, metadata, style);
					}

					@Override
					public void onBitmapFailed(Drawable errorDrawable) {
					}

					@Override
					public void onPrepareLoad(Drawable placeHolderDrawable) {
					}
				});
			} else {
				metadata.putString(MediaMetadataCompat.METADATA_KEY_TITLE, getString(R.string.app_name));
				metadata.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, getString(R.string.app_metatitle));

				buildNotification(style, this, metadata);
			}
		}
	}

	/**
	 * Each build pushes the metadata to the session, refreshes the controller binding and links
	 * the style to the session token. Compact view shows actions 0 and 1.
	 */
	private void setupMediaSession(MediaStyle style, Builder metadata) {
		mediaSession.setMetadata(metadata.build());
		updateSessionToken();
		style.setMediaSession(mediaSession.getSessionToken());
		style.setShowActionsInCompactView(0, 1);
	}

	/**
	 * The flags route media buttons and transport controls to MediaSessionCallback. The playback
	 * state mirrors isPlaying, with the position marked unknown.
	 */
	private void setMediaSessionCallback() {
		mediaSession.setCallback(new MediaSessionCallback());
		mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
		mediaSession.setPlaybackToLocal(AudioManager.STREAM_MUSIC);
		mediaSession.setActive(true);

		int playbackState;
		if (isPlaying())
			playbackState = PlaybackStateCompat.STATE_PLAYING;
		else
			playbackState = PlaybackStateCompat.STATE_PAUSED;

		PlaybackStateCompat state = new PlaybackStateCompat.Builder()
		.setActions(PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID | PlaybackStateCompat.ACTION_PLAY_PAUSE
		| PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE)
		.setState(playbackState, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, SystemClock.elapsedRealtime())
		.build();
		mediaSession.setPlaybackState(state);
	}

	private NotificationCompat.Builder setupNotificationBuilder(MediaStyle style) {
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);

		mBuilder.setSmallIcon(R.drawable.icon_notification);
		mBuilder.setContentTitle(getString(R.string.app_name));
		mBuilder.setContentText(getString(R.string.app_metatitle));
		mBuilder.setOngoing(true);
		mBuilder.setWhen(0);
		mBuilder.setColor(ContextCompat.getColor(this, R.color.notification_color));
		mBuilder.setStyle(style);
		return mBuilder;
	}

	private void setupNotificationAction(NotificationCompat.Builder mBuilder, String notificationAction, int iconDrawable) {
		if(getResources().getString(R.string.NOTIFICATION_ACTION_PLAY).equals(notificationAction)) {
			mBuilder.addAction(new NotificationCompat.Action(iconDrawable, notificationAction, MediaStyleHelper.getActionIntent(this, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)));
		} else if(getResources().getString(R.string.NOTIFICATION_ACTION_EXIT).equals(notificationAction)) {
			mBuilder.addAction(new NotificationCompat.Action(iconDrawable, notificationAction, MediaStyleHelper.getActionIntent(this, KeyEvent.KEYCODE_MEDIA_STOP)));
		}
	}

	/**
	 * Recreates the controller only when the token changed, unregistering mCb from the old
	 * controller first so callbacks are not received twice.
	 */
	private void updateSessionToken() {
		MediaSessionCompat.Token freshToken = mediaSession.getSessionToken();
		if (mSessionToken == null || !mSessionToken.equals(freshToken)) {
			if (mController != null)
				mController.unregisterCallback(mCb);
			mSessionToken = freshToken;
			try {
				mController = new MediaControllerCompat(this, mSessionToken);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			mController.registerCallback(mCb);
		}
	}

	/**
	 * Playback states other than stopped or none rebuild the notification, while stopped or none
	 * remove it; metadata changes also rebuild it.
	 */
	private final MediaControllerCompat.Callback mCb = new MediaControllerCompat.Callback() {
		@Override
		public void onPlaybackStateChanged(@NonNull PlaybackStateCompat state) {
			if (state.getState() != PlaybackStateCompat.STATE_STOPPED && state.getState() != PlaybackStateCompat.STATE_NONE )
				showNotification();
			else
				cancelNotification();
		}

		@Override
		public void onMetadataChanged(MediaMetadataCompat metadata) {
			showNotification();
		}

		@Override
		public void onSessionDestroyed() {
			super.onSessionDestroyed();
			// Rechecks the token so the controller follows the current session.
			updateSessionToken();
		}
	};

	/**
	 * Does nothing if already playing. The headset receiver is registered before focus is
	 * requested and unregistered again when playback did not start, because focus was denied or
	 * the stream is not Ogg.
	 */
	public void startPlaying(String trackerLabel) {
		if (!isPlaying()) {
			// Created once and reused across start and stop cycles.
			if (musicReceiver == null)
				musicReceiver = new MusicHeadsetIntentReceiver();
			registerReceiver(musicReceiver, new IntentFilter(
					android.content.Intent.ACTION_HEADSET_PLUG));

			int result = this.audioManager.requestAudioFocus(this,
					AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN);

			if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
				Stream mainStream = currentChannel.getMainStream();
				// Only Ogg main streams are played; other stream types leave playback off.
				if(mainStream.isOgg()) {
					startPlayingOgg(trackerLabel, mainStream);
				}
			}
			if (!isPlaying())
				unregisterReceiver(musicReceiver);
		}
	}

	private void startPlayingOgg(String trackerLabel, Stream mainStream) {
		oplayer = new OggStreamPlayer(new MyOggStreamPlayerCallback());
		oplayer.playAsync(mainStream.getUrl(), true);
		// Marked playing right after the asynchronous start, before playerStarted arrives, so the
		// notification and the player screen show the playing state at once.
		setIsPlaying(true);
		showNotification();
		tracker.send(new HitBuilders.EventBuilder()
		.setCategory("StartPlaying")
		.setAction(currentChannel.getTitle())
		.setLabel(trackerLabel)
		.build());
		// The player screen, if an instance exists, switches its button to the playing state.
		PlayerActivity pl = PlayerActivity.getInstance();
		if (pl != null)
			pl.pushPlayerButton(true, true);
	}

	/**
	 * The default stop refreshes the notification and gives up audio focus.
	 */
	public void stopPlaying(String trackerLabel) {
		stopPlaying(trackerLabel, true, true);
	}

	public void stopPlaying(String trackerLabel, boolean updateNotification) {
		stopPlaying(trackerLabel, updateNotification, true);
	}
	/**
	 * Does nothing unless playing. The steps run in order: flag and notification, then analytics,
	 * then the player is stopped and dropped, focus is abandoned if asked, the receiver is
	 * unregistered, and the player screen is updated.
	 */
	public void stopPlaying(String trackerLabel, boolean updateNotification, boolean abandonAudioFocus) {
		if (isPlaying) {
			setIsPlaying(false);
			if(updateNotification)
				showNotification();
			tracker.send(new HitBuilders.EventBuilder()
			.setCategory("StopPlaying")
			.setAction(currentChannel.getTitle())
			.setLabel(trackerLabel)
			.build());
			if (oplayer != null) {
				oplayer.stop();
				oplayer = null;
			}

			if(abandonAudioFocus && this.audioManager != null)
				this.audioManager.abandonAudioFocus(this);
			if (musicReceiver != null)
				unregisterReceiver(musicReceiver);

			PlayerActivity pl = PlayerActivity.getInstance();
			if (pl != null)
				pl.pushPlayerButton(false, true);
		}
	}

	/**
	 * Returned by onBind, so bound clients can reach this instance and call its public methods
	 * directly.
	 */
	public class NotificationBinder extends Binder {
		public MusicService getService() {
			return MusicService.this;
		}
	}

	private final IBinder mBinder = new NotificationBinder();

	@Override
	public void onAudioFocusChange(int focusChange) {
		// A transient loss, including one that only asks to duck, stops playback but keeps the
		// focus request, so a later AUDIOFOCUS_GAIN restarts it through startPlaying. A permanent
		// loss stops playback and abandons focus.
		if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
				|| focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
			stopPlaying("FocusLostTransient", true, false);
		} else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
			startPlaying("FocusGain");
		} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
			stopPlaying("FocusLoss");
		}
	}

	/**
	 * Runs on the main thread after a header read. With automatic metadata, a song built from the
	 * header that differs from the current one replaces it, refreshes the notification and starts
	 * a metadata lookup for the channel.
	 */
	protected void readHeaderUpdated(OggStreamPlayer player) {
		if(this.currentChannel != null && this.currentChannel.getMainStream().getMetaAuto()) {
			Song newSong = new Song(player);
			if(this.currentSong == null || !newSong.equals(this.currentSong)) {
				this.currentSong = newSong;
				showNotification();
				MetadataUrlAsyncTask asyncTask = new MetadataUrlAsyncTask(this, this.currentChannel, true);
				asyncTask.execute();
			}
		}
	}

	/**
	 * The intent carries only a label, so onStartCommand treats it as a toggle: playback stops if
	 * playing and starts if idle.
	 */
	public static void startService(Context context, String trackerLabel) {
		Intent notificationServiceIntent = new Intent(context, MusicService.class);
		notificationServiceIntent.putExtra(MusicService.TRACKER_LABEL, trackerLabel);
		context.startService(notificationServiceIntent);
	}

	/**
	 * onPause and onPlay both toggle, so a media button press flips the current state whichever of
	 * the two callbacks arrives.
	 */
	private final class MediaSessionCallback extends MediaSessionCompat.Callback{
		@Override
		public void onPause() {
			if(MusicService.isPlaying) {
				stopPlaying("Media Button Click");
			}
			else {
				startPlaying("Media Button Click");
			}
			super.onPause();
		}

		@Override
		public void onPlay() {
			if(MusicService.isPlaying) {
				stopPlaying("Media Button Click");
			}
			else {
				startPlaying("Media Button Click");
			}
			super.onPlay();
		}
	}
}
