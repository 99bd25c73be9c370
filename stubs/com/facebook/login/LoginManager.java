// Stand-in for com.facebook.login.LoginManager of the Facebook Android SDK (sign-in and sharing).
// A login starts com.facebook.FacebookActivity for a result, asking for the permissions; the
// stand-in's FacebookActivity signs in at once with no network. When the screen hands the result
// to the CallbackManager, the login's callback runs: the granted permissions make the new
// AccessToken, which becomes the current one, and the callback's onSuccess gets a LoginResult
// holding it (a cancelled login gets onCancel).
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {

    private static final String PERMISSIONS = "permissions";

    /** The request code a login starts FacebookActivity with. */
    static final int REQUEST_CODE = 301;

    private static LoginManager sInstance;

    public static LoginManager getInstance() {
        if (sInstance == null)
            sInstance = new LoginManager();
        return sInstance;
    }

    /**
     * The callback gets the result of the logins whose activity result reaches this manager.
     */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManager.ByRequestCode) callbackManager).register(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode != Activity.RESULT_OK) {
                callback.onCancel();
                return;
            }
            AccessToken accessToken = new AccessToken("stand-in-token", data.getStringArrayListExtra(PERMISSIONS));
            AccessToken.setCurrentAccessToken(accessToken);
            callback.onSuccess(new LoginResult(accessToken));
        });
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        Intent intent = new Intent(fragment.getActivity(), FacebookActivity.class)
                .putStringArrayListExtra(PERMISSIONS, new ArrayList<>(permissions));
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }
}
