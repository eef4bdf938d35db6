package org.symetor.radioapp.components;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import org.symetor.radioapp.service.RemoteControlReceiver;

/**
 * Intents for the buttons of the media notification.
 */
public class MediaStyleHelper {

    /**
     * A broadcast of ACTION_MEDIA_BUTTON with the key pressed, sent to RemoteControlReceiver. The
     * key code is the request code, so each key gets its own PendingIntent.
     */
    public static PendingIntent getActionIntent(Context context, int keyCode) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.setClass(context, RemoteControlReceiver.class);
        intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        return PendingIntent.getBroadcast(context, keyCode, intent, 0);
    }
}
