package org.symetor.radioapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import org.symetor.radioapp.components.PrefUtil;
import org.symetor.radioapp.enums.UserBooleanPreferences;
import org.obteren.radioappcore.R;

/**
 * The first-start screen. Its button marks the first start done and opens MainActivity again,
 * which then loads and opens the player.
 */
public class WelcomeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        findViewById(R.id.btn_welcome_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PrefUtil(WelcomeActivity.this).setBooleanPreference(UserBooleanPreferences.FirstStarted, false);
                startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                finish();
            }
        });
    }
}
