// Stand-in for com.facebook.login.LoginManager of the Facebook Android SDK (sign-in and sharing).
// With no network and no login screen, every login succeeds at once: the requested permissions are
// granted, the new AccessToken becomes the current one, and the registered callback's onSuccess
// gets a LoginResult holding it.
package com.facebook.login;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {

    private static LoginManager sInstance;

    private FacebookCallback<LoginResult> mCallback;

    public static LoginManager getInstance() {
        if (sInstance == null)
            sInstance = new LoginManager();
        return sInstance;
    }

    /**
     * The callback gets the result of the next logins. A later call replaces it.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        mCallback = callback;
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        AccessToken accessToken = new AccessToken("stand-in-token", permissions);
        AccessToken.setCurrentAccessToken(accessToken);
        if (mCallback != null)
            mCallback.onSuccess(new LoginResult(accessToken));
    }
}
