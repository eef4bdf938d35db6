package org.symetor.radioapp;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.google.android.gms.analytics.Tracker;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.symetor.radioapp.asynctask.StreamChannelAsyncTask;
import org.symetor.radioapp.components.PrefUtil;
import org.symetor.radioapp.model.SongsPlaylist;
import org.symetor.radioapp.service.MusicService;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import radioserver.RadioServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the radio server's stand-in, playing the host's part:
 * it starts the activities and runs the services the app asks for. Each test starts from a fresh
 * install: the app's static state is reset and the server forgets what earlier tests stored.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {
    protected Application app;
    protected RadioServer server;
    protected ServiceController<MusicService> music;
    /** Bytes of sound the app has written to its AudioTracks. */
    protected volatile int sound;
    private final ArrayList<ActivityController<? extends Activity>> activities = new ArrayList<>();

    @Before
    public void freshInstall() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = RadioServer.start();
        server.reset();
        RadioServer.setClock(null);
        PlayerActivity.myFavorites = new ArrayList<>();
        PlayerActivity.songsPlaylist = new SongsPlaylist();
        PlayerActivity.todaySchedule.clear();
        PlayerActivity.myFavoritesDownloaded = false;
        PlayerActivity.updateCurrentShow = true;
        PlayerActivity.updateSchedule = true;
        PlayerActivity.firstLoad = true;
        MainActivity.isStarted = false;
        MainActivity.isReloaded = false;
        setStatic(PlayerActivity.class, "instance", null);
        setStatic(MusicService.class, "isPlaying", false);
        setStatic(StreamChannelAsyncTask.class, "channelsFirstShowing", true);
        Tracker.HITS.clear();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> sound += data.length);
    }

    @After
    public void close() {
        for (ActivityController<? extends Activity> controller : activities) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        if (music != null) {
            music.destroy();
        }
        Profile.setCurrentProfile(null);
        AccessToken.setCurrentAccessToken(null);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Taps the launcher icon past the welcome screen and waits for the player with its favourites
     * and song loaded.
     */
    protected PlayerActivity startPlayer() {
        new PrefUtil(app).setBooleanPreference("FirstStarted", false);
        launch();
        PlayerActivity player = (PlayerActivity) nextActivity();
        waitUntil(() -> PlayerActivity.songsPlaylist.getCurrentSong() != null);
        return player;
    }

    /** Starts MainActivity from the launcher intent, as a tap on the app's icon does. */
    protected Activity launch() {
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Waits for the activity the app starts next, and starts it. */
    protected Activity nextActivity() {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return start(next[0]);
    }

    @SuppressWarnings("unchecked")
    protected Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
            // Like the system, an activity that finishes in onCreate is neither started nor resumed.
            if (!controller.get().isFinishing()) {
                activities.add(controller.start().postCreate(null).resume().visible());
            }
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the MusicService starts and stops the app asked for, as the system would. */
    protected void runServices() {
        idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(MusicService.class.getName())) {
                if (music == null) {
                    music = Robolectric.buildService(MusicService.class, intent).create();
                }
                music.withIntent(intent).startCommand(0, 1);
            }
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            if (music != null && intent.getComponent().getClassName().equals(MusicService.class.getName())) {
                music.destroy();
                music = null;
            }
        }
    }

    /** Runs what the main thread has to do now and lets the app's clock go on a little. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /** Lets the app and the server work until the condition holds; fails after about ten seconds. */
    protected static void waitUntil(BooleanSupplier condition) {
        boolean met = condition.getAsBoolean();
        for (int i = 0; i < 400 && !met; i++) {
            idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            met = condition.getAsBoolean();
        }
        assertTrue("timed out", met);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
