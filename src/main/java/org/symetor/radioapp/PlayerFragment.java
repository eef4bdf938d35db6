/*
 * Runs the full-screen player: current song title, artist and art, a banner area, and buttons for
 * like, share, channels, playlist, live TV and annual awards. onCreateView finds the views and
 * hides the activity's bottom player, and onDestroyView shows it again. setUI runs from
 * onActivityCreated and on configuration change; it lays out the screen for the current
 * orientation and attaches the listeners. onResume starts two Handler callbacks that reschedule
 * themselves (banner reload and the art/banner flip), and onPause removes them. Song, tracker and
 * schedule data come from static fields of PlayerActivity, and banner, channel and award data come
 * from fields of the host activity.
 */
package org.symetor.radioapp;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Fragment;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.bumptech.glide.Glide;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.gemius.sdk.MobilePlugin;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;
import com.tekle.oss.android.animation.AnimationFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;

import org.symetor.radioapp.adapter.PlaylistAdapter;
import org.symetor.radioapp.asynctask.BannerAsyncTask;
import org.symetor.radioapp.asynctask.StreamChannelAsyncTask;
import org.symetor.radioapp.components.CustomSpinner;
import org.symetor.radioapp.components.PrefUtil;
import org.symetor.radioapp.components.RadioConsts;
import org.symetor.radioapp.components.Utils;
import org.symetor.radioapp.enums.UserStringPreferences;
import org.symetor.radioapp.model.Song;
import org.symetor.radioapp.service.MusicService;
import org.obteren.radioappcore.R;

public class PlayerFragment extends Fragment {
	
	/**
	 * Set to this in onCreateView, so it holds the most recently created fragment; returned by
	 * getInstance and passed to BannerAsyncTask.
	 */
	private static PlayerFragment instance;
	
	/**
	 * Copied from PlayerActivity.tracker in onCreateView; used for the screen view and every click
	 * event here.
	 */
	private static Tracker tracker;
	
	private PlayerActivity activity;

	private RadioConsts radioConsts;
	
	public ViewFlipper flipView;
	/**
	 * Last banner task started by mStatusCheckerBanner, kept so stopRepeatingTasks can cancel it.
	 */
	private BannerAsyncTask mBannerTask;
	/**
	 * Milliseconds between banner reloads: 60000 is one minute.
	 */
	private int mIntervalBanner     = 60000;
	/**
	 * Milliseconds between flips of flipView: 6000 is six seconds.
	 */
	private int mFlipInterval       = 6000;
	/**
	 * Created in onCreateView on the main thread, so every runnable posted to it touches views on
	 * that thread.
	 */
	private Handler mHandler;
	
	public ImageView musicArtView;
	public ImageView bannerView;
	
	TextView tvCurrentSongTitle;
	TextView tvCurrentSongArtist;
	
	/**
	 * Dimmed and disabled by setLikeButtonState until favourites are downloaded.
	 */
	ImageView like;
	ImageView btnChannels;
	ImageView playStopButton;
	
	LinearLayout bottomPlayer;
	
	// playlist
	ImageView btnPlaylist;
	/**
	 * Looked up only when radioConsts.hasPlaylist(); otherwise it stays null, and setupPlaylist
	 * checks for that.
	 */
	Spinner spinnerPlaylist;
	
	@SuppressLint("CutPasteId")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_player, container, false);
		activity = (PlayerActivity) getActivity(); 
		flipView=(ViewFlipper) rootView.findViewById(R.id.viewFlipper);
		playStopButton = (ImageView) rootView.findViewById(R.id.btn_playstop);
		// activity and playStopButton must already be set here, because clickPlayerButton passes
		// both to the activity; an already playing service gets the stop state without animation.
		if (MusicService.isPlaying()) {
			clickPlayerButton(true, false);
		}
		instance = this;
		radioConsts = new RadioConsts(activity);
		mHandler = new Handler();
		// set views;
			bannerView        = (ImageView) rootView.findViewById(R.id.radio_banner);
			musicArtView      = (ImageView) rootView.findViewById(R.id.radio_music_art);
			tvCurrentSongTitle   = (TextView) rootView.findViewById(R.id.current_song_title);
			tvCurrentSongArtist  = (TextView) rootView.findViewById(R.id.current_song_artist);

			like = (ImageView) rootView.findViewById(R.id.btn_like);
			btnChannels = (ImageView) rootView.findViewById(R.id.btn_channels);
			// The bottom player is in the activity's layout, so it is found through the activity;
			// it stays hidden while this fragment's view exists.
			bottomPlayer = (LinearLayout) activity.findViewById(R.id.bottom_player);
			bottomPlayer.setVisibility(View.GONE);
			if (radioConsts.hasPlaylist()) {
				btnPlaylist = (ImageView) rootView.findViewById(R.id.btn_playlist);
				spinnerPlaylist = (Spinner) rootView.findViewById(R.id.spinner_playlist);
			}
			
			// Google Analytics Tracker
		tracker = PlayerActivity.tracker;
		// Each creation of the view reports one "Player" screen view.
		tracker.setScreenName("Player");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
			
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// setUI looks up player_layout through the activity and the share and channel views
		// through getView, so it needs the view hierarchy attached, which it is by now.
		setUI();
	}
	
	@Override
	public void onDestroyView() {
		// Shows again the small player that onCreateView hid.
		bottomPlayer.setVisibility(View.VISIBLE);
		super.onDestroyView();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Runs layout and listener setup again so the width split matches the new orientation;
		// this also starts another StreamChannelAsyncTask through setupChannels.
		setUI();
	}
	
	public static PlayerFragment getInstance() {
		return instance;
	}
	
	public int dpToPx(int dp) {
	    float density = activity.getResources().getDisplayMetrics().density;
	    // Rounds to the nearest pixel: 5 dp at density 2.625 gives 13.125 + 0.5 = 13.625,
	    // truncated to 13.
	    return (int) (dp * density + 0.5f);
	}
	
	private void setUI() {
		@SuppressWarnings("deprecation")
		DisplayMetrics dm = new DisplayMetrics();
		// Fills dm with the display size; only its width is used, for the landscape split.
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// update UI
		if (radioConsts.hasChannelChangingColor()) {
			activity.setPlayerColor();
		}
				
		setPlayerLayout(dm);
		
		// add listeners
		addListeners();
	}
	
	private void setPlayerLayout(DisplayMetrics dm) {
		// Both layouts are found through the activity window, so this only works once the
		// fragment's view is attached.
		LinearLayout playerLayout = (LinearLayout) getActivity().findViewById(R.id.player_layout);
		LinearLayout playerWrapBottom = (LinearLayout) getActivity().findViewById(R.id.player_wrap_bottom);
		ViewGroup.LayoutParams params = playerWrapBottom.getLayoutParams();
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Landscape Mode
			playerLayout.setOrientation(LinearLayout.HORIZONTAL);
			
			// give the player part 55% of the screen width
			 int nw = (int)(0.55*dm.widthPixels);
			 // Landscape lays the parts side by side; for example a 1920-pixel-wide display gives
			 // the bottom part 0.55 × 1920 = 1056 px, with 5 dp padding on the right only.
			 params.width = nw;
			playerWrapBottom.setLayoutParams(params);
			 playerWrapBottom.setPadding(0,0,dpToPx(5),0);

		} else {
			// Portrait Mode
			playerLayout.setOrientation(LinearLayout.VERTICAL);
			 // Portrait stacks the parts, gives the bottom part the full width and pads 5 dp on
			 // both sides.
			 params.width = LayoutParams.MATCH_PARENT;
			
			playerWrapBottom.setLayoutParams(params);
			playerWrapBottom.setPadding(dpToPx(5),0,dpToPx(5),0);
		}	
	}
	
	public void clickPlayerButton(boolean isPlay, boolean isAnimated) {
		// The activity owns the play/stop icon logic; this only supplies this fragment's button.
		activity.updatePlayButtonState(playStopButton, isPlay, isAnimated);
	}
	
	private ShareLinkContent createShareDialogBuilderForLink(Song s) {
		// Title and artist come from the song; the link comes from radioConsts' share URL and the
		// image from the song's share image URL.
		return new ShareLinkContent.Builder()
				.setContentTitle(s.getTitle())
				.setContentDescription(s.getArtist())
				.setContentUrl(Uri.parse(this.radioConsts.getFbFakeShareUrl()))
				.setImageUrl(Uri.parse(s.getShareImageUrl(this.radioConsts)))
				.build();

	}
	
	private void shareSongFB(Song song) {
		
		// When the Facebook share dialog cannot show, a plain-text ACTION_SEND is aimed at an
		// installed activity whose class name contains "facebook". Its body is the share URL
		// followed by the share message with newlines stripped and then URL-encoded.
		if (!ShareDialog.canShow(ShareLinkContent.class)) {
			Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			String shareBody ="";
			shareBody += radioConsts.getFbFakeShareUrl();
			try {
				String s1 = song.toShareMessage(activity);
				s1 = s1.replaceAll("\n","");
				// UTF-8 is supported on every Java platform, so this exception is not expected.
				shareBody += URLEncoder.encode(s1,"UTF-8");
			}
			catch (UnsupportedEncodingException e) {
				
			}
			
			shareBody = shareBody.replaceAll("\n","");
			sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
			
			List<ResolveInfo> activityList = activity.getPackageManager().queryIntentActivities(sharingIntent, 0);
			// The first matching activity is started and the loop stops; with no match the method
			// returns without opening anything.
			for (final ResolveInfo app : activityList) {
			    if ((app.activityInfo.name).contains("facebook")) {
			        // This local ActivityInfo hides the activity field inside the loop.
			        final ActivityInfo activity = app.activityInfo;
			        final ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
			        sharingIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			        sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			        sharingIntent.setComponent(name);
			        startActivity(sharingIntent);
			        break;
			    }
			}
			
			return;
		}
		// The ShareDialog instance belongs to the host activity.
		activity.shareDialog.show(createShareDialogBuilderForLink(song));	
	}
		
	@Override
	public void onPause() {
		// Callbacks are removed before the fragment pauses, so no banner reload or flip runs while
		// it is paused.
		stopRepeatingTasks();
		super.onPause();
	}
	
	@Override
	public void onResume() {
		// Each resume restarts both timers, refreshes like state and views, and sends one Gemius
		// hit.
		startRepeatingTasks();
		super.onResume();
		
		setLikeButtonState();
		
		updateUI();
		
		makeGemuisHit();
	}
	
	public void setLikeButtonState() {
		// Like is disabled only while like permissions apply and favourites are not yet
		// downloaded; alpha 122 of 255 is about half.
		if (Utils.checkLikeSongPermissions(activity) && !PlayerActivity.myFavoritesDownloaded) {
			like.setAlpha(122); // 50%
			like.setEnabled(false);
		}
		else {
			like.setAlpha(255); //100%
			like.setEnabled(true);
		}
	}
	
	private void makeGemuisHit() {
		Intent inte = new Intent(activity, MobilePlugin.class);
        // Starts the Gemius MobilePlugin service with the configured identifier, once per resume.
        inte.putExtra(MobilePlugin.IDENTIFIER, radioConsts.getPpGemiusIdentifier());
        activity.startService(inte);
	}
	
	private void shareSongOther(Song song) {
		String shareBody = song.toShareMessage(activity);
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
		// Always opens a system chooser titled with via_other.
		startActivity(Intent.createChooser(sharingIntent, getString(R.string.via_other)));
	}
	
	void updateUI()  {
		// Posting through mHandler lets callers on any thread refresh the views, because both
		// runnables then run on the main thread.
		mHandler.post(updateCurrentSongUI);
		mHandler.post(updateCurrentBannerUI);
	}
	
	public final Runnable updateCurrentSongUI = new Runnable() {
	@Override
	public void run() {
		// With no current song, the title, artist, art, link and like state keep whatever they
		// last showed.
		Song currentSong = PlayerActivity.songsPlaylist.getCurrentSong();
		if (currentSong != null) {
			tvCurrentSongTitle.setText(currentSong.getTitle());
			tvCurrentSongArtist.setText(currentSong.getArtist());
			
			Picasso.with(activity).load(PlayerActivity.songsPlaylist.getCurrentSong().getImageUrl()).into(musicArtView);
			
			final String link = PlayerActivity.songsPlaylist
					.getCurrentSong().getLink();
			// The art is clickable only for a valid URL; otherwise the listener is cleared so an
			// earlier song's link cannot be opened.
			if (link != null && URLUtil.isValidUrl(link)) {
				musicArtView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						activity.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse(link)));
						tracker.send(new HitBuilders.EventBuilder()
								.setCategory("Click Link")
								.setAction("Song Image")
								.build());
					}
				});
			} else {
				musicArtView.setOnClickListener(null);
			}
			
			// Utils.checkSong gets the like button and the current song.
			Utils.checkSong(like, PlayerActivity.songsPlaylist.getCurrentSong());
			
		}
		}
	};
	
	
	final Runnable updateCurrentBannerUI = new Runnable() {		
	@Override
	public void run() {
		
		// A null bannerUrl leaves the previous banner image in place.
		if (activity.bannerUrl != null) {
			Glide.with(activity)
			.load(activity.bannerUrl)
			.into(bannerView);
		}
	}
	};
	
	private Runnable mFlipBanner = new Runnable() {

		@Override
		public void run() {		
		Song currentSong = PlayerActivity.songsPlaylist.getCurrentSong();

		// With no song or no art, only child 1 is shown. With art and a banner, the two children
		// swap by a left-right flip each interval. With art but no banner, child 0 stays.
		if (currentSong == null || !currentSong.hasImage()) {
			flipView.setDisplayedChild(1);
		} else {
			if (activity.bannerUrl != null) {
				AnimationFactory.flipTransition(flipView,
						AnimationFactory.FlipDirection.LEFT_RIGHT);
			} else {
				flipView.setDisplayedChild(0);
			}
		}
	
		// Reschedules itself; the loop ends only when stopRepeatingTasks removes it.
		mHandler.postDelayed(mFlipBanner, mFlipInterval);
		}
	};
	
	// Loads a new banner unless the screen is locked, then reschedules itself
	Runnable mStatusCheckerBanner = new Runnable() {
	@Override 
	public void run() {
		// The keyguard check and the banner task start happen on a new thread each interval.
		new Thread(){
		public void run() {
		KeyguardManager myKM = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
        boolean inactive = myKM.inKeyguardRestrictedInputMode();
        // No banner reload while the keyguard restricts input, meaning the screen is locked.
        if (!inactive) {
            	// Without appBitmaps the activity is finished and MainActivity started instead.
            	if (activity.appBitmaps != null) {
	            	mBannerTask = new BannerAsyncTask(instance, bannerView, tracker);
	            	mBannerTask.execute();
            	}
            	else {
            		activity.finish();
            		Intent i = new Intent();
            		i.setClass(activity, MainActivity.class);
            		startActivity(i);
            	}
				        }
    }
    }.start();
        // Rescheduled on the main thread whether or not the screen was locked.
        mHandler.postDelayed(mStatusCheckerBanner, mIntervalBanner);
	    
}
};

	void startRepeatingTasks() {
		// Both loops run once at once; the flip always starts from child 0.
		mHandler.post(mStatusCheckerBanner);
		flipView.setDisplayedChild(0);
		mHandler.post(mFlipBanner);
	}
	
	void stopRepeatingTasks() {
		// Cancel running banner task
	    if(mBannerTask != null){
	    	// cancel(true) may interrupt the running banner task; threads already started by
	    	// mStatusCheckerBanner are not stopped.
	    	mBannerTask.cancel(true);
	    }
		mHandler.removeCallbacks(mStatusCheckerBanner);
	    mHandler.removeCallbacks(mFlipBanner);
	}
	
	private void showShareDialog() {
		final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_share);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        Button btnFacebook = (Button) dialog.findViewById(R.id.btn_facebook);
        btnFacebook.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current song is read again at click time, because it may have changed since
				// the dialog opened; the dialog closes either way.
				Song currSong = PlayerActivity.songsPlaylist.getCurrentSong();
				if (currSong != null) {
					shareSongFB(currSong);
				}
				dialog.dismiss();		
			}
		});
        
        Button btnOther = (Button) dialog.findViewById(R.id.btn_other);
        btnOther.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Song s = PlayerActivity.songsPlaylist.getCurrentSong();
				if (s != null) {
					shareSongOther(s);
				}
				dialog.dismiss();
			}
		});
        
        dialog.show();
	}
	
	private void setupShare() {
		ImageView share = (ImageView) getView().findViewById(R.id.btn_share);
		share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Song s = PlayerActivity.songsPlaylist.getCurrentSong();
				// Without a current song the tap does nothing: no event, no dialog.
				if (s != null ) {
					tracker.send(new HitBuilders.EventBuilder()
					.setCategory("ClickButton")
					.setAction("Share")
					.setLabel("PictureDialog")
					.build());
					showShareDialog();	
				}
			}
		});	
	}
	
	public void setupChannels() {
		// The icon starts hidden. Only when the stream response lists additional channels is the
		// icon loaded, the channel spinner shown and StreamChannelAsyncTask started with these
		// views.
		btnChannels.setVisibility(View.GONE);
		if (activity.streamsResponse != null && activity.streamsResponse.hasAdditionalChannels()) {
			PrefUtil pref = new PrefUtil(activity);
			String channelIconUrl = pref.getStringPreference(UserStringPreferences.ChannelIconUrl);
			if (channelIconUrl != null) {
				Picasso.with(activity).load(channelIconUrl).into(btnChannels);
			}
			CustomSpinner spinnerChannels = (CustomSpinner) getView().findViewById(R.id.spinner_channels);
			spinnerChannels.setVisibility(View.VISIBLE);
			
			ImageView btnTv = null;
			// The TV button is passed only when live TV is enabled; otherwise the task receives
			// null.
			if (radioConsts.hasLiveTv()) {
				btnTv = (ImageView) getView().findViewById(R.id.btn_tv_main);
			}
			
			StreamChannelAsyncTask asyncTask =
		            new StreamChannelAsyncTask(btnChannels, activity, spinnerChannels, btnTv);
			asyncTask.execute();
		}
	}
	
	public void setupTv() {
		if (radioConsts.hasLiveTv()) {	
			View btnTv = getView().findViewById(R.id.btn_tv_main);
			if (btnTv != null) {
				btnTv.setOnClickListener(new OnClickListener() {	
					@Override
					public void onClick(View v) {
						// If playTv throws ActivityNotFoundException, a toast is shown and the
						// click is tracked with the label "Unsuccessfully" instead of
						// "Successfully".
						try {
							activity.playTv();
							tracker.send(new HitBuilders.EventBuilder()
							.setCategory("ClickButton")
							.setAction("PlayerLiveTV")
							.setLabel("Successfully")
							.build());
						}
						catch (ActivityNotFoundException e) {
				        	Toast.makeText(activity, R.string.tv_player_not_founded, Toast.LENGTH_SHORT).show();
				        	tracker.send(new HitBuilders.EventBuilder()
							.setCategory("ClickButton")
							.setAction("PlayerLiveTV")
							.setLabel("Unsuccessfully")
							.build());
						}
					}
				});
			}
		}
	} 
	
	public void setupPlaylist() {
		if (radioConsts.hasPlaylist()) {
			// Runs on the UI thread, so setupPlaylist may be called from other threads.
			activity.runOnUiThread(new Runnable() {		
				@Override
				public void run() {
					if (btnPlaylist != null && spinnerPlaylist != null) {
						// Without songs the button is dimmed to about half and made unclickable.
						if (PlayerActivity.songsPlaylist.hasPlaylist()) {
							spinnerPlaylist.setAdapter(new PlaylistAdapter(activity, R.layout.stream_row,
									PlayerActivity.songsPlaylist, like, activity.loginButton, tracker));
							btnPlaylist.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// The button stands in for the spinner, so clicking it opens
									// the spinner's dropdown.
									spinnerPlaylist.performClick();
									tracker.send(new HitBuilders.EventBuilder()
									.setCategory("ClickButton")
									.setAction("Songs Playlist")
									.build());
								}
							});
							
							btnPlaylist.setClickable(true);
							btnPlaylist.setAlpha(255);
						}
						else {
							btnPlaylist.setClickable(false);
							btnPlaylist.setAlpha(122);
						}
					}
				}
			});
		}
	}
	
	public void setupAnnualAwards() {
		// The awards button is shown only for an active annualAwards; its link is read at click
		// time.
		if (activity.annualAwards != null && activity.annualAwards.getActive()) {
			ImageView btnAnnualAwards = (ImageView) activity.findViewById(R.id.btn_annual_awards);
			btnAnnualAwards.setVisibility(View.VISIBLE);
			Picasso.with(activity).load(activity.annualAwards.getImage()).into(btnAnnualAwards);
			btnAnnualAwards.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					redirectToWebViewFragment(activity.annualAwards.getLink());
				}
			});
		}
	}
	
	private void redirectToWebViewFragment(String url) {
		WebViewFragment webViewFragment = new WebViewFragment();
		Bundle args = new Bundle();
		args.putString("Link", url);
		webViewFragment.setArguments(args);
		// Replacing the container destroys this fragment's view, so onDestroyView shows the bottom
		// player again.
		getFragmentManager().beginTransaction().replace(R.id.container, webViewFragment).commit();
	}
	
	private void addListeners() {
		// Listeners are set again on every setUI call, replacing the earlier ones on the same
		// views.
		setupShare();
		like.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				Song s = PlayerActivity.songsPlaylist.getCurrentSong();
				if (s != null ) {
					Utils.clickLikeSong((ImageView) v, s, activity, tracker, activity.loginButton);
				}
			}
		});
		setupChannels();
		setupPlaylist();
		setupTv();
		setupAnnualAwards();
	}

}
