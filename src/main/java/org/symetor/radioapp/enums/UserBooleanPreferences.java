/*
 * Declares a source-retained StringDef annotation grouping three string constants, so lint accepts
 * only these values where a String is annotated with it; nothing of it survives to runtime.
 */
package org.symetor.radioapp.enums;

import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@StringDef({
        UserBooleanPreferences.NotificationAllowed,
        UserBooleanPreferences.FirstStarted,
        UserBooleanPreferences.FailedFirebaseRequest
})
@Retention(RetentionPolicy.SOURCE)
public @interface UserBooleanPreferences {
    String NotificationAllowed = "pref_notification_allowed";
    String FirstStarted = "FirstStarted";
    String FailedFirebaseRequest = "FailedFirebaseRequest";
}
