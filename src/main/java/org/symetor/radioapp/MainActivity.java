/*
 * Launch screen that decides where the app goes next. If the FirstStarted preference is set, it
 * opens WelcomeActivity and closes. Otherwise it reads an optional "Link" extra and logs it as a
 * push notification event. If a PlayerActivity instance already exists and no reload is pending,
 * it forwards to that activity, passing the link along when the link is non-empty. In every other
 * case it shows a rotating loading image and runs MainLoadingAsyncTask with the link.
 */
package org.symetor.radioapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.symetor.radioapp.asynctask.MainLoadingAsyncTask;
import org.symetor.radioapp.components.PrefUtil;
import org.symetor.radioapp.enums.UserBooleanPreferences;
import org.obteren.radioappcore.R;

public class MainActivity extends Activity {

    /**
     * This is set to true on every onCreate, whichever branch follows.
     */
    public static boolean isStarted = false;
    /**
     * When this is true, the loading path runs even if a PlayerActivity exists. It is reset to
     * false just before loading starts.
     */
    public static boolean isReloaded = false;

    Animation animRotate;

    ImageView loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        PrefUtil prefManager = new PrefUtil(this);
        isStarted = true;

        if (prefManager.getBooleanPreference(UserBooleanPreferences.FirstStarted)) {
            Intent i = new Intent();
            i.setClass(this, WelcomeActivity.class);
            startActivity(i);
            finish();
        } else {
            /* Load tracker */
            RadioApp application = (RadioApp) getApplication();
            Tracker tracker = application.getTracker(RadioApp.TrackerName.APP_TRACKER);

            PlayerActivity container = PlayerActivity.getInstance();
            Bundle extras = getIntent().getExtras();
            // An empty string stands for "no link" and is not forwarded to PlayerActivity.
            String deliveredLink = "";
            if (extras != null) {
                if (extras.containsKey("Link")) {
                    deliveredLink = extras.getString("Link");
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("PushNotification")
                            .setAction(deliveredLink)
                            .setLabel("DeliveredOnBackground")
                            .build());
                }
            }

            // The task is started only when there is no running player or a reload was requested.
            if (container != null && !isReloaded) {
                finish();

                Intent i = new Intent();
                if (deliveredLink != null && deliveredLink.length() > 0) {
                    i.putExtra("Link", deliveredLink);
                }
                i.setClass(this, PlayerActivity.class);
                startActivity(i);
            } else {
                animRotate = AnimationUtils.loadAnimation(this, R.anim.rotate_around_center_point);

                loading = (ImageView) findViewById(R.id.loading_animation);

                tracker.setScreenName("Loading");
                tracker.send(new HitBuilders.ScreenViewBuilder().build());

                // The flag is cleared before loading starts, so one reload request triggers a
                // single loading pass.
                isReloaded = false;
                MainLoadingAsyncTask loadingAsyncTask = new MainLoadingAsyncTask(MainActivity.this, deliveredLink);
                loadingAsyncTask.execute();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancel and reset make the rotation start again from the beginning when onResume next
        // starts it.
        animRotate.cancel();
        animRotate.reset();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The spinner restarts each time the activity returns to the foreground.
        loading.startAnimation(animRotate);
    }
}
