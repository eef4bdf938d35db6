package org.symetor.radioapp.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by MusicService while it plays: unplugging the headset stops playback.
 */
public class MusicHeadsetIntentReceiver extends BroadcastReceiver {

    /**
     * ACTION_HEADSET_PLUG is sticky, so registering delivers the last state at once; that one is
     * skipped. A start of MusicService while it plays stops it and keeps the notification.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction()) && !isInitialStickyBroadcast()
                && intent.getIntExtra("state", -1) == 0 && MusicService.isPlaying()) {
            MusicService.startService(context, "HeadsetUnplugged");
        }
    }
}
