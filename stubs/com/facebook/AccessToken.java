// Stand-in for com.facebook.AccessToken of the Facebook Android SDK (sign-in and sharing). The
// stand-in's LoginManager makes one on every login and makes it the current token.
package com.facebook;

import java.util.Collection;

public final class AccessToken {

    private static AccessToken sCurrentAccessToken;

    private final String mToken;
    private final Collection<String> mPermissions;

    public AccessToken(String token, Collection<String> permissions) {
        mToken = token;
        mPermissions = permissions;
    }

    /**
     * @return the token of the signed-in user, or null when nobody has signed in.
     */
    public static AccessToken getCurrentAccessToken() {
        return sCurrentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        sCurrentAccessToken = accessToken;
    }

    public String getToken() {
        return mToken;
    }

    /**
     * The permissions that the login asked for, all of which the stand-in grants.
     */
    public Collection<String> getPermissions() {
        return mPermissions;
    }
}
