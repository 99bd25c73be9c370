// Stand-in for com.facebook.CallbackManager of the Facebook Android SDK (sign-in and sharing). The
// real one routes the login and share activities' results to the registered callbacks; the
// stand-in starts no activity (its login and share answer at once), so no result is its own.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    /**
     * @return true if the result belonged to a login or share started through this manager.
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {

        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
