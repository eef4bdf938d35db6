/*
 * Source-retained StringDef annotation listing five string constants, which are the only values
 * lint accepts wherever a String carries this annotation.
 */
package org.symetor.radioapp.enums;

import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@StringDef({
        UserStringPreferences.LastLikeDate,
        UserStringPreferences.FirebaseToken,
        UserStringPreferences.FacebookToken,
        UserStringPreferences.UserId,
        UserStringPreferences.ChannelIconUrl
})
@Retention(RetentionPolicy.SOURCE)
public @interface UserStringPreferences {
    String LastLikeDate = "LastLikeDate";
    String FirebaseToken = "FirebaseToken";
    // The stored key is "Token", not the constant's own name, so any lookup uses that text.
    String FacebookToken = "Token";
    String UserId = "UserId";
    String ChannelIconUrl = "ChannelIconUrl";

}
