// Stand-in for com.facebook.CallbackManager of the Facebook Android SDK (sign-in and sharing). It
// routes the login and share activities' results (com.facebook.FacebookActivity, started for a
// result) to the registered callbacks; the screen that started them hands it every activity result.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public interface CallbackManager {

    /**
     * @return true if the result belonged to a login or share started through this manager.
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {

        public static CallbackManager create() {
            return new ByRequestCode();
        }
    }

    /**
     * What create() makes: the login and the share register their callback under the request code
     * they start FacebookActivity with, and a result of that code goes to it.
     */
    final class ByRequestCode implements CallbackManager {

        private final Map<Integer, ResultCallback> mCallbacks = new HashMap<>();

        public void register(int requestCode, ResultCallback callback) {
            mCallbacks.put(requestCode, callback);
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            ResultCallback callback = mCallbacks.get(requestCode);
            if (callback == null)
                return false;
            callback.onResult(resultCode, data);
            return true;
        }
    }

    interface ResultCallback {

        void onResult(int resultCode, Intent data);
    }
}
