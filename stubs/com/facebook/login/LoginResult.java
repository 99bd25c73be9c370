// Stand-in for com.facebook.login.LoginResult of the Facebook Android SDK (sign-in and sharing):
// what a successful login hands to its callback.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {

    private final AccessToken mAccessToken;

    public LoginResult(AccessToken accessToken) {
        mAccessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return mAccessToken;
    }
}
