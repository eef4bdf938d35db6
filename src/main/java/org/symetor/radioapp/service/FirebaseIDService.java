/*
 * Keeps the server's copy of this device's Firebase token in step with the notification setting
 * and the Facebook login. The token refresh callback and other callers share one static routine.
 */
package org.symetor.radioapp.service;

import android.content.Context;

import com.facebook.Profile;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import org.symetor.radioapp.components.PrefUtil;
import org.symetor.radioapp.components.Utils;
import org.symetor.radioapp.enums.UserBooleanPreferences;
import org.symetor.radioapp.enums.UserStringPreferences;

public class FirebaseIDService extends FirebaseInstanceIdService {

	@Override
	public void onTokenRefresh() {
		sendRegistrationToServer(this);
	}

	public static void sendRegistrationToServer(Context context) {
		PrefUtil prefUtil = new PrefUtil(context);

		String refreshedToken = null;
		// With notifications switched off the token stays null, so the check below removes any
		// stored token and registers nothing.
		if(prefUtil.getBooleanPreference(UserBooleanPreferences.NotificationAllowed))
			refreshedToken = FirebaseInstanceId.getInstance().getToken();

		Profile profile = Profile.getCurrentProfile();

		String oldToken = prefUtil.getStringPreference(UserStringPreferences.FirebaseToken);

		// Nothing happens only when a token exists, matches the stored one and a profile is
		// present. Otherwise any stored token is removed first, and a token is saved only when
		// there was none stored or removal returned true.
		if(refreshedToken == null || !refreshedToken.equals(oldToken) || profile == null)
			if(oldToken == null || Utils.removeFirebaseToken(context, oldToken))
				if(profile != null && refreshedToken != null)
					Utils.saveFirebaseToken(context, refreshedToken);
	}
}
