// Stand-in for com.facebook.CallbackManager of the Facebook Android SDK (sign-in and sharing). It
// routes the login and share activities' results (com.facebook.FacebookActivity, started for a
// result) to the registered callbacks; the screen that started them hands it every activity result.
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {

    /**
     * @return true if the result belonged to a login or share started through this manager.
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {

        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
