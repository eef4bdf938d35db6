/*
 * Hosts the radio player screen: it loads the stored stream configuration, puts a PlayerFragment
 * into the container, and runs a side navigation drawer that either swaps in other fragments or
 * starts background tasks. Playback is handed to MusicService through one reused Intent, while
 * this class keeps the play/pause buttons, current song and current show text in step with it.
 * Song metadata is polled every 15 seconds through mHandler, from the Ogg stream header or from a
 * URL task depending on the main stream's meta-auto setting, and only while the app is in the
 * foreground. Static fields hold state shared with fragments and async tasks, such as the
 * playlist, favorites, today's schedule and refresh flags.
 */
package org.symetor.radioapp;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.graphics.drawable.AnimatedVectorDrawableCompat;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.facebook.share.widget.ShareDialog;
import com.gemius.sdk.MobilePlugin;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import net.droidlabs.audio.ogg.OggStreamPlayer;
import net.droidlabs.audio.ogg.OggStreamPlayerCallback;

import org.symetor.radioapp.asynctask.AboutAsyncTask;
import org.symetor.radioapp.asynctask.AnnualAwardsUrlAsyncTask;
import org.symetor.radioapp.asynctask.ContactUsAsyncTask;
import org.symetor.radioapp.asynctask.CurrentShowAsyncTask;
import org.symetor.radioapp.asynctask.FavoritesAsyncTask;
import org.symetor.radioapp.asynctask.LoginAsyncTask;
import org.symetor.radioapp.asynctask.LogoutAsyncTask;
import org.symetor.radioapp.asynctask.MetadataUrlAsyncTask;
import org.symetor.radioapp.asynctask.ScheduleAsyncTask;
import org.symetor.radioapp.components.FileHelper;
import org.symetor.radioapp.components.Foreground;
import org.symetor.radioapp.components.PrefUtil;
import org.symetor.radioapp.components.PushNotificationHelper;
import org.symetor.radioapp.components.RadioConsts;
import org.symetor.radioapp.components.Utils;
import org.symetor.radioapp.database.RadioDataSource;
import org.symetor.radioapp.enums.UserStringPreferences;
import org.symetor.radioapp.model.AnnualAwards;
import org.symetor.radioapp.model.Show;
import org.symetor.radioapp.model.Song;
import org.symetor.radioapp.model.SongsPlaylist;
import org.symetor.radioapp.model.StreamsResponse;
import org.symetor.radioapp.service.FirebasePushNotificationService;
import org.symetor.radioapp.service.MusicService;
import org.obteren.radioappcore.R;

public class PlayerActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    public RadioConsts radioConsts;
    public StreamsResponse streamsResponse;
    public DrawerLayout mDrawerLayout;
    public String bannerUrl;
    public LoginButton loginButton;
    /**
     * Text of the show on air; updateCurrentShowUI leaves the label as it is while this is null.
     */
    public static String currentShow;
    /**
     * Static, so the current song outlives an activity instance; readHeaderUpdate replaces its
     * current song and startMusicService sends that song to the service.
     */
    public static SongsPlaylist songsPlaylist = new SongsPlaylist();
    public HashMap<String, Bitmap> appBitmaps = new HashMap<>();
    public AnnualAwards annualAwards;
    public static Tracker tracker;
    public static ArrayList<Song> myFavorites = new ArrayList<>();
    public static ArrayList<Show> todaySchedule = new ArrayList<>();
    /**
     * These flags are static and shared. mStatusCheckerCurrentShow sets the update flags to true
     * every 30 minutes, setCurrentShowUpdate clears updateCurrentShow before it fetches, and the
     * schedule menu refetches while updateSchedule is true.
     */
    public static boolean myFavoritesDownloaded = false;
    public static boolean updateCurrentShow = true;
    public static boolean updateSchedule = true;
    public static boolean firstLoad = true;

    /**
     * 15 s between metadata polls; it is also the first delay in
     * startRepeatingTasksOnStopPlayer(true).
     */
    private final int mIntervalReadSongMetadata = 15000;
    private final int mIntervalUpdateCurrentShow = 1800000; // 30 min

    /**
     * Static and reused for every start and stop of MusicService, so extras put on it persist
     * across calls. A channel attached once is still sent with later starts that do not set it.
     */
    private static Intent notificationServiceIntent;
    /**
     * Replaced by each stream-header read; ReadHeaderPlayerCallback reads this field instead of
     * receiving the player as an argument.
     */
    private OggStreamPlayer readHeaderPlayer;
    private ImageView logoutButton;
    TextView loginText;
    ImageView loginImage;
    AccessTokenTracker accessTokenTracker;
    ProfileTracker profileTracker;
    private CallbackManager callbackManager;
    private Handler mHandler;
    private TextView tvCurrentShow;
    private String favoritesVersion;
    /**
     * Set in onCreate and returned by getInstance. The async tasks and runnables here receive this
     * reference as their context.
     */
    private static PlayerActivity instance;
    private View navHeader;
    private NavigationView navigationView;
    private LinearLayout mBackgroundLayout;
    private FileHelper fileHelper;
    private PrefUtil prefUtil;
    ShareDialog shareDialog;
    public static final String PLAYER_FRAGMENT_TAG = "Player";
    public static final String FAVORITES_FRAGMENT_TAG = "Favorites";

    ImageView playStopButton;
    TextView tvCurrentSongTitle;
    TextView tvCurrentSongArtist;

    Drawable playIcon;
    Drawable pauseIcon;

    AnimatedVectorDrawableCompat playToPause;
    AnimatedVectorDrawableCompat pauseToPlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // Must exist before addListeners registers the LoginButton callback and before
        // onActivityResult forwards results to it.
        callbackManager = CallbackManager.Factory.create();

        setContentView(R.layout.activity_container);
        // Assigned before RadioConsts and FileHelper are built from it.
        instance = this;
        radioConsts = new RadioConsts(instance);
        prefUtil = new PrefUtil(this);

        setGemius();

        tracker = ((RadioApp) getApplication()).getTracker(RadioApp.TrackerName.APP_TRACKER);

        shareDialog = new ShareDialog(this);

        // Only on a fresh start. After recreation the fragment manager restores the tagged
        // PlayerFragment itself, and adding another here would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, new PlayerFragment(), PLAYER_FRAGMENT_TAG)
                    .commit();
        }

        // The stream configuration is read once here. It must be loaded before updateCurrentShowUI
        // is posted, because that runnable calls methods on streamsResponse directly.
        RadioDataSource datasource = new RadioDataSource(this);
        datasource.open();
        streamsResponse = datasource.getStreamsResponse(this);
        datasource.close();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navHeader = navigationView.getHeaderView(0);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mBackgroundLayout = (LinearLayout) findViewById(R.id.background_layout);

        fileHelper = new FileHelper(instance);

        mHandler = new Handler();
        notificationServiceIntent = new Intent(this, MusicService.class);

        tvCurrentShow = (TextView) findViewById(R.id.current_show);
        currentShow = radioConsts.getCurrentShow();
        mHandler.post(updateCurrentShowUI);

        if (radioConsts.hasSchedule()) {
            // Fetches the current show now. The flag guard in setCurrentShowUpdate then keeps
            // onResume from starting a second fetch until the half-hourly checker resets the flag.
            setCurrentShowUpdate();
            int currentMinute = Calendar.getInstance().get(Calendar.MINUTE);
            // The first check is aligned to the next half hour. At minute 10 the delay is 1800000
            // - 10*60000 = 1200000 ms (20 min). At minute 45 it is 1800000 - 15*60000 = 900000 ms,
            // so the check fires on the hour. Seconds are ignored, so the check can land up to a
            // minute after the boundary.
            mHandler.postDelayed(mStatusCheckerCurrentShow, mIntervalUpdateCurrentShow - ((currentMinute % 30) * 60000));
        }

        // fileHelper must already be set, because setBackground reads the stored background file
        // through it.
        setBackground();

        loginImage = (ImageView) navHeader.findViewById(R.id.btn_login);
        loginText = (TextView) navHeader.findViewById(R.id.tv_login);

        tvCurrentSongTitle = (TextView) findViewById(R.id.current_song_title);
        tvCurrentSongArtist = (TextView) findViewById(R.id.current_song_artist);
        playStopButton = (ImageView) findViewById(R.id.btn_playstop);

        // Paired with the unregister in onDestroy. Push messages reach firebaseReceiver for as
        // long as this activity exists.
        LocalBroadcastManager.getInstance(this).registerReceiver(firebaseReceiver, new IntentFilter(FirebasePushNotificationService.INTENT_FILTER));

        // The animated icons exist only on Lollipop and later. updatePlayButtonState checks the
        // same version before animatePlayButton uses them, so they are not read while null.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            playToPause = AnimatedVectorDrawableCompat
                .create(this, R.drawable.avd_play_to_pause);
            pauseToPlay = AnimatedVectorDrawableCompat
                .create(this, R.drawable.avd_pause_to_play);
        }

        // Static icons used whenever the button changes without animation.
        playIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_play, null);
        pauseIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_pause, null);

        // Extras of the launching intent, such as a push link, are handled here. Later intents
        // arrive through onNewIntent.
        Bundle extras = getIntent().getExtras();
        onReceivedExtra(extras);

        checkPermissions();
        // Comes last because it needs navHeader, navigationView, mDrawerLayout and the login views
        // found above.
        addListeners();
    }

    /**
     * Shared by onCreate and onNewIntent; a null bundle does nothing. A FavoritesVersion extra is
     * stored for getFavoritesVersion. A Link extra logs a click event, labeled with the current
     * daily time string, and then opens the link in WebViewFragment.
     */
    private void onReceivedExtra(Bundle extras) {
        if (extras != null) {
            if (extras.containsKey("FavoritesVersion")) {
                setFavoritesVersion(extras.getString("FavoritesVersion"));
            }
            if (extras.containsKey("Link")) {
                String redirectUrl = extras.getString("Link");

                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("PushNotificationEventCall")
                        .setAction("Clicked")
                        .setLabel(PushNotificationHelper.currentDailyTimeString())
                        .build());

                redirectToWebViewFragment(redirectUrl);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The background is set again because orientation decides whether the image is rotated.
        setBackground();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Does nothing when the stored background file is absent. In landscape the image is loaded
     * rotated by 270 degrees. onPrepareLoad and onBitmapFailed both set a synchronously decoded
     * copy, so a background shows at once and stays if Picasso's load fails. onBitmapLoaded then
     * replaces it with the loaded bitmap.
     */
    private void setBackground() {
        int currentOrientation = getResources().getConfiguration().orientation;
        final File backgroundImage = fileHelper.getIntertalBackgroundFile();
        if (backgroundImage.exists()) {
            if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                Picasso.with(this).load(backgroundImage).rotate(270).into(new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        Drawable drawable = new BitmapDrawable(getResources(), bitmap);
                        mBackgroundLayout.setBackgroundDrawable(drawable);
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        // getRotateDrawable can return null, and then the current background is
                        // kept.
                        BitmapDrawable rotatedDrawable = FileHelper.getRotateDrawable(instance, backgroundImage, 270f);
                        if (rotatedDrawable != null) {
                            mBackgroundLayout.setBackgroundDrawable(rotatedDrawable);
                        }
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                        BitmapDrawable rotatedDrawable = FileHelper.getRotateDrawable(instance, backgroundImage, 270f);
                        if (rotatedDrawable != null) {
                            mBackgroundLayout.setBackgroundDrawable(rotatedDrawable);
                        }
                    }
                });
            } else {
                Picasso.with(this).load(backgroundImage).into(new Target() {
                    @Override
                    public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                        Drawable drawable = new BitmapDrawable(getResources(), bitmap);
                        mBackgroundLayout.setBackgroundDrawable(drawable);
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        // The portrait fallback decodes the file directly, with no rotation.
                        // createFromPath returns null when decoding fails, and passing null
                        // removes the background.
                        mBackgroundLayout.setBackgroundDrawable(Drawable.createFromPath(backgroundImage.getAbsolutePath()));
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                        mBackgroundLayout.setBackgroundDrawable(Drawable.createFromPath(backgroundImage.getAbsolutePath()));
                    }
                });
            }
        }
    }

    /**
     * When the like-song permission check passes, the favorites list is downloaded at once.
     * Otherwise an explanation is shown only when the system reports that a rationale is due. This
     * method never requests the permission itself.
     */
    public void checkPermissions() {
        if (Utils.checkLikeSongPermissions(this)) {
            FavoritesAsyncTask favoritesAsyncTask = new FavoritesAsyncTask(this);
            favoritesAsyncTask.execute();
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                Utils.showLikeSongPermissions(this, loginButton, tracker);
            }
        }
    }

    /**
     * Only Utils.PERMISSION_REQUEST_CODE is handled. An empty grantResults array, which the
     * platform delivers when a request is interrupted, counts as a denial. A grant starts the
     * favorites download, and both outcomes are logged to analytics.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case Utils.PERMISSION_REQUEST_CODE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    FavoritesAsyncTask favoritesAsyncTask = new FavoritesAsyncTask(this);
                    favoritesAsyncTask.execute();

                    tracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("Permissions")
                                    .setAction("Read Phone State - Request")
                                    .setLabel("Successfully")
                                    .build()
                    );
                } else {
                    tracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("Permissions")
                                    .setAction("Read Phone State - Request")
                                    .setLabel("Unsuccessfully")
                                    .build()
                    );

                }
            }
        }
    }

    /**
     * Writes "pro" under MobilePlugin.SERVERPREFIX into that plugin's own preferences file.
     * apply() saves asynchronously, so the value may not be on disk yet when this returns.
     */
    private void setGemius() {
        SharedPreferences prefs = getSharedPreferences(MobilePlugin.SHARED_PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(MobilePlugin.SERVERPREFIX, "pro");
        edit.apply();
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle extras = intent.getExtras();
        onReceivedExtra(extras);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The LoginButton callback registered in addListeners only receives the login result
        // because it is forwarded to callbackManager here.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Static access to the most recently created instance; it is null until the first onCreate.
     */
    public static PlayerActivity getInstance() {
        return instance;
    }

    @Override
    protected void onStart() {
        /* Google Analytics */
        GoogleAnalytics.getInstance(this).reportActivityStart(this);

        // Syncs the button to MusicService.isPlaying() without animation, so the icon matches the
        // service whenever the screen becomes visible.
        pushPlayerButton(MusicService.isPlaying(), false);
        super.onStart();
    }

    @Override
    protected void onStop() {
        /* Google Analytics */
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        super.onStop();
    }

    /**
     * Called on a worker thread by the two polling runnables. While the app is in the foreground
     * and the keyguard is not restricting input, it posts the reader to run now and re-posts the
     * periodic runnable after 15 s. Otherwise nothing is posted, so the chain ends and stays
     * stopped until onResume or a player action starts it again.
     */
    protected void readSongMetadataPeriodically(Runnable mReadSongMetadata, Runnable mReadSongMetadataPeriodically) {
        Log.v("Tag", "readSongMetadataPeriodically");
        KeyguardManager kgMgr = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        boolean locked = kgMgr.inKeyguardRestrictedInputMode();
        if (Foreground.get().isForeground() && !locked) {
            // mHandler was created on the main thread in onCreate, so both runnables run there
            // even though this method runs on a worker thread.
            mHandler.post(mReadSongMetadata);
            mHandler.postDelayed(mReadSongMetadataPeriodically, mIntervalReadSongMetadata);
        }
    }

    /**
     * Polling chain that reads metadata from the stream header each round.
     * stopRepeatingTasksOnStopPlayer removes it.
     */
    Runnable mReadSongMetadataOnStopPlayer = new Runnable() {
        @Override
        public void run() {
            new Thread() {
                @Override
                public void run() {
                    readSongMetadataPeriodically(mReadSongMetadataFromStream, mReadSongMetadataOnStopPlayer);
                }
            }.start();
        }
    };

    /**
     * Polling chain that fetches metadata through the URL task each round. startRepeatingTasks
     * starts it and stopRepeatingTasks removes it.
     */
    Runnable mReadSongMetadataAllTheTime = new Runnable() {
        @Override
        public void run() {
            new Thread() {
                @Override
                public void run() {
                    readSongMetadataPeriodically(mReadSongMetadataFromUrl, mReadSongMetadataAllTheTime);
                }
            }.start();
        }
    };

    /**
     * Opens a fresh OggStreamPlayer only to read the main stream's header. The result comes back
     * through ReadHeaderPlayerCallback.readHeader into readHeaderUpdate. The read is skipped while
     * streamsResponse is null.
     */
    public Runnable mReadSongMetadataFromStream = new Runnable() {
        @Override
        public void run() {
            new Thread() {
                @Override
                public void run() {
                    Log.v("Tag", "mReadSongMetadataFromStream");
                    if (streamsResponse != null) {
                        readHeaderPlayer = new OggStreamPlayer(new ReadHeaderPlayerCallback());
                        readHeaderPlayer.readHeaderAsync(streamsResponse.getMainStream().getUrl());
                    }
                }
            }.start();
        }
    };

    /**
     * Starts MetadataUrlAsyncTask for the main channel, with the same arguments as the call in
     * readHeaderUpdate. It is skipped while streamsResponse is null.
     */
    public Runnable mReadSongMetadataFromUrl = new Runnable() {
        @Override
        public void run() {
            new Thread() {
                @Override
                public void run() {
                    Log.v("Tag", "mReadSongMetadataFromUrl");
                    if (streamsResponse != null) {
                        MetadataUrlAsyncTask metadataUrlAsyncTask = new MetadataUrlAsyncTask(instance, streamsResponse.getMainChannel(), false);
                        metadataUrlAsyncTask.execute();
                    }
                }
            }.start();
        }
    };

    /**
     * Half-hourly show refresh. A worker thread sets both refresh flags and fetches the current
     * show only while the app is in the foreground. In the background the flag stays set, so the
     * next onResume does the fetch. onDestroy removes the runnable.
     */
    Runnable mStatusCheckerCurrentShow = new Runnable() {
        @Override
        public void run() {
            new Thread() {
                @Override
                public void run() {
                    updateCurrentShow = true;
                    updateSchedule = true;

                    if (Foreground.get().isForeground()) {
                        setCurrentShowUpdate();
                    }
                }
            }.start();
            // Re-posted on the handler thread straight away, so the 30-minute period does not
            // depend on how long the worker takes.
            mHandler.postDelayed(mStatusCheckerCurrentShow, mIntervalUpdateCurrentShow);
        }
    };

    void startRepeatingTasksOnStopPlayer() {
        startRepeatingTasksOnStopPlayer(false);
    }

    /**
     * Only meta-auto streams get header polling, and a null streamsResponse starts nothing. With
     * delay set, the first read waits 15 s; otherwise it is posted at once.
     */
    void startRepeatingTasksOnStopPlayer(boolean delay) {
        if (streamsResponse != null && streamsResponse.getMainStream().getMetaAuto()) {
            if (delay) {
                mHandler.postDelayed(mReadSongMetadataOnStopPlayer, mIntervalReadSongMetadata);
            } else {
                mHandler.post(mReadSongMetadataOnStopPlayer);
            }
        }
    }

    public void startRepeatingTasks() {
        mHandler.post(mReadSongMetadataAllTheTime);
    }

    /**
     * Called from onResume. When MainActivity.isStarted is false, this activity finishes and
     * launches MainActivity instead. Otherwise streams without meta-auto poll the URL, and
     * meta-auto streams poll the stream header only when nothing is playing. A meta-auto stream
     * that is playing starts no polling here.
     */
    public void startRepeatingTasksOnResume() {
        if (MainActivity.isStarted) {
            if (streamsResponse != null && !streamsResponse.getMainStream().getMetaAuto()) {
                startRepeatingTasks();
            } else if (!MusicService.isPlaying()) {
                startRepeatingTasksOnStopPlayer();
            }
        } else {
            finish();
            Intent i = new Intent();
            i.setClass(instance, MainActivity.class);
            startActivity(i);
        }
    }

    public void stopRepeatingTasksOnStopPlayer() {
        mHandler.removeCallbacks(mReadSongMetadataOnStopPlayer);
    }

    public void stopRepeatingTasks() {
        mHandler.removeCallbacks(mReadSongMetadataAllTheTime);
    }

    /**
     * The flag is cleared before the task starts. onCreate, onResume and the half-hourly checker
     * therefore start at most one fetch per reset of updateCurrentShow.
     */
    private void setCurrentShowUpdate() {
        if (updateCurrentShow) {
            updateCurrentShow = false;
            CurrentShowAsyncTask currentShowAsyncTask = new CurrentShowAsyncTask(instance);
            currentShowAsyncTask.execute();
        }
    }

    @Override
    protected void onResume() {
        // Polling restarts on every resume because onPause removes both chains.
        startRepeatingTasksOnResume();
        super.onResume();

        if (radioConsts.hasSchedule()) {
            setCurrentShowUpdate();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        // Both chains are removed here, so no metadata reads are queued while the activity is
        // paused.
        stopRepeatingTasks();
        stopRepeatingTasksOnStopPlayer();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The show checker and push receiver are released, playback is stopped with the activity,
        // and both Facebook trackers stop.
        mHandler.removeCallbacks(mStatusCheckerCurrentShow);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(firebaseReceiver);
        stopMusicService();
        deleteAccessToken();
    }

    @Override
    public void onBackPressed() {
        // Back never finishes the activity; the task only moves to the background, so onDestroy,
        // which stops MusicService, is not reached this way.
        moveTaskToBack(true);
    }

    /**
     * Sends the state to the big button when PlayerFragment is visible, and to the small player
     * button otherwise. When switching to playing, stream-header polling stops and a short toast
     * warns if no network is connected. A missing connection does not change the play state.
     */
    public void pushPlayerButton(boolean isPlay, boolean isAnimated) {
        PlayerFragment playerFragment = (PlayerFragment) getFragmentManager().findFragmentByTag(PLAYER_FRAGMENT_TAG);
        if (playerFragment != null && playerFragment.isVisible()) {
            playerFragment.clickPlayerButton(isPlay, isAnimated);
        } else {
            updatePlayButtonState(playStopButton, isPlay, isAnimated);
        }
        if (isPlay) {
            stopRepeatingTasksOnStopPlayer();

            if (!isNetworkConnected()) {
                Toast.makeText(this, R.string.alert_inet_connection_title, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * runOnUiThread lets this be called from any thread. The animated path needs Lollipop or
     * later, where the animated icons exist. Otherwise the pause icon is shown while playing and
     * the play icon while stopped.
     */
    public void updatePlayButtonState(
            final ImageView view, final boolean isPlay, final boolean isAnimated
    ) {
        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        if (isAnimated && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                            animatePlayButton(view, isPlay);
                        } else {
                            Drawable drawable = isPlay ? pauseIcon : playIcon;
                            view.setImageDrawable(drawable);
                        }
                    }
                }
        );
    }

    /**
     * isPlay true shows the play-to-pause transition. The same drawable instance is reused for
     * each call.
     */
    private void animatePlayButton(ImageView view, boolean isPlay) {
        AnimatedVectorDrawableCompat animation =
                isPlay ? playToPause : pauseToPlay;

        view.setImageDrawable(animation);
        animation.start();
    }

    /**
     * Posted to a new Handler, which needs a Looper on the calling thread. When playing, URL
     * polling stops and the service is started once with only the label. After a 200 ms sleep that
     * blocks that thread, it is started again with the main channel attached. When not playing,
     * only the start with the channel is sent. URL polling restarts afterwards for streams without
     * meta-auto.
     */
    public void restartPlaying(final String trackerLabel) {
        Runnable restartPlayer = new Runnable() {
            public void run() {
                if (MusicService.isPlaying()) {
                    stopRepeatingTasks();
                    startMusicService(trackerLabel);
                    try {
                        Thread.sleep(200);
                        startMusicService(trackerLabel, true);
                        if (!streamsResponse.getMainStream().getMetaAuto()) {
                            startRepeatingTasks();
                        }
                    } catch (InterruptedException e) {
                    }
                } else {
                    startMusicService(trackerLabel, true);
                    if (!streamsResponse.getMainStream().getMetaAuto()) {
                        startRepeatingTasks();
                    }
                }
            }
        };

        Handler mHandler = new Handler();
        mHandler.post(restartPlayer);
    }

    /**
     * While playing, stream-header polling is queued 15 s out before the service is started with
     * the ButtonClick label. When nothing is playing, no polling is queued here.
     */
    public void playerOnClick(View v) {
        if (MusicService.isPlaying()) {
            startRepeatingTasksOnStopPlayer(true);
        }
        startMusicService("ButtonClick");
    }

    /**
     * Refreshes the song labels and then the button state, without animation.
     */
    public void updateSmallPlayerUI() {
        updateCurrentSongUI();
        pushPlayerButton(MusicService.isPlaying(), false);
    }

    /**
     * With PlayerFragment present, its own update runnable is posted and its playlist is set up on
     * the calling thread. The small player labels are refreshed only when the fragment is absent.
     */
    public void updateCurrentSongUI() {
        PlayerFragment playerFragment = (PlayerFragment) getFragmentManager().findFragmentByTag(PLAYER_FRAGMENT_TAG);
        if (playerFragment != null) {
            mHandler.post(playerFragment.updateCurrentSongUI);
            playerFragment.setupPlaylist();
        } else {
            mHandler.post(updateCurrentSongUI);
        }
    }

    /**
     * Called from the header callback, and only acts for meta-auto streams. A Song built from the
     * player's header replaces the current song when it is not equal to it, and the URL task then
     * fetches details for the main channel. The UI is refreshed even when the song is unchanged.
     */
    protected void readHeaderUpdate(OggStreamPlayer player) {
        if (streamsResponse.getMainStream().getMetaAuto()) {
            Song newSong = new Song(player);
            if (!newSong.equals(songsPlaylist.getCurrentSong())) {
                songsPlaylist.setCurrentSong(newSong);

                MetadataUrlAsyncTask metadataUrlAsyncTask = new MetadataUrlAsyncTask(instance, streamsResponse.getMainChannel(), false);
                metadataUrlAsyncTask.execute();
            }
            updateCurrentSongUI();
        }
    }

    /**
     * Main channels show the current show text, and a null currentShow leaves the label unchanged.
     * Other channels show their own title instead.
     */
    public final Runnable updateCurrentShowUI = new Runnable() {
        @Override
        public void run() {
            if (streamsResponse.getMainChannel().isMain()) {
                if (currentShow != null) {
                    tvCurrentShow.setText(currentShow);
                }
            } else {
                tvCurrentShow.setText(streamsResponse.getMainChannel().getTitle());
            }
        }
    };

    /**
     * Refreshes the small player labels. Nothing changes while no current song is set.
     */
    private final Runnable updateCurrentSongUI = new Runnable() {
        @Override
        public void run() {
            Song currentSong = songsPlaylist.getCurrentSong();
            if (currentSong != null) {
                tvCurrentSongTitle.setText(currentSong.getTitle());
                tvCurrentSongArtist.setText(currentSong.getArtist());
            }
        }
    };

    /**
     * Menu opens the drawer from the end edge. Back, while PlayerFragment is absent, returns to
     * it, checks the first menu item again and consumes the key.
     */
    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) {
        boolean result = true;
        switch (keycode) {
            case KeyEvent.KEYCODE_MENU:
                mDrawerLayout.openDrawer(Gravity.END);
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("ShowMenu")
                        .setAction("HardwareButtonClick").build());
                break;
            case KeyEvent.KEYCODE_BACK:
                PlayerFragment playerFragment = (PlayerFragment) getFragmentManager().findFragmentByTag(PLAYER_FRAGMENT_TAG);
                if (playerFragment == null) {
                    getFragmentManager()
                            .beginTransaction()
                            .replace(R.id.container, new PlayerFragment(), PLAYER_FRAGMENT_TAG)
                            .commit();
                    navigationView.getMenu().getItem(0).setChecked(true);
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("ClickButton")
                            .setAction("BackButton")
                            .build());
                    break;
                }
            // Also reached by falling through from the Back case when PlayerFragment is in place.
            // The platform then handles Back, which leads to onBackPressed.
            default:
                result = super.onKeyDown(keycode, e);
                break;
        }
        return result;
    }

    /**
     * The link is passed under the "Link" argument. The home item is unchecked so that choosing it
     * later is not skipped by the isChecked guard in the navigation listener. The web fragment
     * gets no tag, so returnToPlayerFragment finds no PlayerFragment and replaces it.
     */
    private void redirectToWebViewFragment(String url) {
        WebViewFragment webViewFragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString("Link", url);
        webViewFragment.setArguments(args);
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("PushNotification")
                .setAction(url)
                .setLabel("Open")
                .build());

        mDrawerLayout.closeDrawers();
        navigationView.getMenu().getItem(0).setChecked(false);

        getFragmentManager().beginTransaction().replace(R.id.container, webViewFragment).commit();
    }

    /**
     * Wires the drawer header and menu. The awards task starts only when RadioConsts reports no
     * playlist. The logout and header listeners read loginButton only when clicked, after this
     * method has assigned it further down.
     */
    private void addListeners() {
        View toggleView = findViewById(R.id.btn_menu);
        toggleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("ShowMenu")
                        .setAction("ButtonClick").build());
                mDrawerLayout.openDrawer(Gravity.END);
            }
        });

        if (!radioConsts.hasPlaylist()) {
            AnnualAwardsUrlAsyncTask awardsAsyncTask = new AnnualAwardsUrlAsyncTask(this);
            awardsAsyncTask.execute();
        }

        logoutButton = (ImageView) navHeader.findViewById(R.id.btn_logout);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The hidden LoginButton acts as a logout control while a token is present.
                loginButton.performClick();
            }
        });

        LinearLayout llMenuLogin = (LinearLayout) navHeader.findViewById(R.id.login_ll_click);
        // Acts only while no profile exists. Down sets the pressed look on the icon and text. Up
        // clears it, closes the drawer and triggers the LoginButton. Returning false leaves the
        // event unconsumed.
        llMenuLogin.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Profile profile = Profile.getCurrentProfile();
                if (profile == null) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        loginImage.setPressed(true);
                        loginText.setPressed(true);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        v.performClick();
                        mDrawerLayout.closeDrawers();
                        loginButton.performClick();
                        loginImage.setPressed(false);
                        loginText.setPressed(false);
                    }
                }
                return false;
            }
        });

        loginButton = (LoginButton) findViewById(R.id.login_button);
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The raw token is stored in preferences. LoginAsyncTask then gets the user id,
                // the current song and the like button, and the header is refreshed.
                String accessToken = loginResult.getAccessToken().getToken();
                prefUtil.saveStringPreference(UserStringPreferences.FacebookToken, accessToken);

                ImageView like = (ImageView) findViewById(R.id.btn_like);
                LoginAsyncTask loginAsyncTask = new LoginAsyncTask(instance,
                        loginResult.getAccessToken().getUserId(),
                        songsPlaylist.getCurrentSong(),
                        like);
                loginAsyncTask.execute();

                facebookLogin();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
                error.printStackTrace();
            }
        });

        // The SDK trackers begin tracking when constructed, so from here on, changes to the token
        // or profile update the header.
        setAccessTokenTracker();

        facebookLogin();

        setUpNavigationView();
    }

    /**
     * Item 0 is the home entry and starts checked. Choosing an item that is already checked does
     * nothing except close the drawer. Returning true lets NavigationView show the item as
     * selected, so entries that open a fragment return true. Entries that only start a task, open
     * TV or exit return false.
     */
    private void setUpNavigationView() {
        navigationView.getMenu().getItem(0).setChecked(true);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(
                    final MenuItem menuItem
            ) {
                boolean result = false;
                if (!menuItem.isChecked()) {
                    final int menuItemId = menuItem.getItemId();
                    if (menuItemId == R.id.nav_home) {
                        returnToPlayerFragment();

                        result = true;
                    } else if (menuItemId == R.id.nav_tv) {
                        try {
                            // startActivity throws ActivityNotFoundException when no activity can
                            // handle the TV intent. The catch turns that into a toast and an
                            // Unsuccessfully event.
                            playTv();
                            tracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("ClickButton")
                                    .setAction("MenuLiveTV")
                                    .setLabel("Successfully").build());
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(PlayerActivity.instance, R.string.tv_player_not_founded, Toast.LENGTH_SHORT).show();
                            tracker.send(new HitBuilders.EventBuilder().setCategory("ClickButton")
                                    .setAction("MenuLiveTV")
                                    .setLabel("Unsuccessfully").build());
                        }
                    } else if (menuItemId == R.id.nav_favorites) {
                        // Without the permission, the explanation is shown. With it, favorites
                        // open only once myFavoritesDownloaded is set; otherwise the tap just
                        // closes the drawer.
                        if (!Utils.checkLikeSongPermissions(PlayerActivity.instance)) {
                            Utils.showLikeSongPermissions(PlayerActivity.instance, loginButton, tracker);
                        } else if (myFavoritesDownloaded) {
                            result = true;
                            getFragmentManager()
                                    .beginTransaction()
                                    .replace(R.id.container, new FavoritesFragment(), FAVORITES_FRAGMENT_TAG)
                                    .commit();
                        }
                    } else if (menuItemId == R.id.nav_schedule) {
                        // The schedule is fetched again when none is cached or when the
                        // half-hourly checker has set updateSchedule. Only a cached list that is
                        // still current opens ScheduleFragment directly.
                        if (todaySchedule.isEmpty() || updateSchedule) {
                            ScheduleAsyncTask scheduleAsyncTask =
                                    new ScheduleAsyncTask(PlayerActivity.instance, navigationView, menuItemId);
                            scheduleAsyncTask.execute();
                        } else {
                            result = true;
                            getFragmentManager().beginTransaction()
                                    .replace(R.id.container, new ScheduleFragment()).commit();
                        }
                    } else if (menuItemId == R.id.nav_contacts) {
                        ContactUsAsyncTask contactsAsyncTask = new ContactUsAsyncTask(PlayerActivity.instance, navigationView, menuItemId);
                        contactsAsyncTask.execute();
                    } else if (menuItemId == R.id.nav_info) {
                        AboutAsyncTask aboutAsyncTask = new AboutAsyncTask(PlayerActivity.instance, navigationView, menuItemId);
                        aboutAsyncTask.execute();
                    } else if (menuItemId == R.id.nav_settings) {
                        result = true;
                        getFragmentManager().beginTransaction()
                                .replace(R.id.container, new UserSettingFragment()).commit();
                    } else if (menuItemId == R.id.nav_exit) {
                        finish();
                        moveTaskToBack(true);
                    }
                }
                mDrawerLayout.closeDrawers();
                return result;
            }
        });
    }

    /**
     * Above API 15 the URL opens in the in-app VideoActivity with a content_type extra of 3. On
     * older versions an ACTION_VIEW intent goes to whatever app handles the URL.
     */
    public void playTv() {
        Intent mpdIntent;
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            mpdIntent = new Intent(instance, VideoActivity.class)
                    .setData(Uri.parse(radioConsts.getLiveTvUrl()))
                    .putExtra("content_type", 3);
        } else {
            mpdIntent = new Intent(Intent.ACTION_VIEW);
            mpdIntent.setData(Uri.parse(radioConsts.getLiveTvUrl()));
        }
        startActivity(mpdIntent);
    }

    public void logoOnClick(View v) {
        returnToPlayerFragment();
        tracker.send(new HitBuilders.EventBuilder().setCategory("ClickButton")
                .setAction("Logo").build());
    }

    public void smallPlayerOnClick(View v) {
        returnToPlayerFragment();
        tracker.send(new HitBuilders.EventBuilder().setCategory("ClickButton")
                .setAction("Small Player").build());
    }

    /**
     * Does nothing when PlayerFragment is already in the container. Otherwise it replaces the
     * current fragment and checks the home item again.
     */
    public void returnToPlayerFragment() {
        PlayerFragment playerFragment = (PlayerFragment) getFragmentManager().findFragmentByTag(PLAYER_FRAGMENT_TAG);
        if (playerFragment == null) {
            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, new PlayerFragment(), PLAYER_FRAGMENT_TAG)
                    .commit();
            navigationView.getMenu().getItem(0).setChecked(true);
        }
    }

    /**
     * Reached when the access token becomes null. It resets the header, hides logout and starts
     * LogoutAsyncTask with the like button.
     */
    private void facebookLogout() {
        clearFacebookUserUI();
        logoutButton.setVisibility(View.GONE);
        ImageView like = (ImageView) findViewById(R.id.btn_like);
        LogoutAsyncTask logoutAsyncTask = new LogoutAsyncTask(instance, like);
        logoutAsyncTask.execute();
    }

    public void clearFacebookUserUI() {
        loginImage.setImageResource(R.drawable.ic_person);
        loginText.setText(R.string.login);
    }

    /**
     * With a current profile, the header shows its 100x100 picture, its name and the logout
     * button. Without one, only the logout button is hidden, so whatever clearFacebookUserUI set
     * stays in place.
     */
    private void facebookLogin() {
        Profile profile = Profile.getCurrentProfile();
        if (profile != null) {
            logoutButton.setVisibility(View.VISIBLE);
            Picasso.with(instance).load(profile.getProfilePictureUri(100, 100)).into(loginImage);
            loginText.setText(profile.getName());
        } else {
            logoutButton.setVisibility(View.GONE);
        }
    }

    /**
     * Profile changes to null are ignored here. Logout is driven by the token tracker, which calls
     * facebookLogout when the token becomes null.
     */
    private void setAccessTokenTracker() {
        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile profile, Profile currentProfile) {
                if (currentProfile != null) {
                    facebookLogin();
                }
            }
        };

        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                if (currentAccessToken == null) {
                    facebookLogout();
                } else {
                    facebookLogin();
                }
            }
        };
    }

    /**
     * Only stops both trackers; the stored token and the preference value are left untouched.
     */
    private void deleteAccessToken() {
        accessTokenTracker.stopTracking();
        profileTracker.stopTracking();
    }

    /**
     * False when there is no active network or it is not connected.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    public void startMusicService(String tracker) {
        startMusicService(tracker, false);
    }

    /**
     * Because the intent is shared, each call overwrites the song and label extras. The channel
     * extra is only overwritten when changeChannel is true, so a channel added earlier is still
     * sent on later calls. startService also delivers this intent to a service that is already
     * running.
     */
    public void startMusicService(String tracker, boolean changeChannel) {
        if (changeChannel) {
            notificationServiceIntent.putExtra(MusicService.CURRENT_CHANNEL, streamsResponse.getMainChannel());
        }
        notificationServiceIntent.putExtra(MusicService.CURRENT_SONG, songsPlaylist.getCurrentSong());
        notificationServiceIntent.putExtra(MusicService.TRACKER_LABEL, tracker);
        startService(notificationServiceIntent);
    }

    public void stopMusicService() {
        stopService(notificationServiceIntent);
    }

    public String getFavoritesVersion() {
        return this.favoritesVersion;
    }

    private void setFavoritesVersion(String favoritesVersion) {
        this.favoritesVersion = favoritesVersion;
    }

    /**
     * Shows a dialog only when the push carries a link. Title and message come from getString and
     * are null when absent from the bundle.
     */
    private BroadcastReceiver firebaseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String title = bundle.getString(FirebasePushNotificationService.TITLE_EXTRA);
                String message = bundle.getString(FirebasePushNotificationService.MESSAGE_EXTRA);
                if (bundle.containsKey(FirebasePushNotificationService.LINK_EXTRA)) {
                    final String link = bundle.getString(FirebasePushNotificationService.LINK_EXTRA);

                    showNotificationMessage(title, message, link);
                }
            }
        }
    };

    /**
     * OK opens the link in WebViewFragment. Cancel only logs the link with a Canceled label.
     */
    private void showNotificationMessage(String title, String message, final String link) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setTitle(title)
                .setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        redirectToWebViewFragment(link);
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("PushNotification")
                        .setAction(link)
                        .setLabel("Canceled")
                        .build());
            }
        });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Colors come from the main channel. The big button in PlayerFragment, when that fragment
     * exists, uses round_button_stroke, and the small player button uses
     * small_round_button_stroke. The drawer background takes the same color.
     */
    public void setPlayerColor() {
        final int selectedColor = streamsResponse.getMainChannel().getColorResource(this);

        PlayerFragment playerFragment = (PlayerFragment) getFragmentManager().findFragmentByTag(PLAYER_FRAGMENT_TAG);
        if (playerFragment != null) {
            changePlayButtonColor(selectedColor, playerFragment.playStopButton, R.dimen.round_button_stroke);
        }

        changePlayButtonColor(selectedColor, playStopButton, R.dimen.small_round_button_stroke);

        mDrawerLayout.setBackgroundColor(selectedColor);
    }

    /**
     * Expects a particular button background. On Lollipop and later it must be a RippleDrawable
     * whose layer 0 is a GradientDrawable; on older versions, a StateListDrawable whose first two
     * children are GradientDrawables. Any other background causes a ClassCastException.
     */
    private void changePlayButtonColor(int selectedColor, ImageView playStopButton, int strokeWidthResource) {
        int strokeWidth = (int) getResources().getDimension(strokeWidthResource);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) /*RippleDrawable*/ {
            RippleDrawable rippleDrawable = ((RippleDrawable) playStopButton.getBackground());
            // A single enabled state maps to the chosen color, so the ripple uses it whenever the
            // button is enabled.
            int[][] states = new int[][]{
                    new int[]{android.R.attr.state_enabled}
            };
            int[] colors = new int[]{
                    selectedColor
            };
            ColorStateList colorStateList = new ColorStateList(states, colors);
            GradientDrawable drawable = (GradientDrawable) rippleDrawable.getDrawable(0);
            // Only the ring stroke of layer 0 changes here; its fill keeps the resource color.
            drawable.setStroke(strokeWidth, selectedColor);
            rippleDrawable.setColor(colorStateList);
        } else /*StateListDrawable*/ {
            StateListDrawable drawable = ((StateListDrawable) playStopButton.getBackground());
            DrawableContainer.DrawableContainerState drawableContainerState = (DrawableContainer.DrawableContainerState) drawable.getConstantState();
            Drawable[] drawableItems = drawableContainerState.getChildren();
            GradientDrawable gradientDrawableChecked = (GradientDrawable) drawableItems[0];
            GradientDrawable gradientDrawableUnChecked = (GradientDrawable) drawableItems[1];

            // Child 0 gets only a colored stroke, while child 1 gets both a colored fill and a
            // colored stroke.
            gradientDrawableUnChecked.setColor(selectedColor);
            gradientDrawableChecked.setStroke(strokeWidth, selectedColor);
            gradientDrawableUnChecked.setStroke(strokeWidth, selectedColor);
        }
    }

    /**
     * Only readHeader acts; start, stop and error callbacks are ignored. A failed header read
     * leaves the song unchanged, and the next polling round tries again.
     */
    private class ReadHeaderPlayerCallback implements OggStreamPlayerCallback {
        @Override
        public void playerStarted() {
        }

        @Override
        public void playerStopped() {
        }

        @Override
        public void playerException(Throwable t) {
        }

        @Override
        public void readHeader() {
            // Reads the shared field, which holds the player from the most recent stream read.
            readHeaderUpdate(readHeaderPlayer);
        }
    }
}
