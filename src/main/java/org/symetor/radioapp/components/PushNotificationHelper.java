package org.symetor.radioapp.components;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers for the push notification events.
 */
public class PushNotificationHelper {

    /**
     * The time of day now as "HH:mm", e.g. "08:05".
     */
    public static String currentDailyTimeString() {
        return new SimpleDateFormat("HH:mm", Locale.US).format(new Date());
    }
}
