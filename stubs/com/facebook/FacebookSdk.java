// Stand-in for com.facebook.FacebookSdk of the Facebook Android SDK (sign-in and sharing), which no
// registry serves for this build. The stand-in uses no network, so there is nothing to set up.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context applicationContext) {
    }
}
