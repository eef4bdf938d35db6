// Stand-in for the Facebook SDK's com.facebook.login.widget.LoginButton: signs one local account
// in and out.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;
import com.facebook.login.LoginResult;

import java.util.UUID;

/**
 * A click signs in when nobody is signed in, else signs out. The local account's id and name are
 * the system properties "facebook.userId" (default "1000") and "facebook.userName" (default
 * "Local User").
 */
public class LoginButton extends Button {

    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void registerCallback(CallbackManager callbackManager,
            FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    @Override
    public boolean performClick() {
        if (AccessToken.getCurrentAccessToken() == null) {
            String userId = System.getProperty("facebook.userId", "1000");
            AccessToken token = new AccessToken(UUID.randomUUID().toString(), userId);
            Profile.setCurrentProfile(
                    new Profile(userId, System.getProperty("facebook.userName", "Local User")));
            AccessToken.setCurrentAccessToken(token);
            if (callback != null) {
                callback.onSuccess(new LoginResult(token));
            }
        } else {
            Profile.setCurrentProfile(null);
            AccessToken.setCurrentAccessToken(null);
        }
        return super.performClick();
    }
}
