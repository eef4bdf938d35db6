package host;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.symetor.radioapp.PlayerActivity;
import org.obteren.radioappcore.R;

import java.io.FileOutputStream;
import java.time.Duration;

import radioserver.RadioServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stands in for the device's home screen: starts the radio server's stand-in, taps the app's
 * launcher icon (MainActivity from its launcher intent) and then plays the host's part only,
 * starting each activity the app asks for. Prints what the player shows and writes a screenshot to
 * target/player.png. Run: mvn -B -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    private static final long STEP_MILLIS = 50;
    private static final long STEPS = Long.getLong("launcher.seconds", 8) * 1000 / STEP_MILLIS;

    @Test
    public void launch() throws Exception {
        RadioServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity current = start(launcher);
        // Robolectric's clock stands still unless moved: each step lets real time and the app's clock
        // go on together.
        for (long step = 0; step < STEPS; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MILLIS));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                current = start(next);
            } else if (!current.isFinishing() && current.findViewById(R.id.btn_welcome_start) != null) {
                // The first start shows the welcome screen: tap its button as the user would.
                current.findViewById(R.id.btn_welcome_start).performClick();
            }
            Thread.sleep(STEP_MILLIS);
        }
        PlayerActivity player = PlayerActivity.getInstance();
        System.out.println("Show:       " + text(player, R.id.current_show));
        System.out.println("Song:       " + text(player, R.id.current_song_title) + " / " + text(player, R.id.current_song_artist));
        System.out.println("Channel:    " + player.streamsResponse.getMainChannel().getTitle());
        System.out.println("Favourites: " + PlayerActivity.myFavorites.size());
        View screen = player.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/player.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/player.png");
        RadioServer.start().stop();
    }

    private static Activity start(Intent intent) {
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(activityClass(intent), intent).create();
        // Like the system, an activity that finishes in onCreate is not started or resumed.
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        return controller.get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String text(Activity activity, int id) {
        // The player fragment's views come first; the small player's are the activity's own.
        View view = activity.getFragmentManager().findFragmentByTag(PlayerActivity.PLAYER_FRAGMENT_TAG).getView().findViewById(id);
        if (view == null) {
            view = activity.findViewById(id);
        }
        return ((TextView) view).getText().toString();
    }
}
