// Stand-in for com.facebook.internal.CallbackManagerImpl of the Facebook Android SDK (sign-in and
// sharing): what CallbackManager.Factory.create() makes. The login and the share register their
// callback under their request code; the screen that started them hands it the activity result,
// and the callback of that request code gets it.
package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;

import java.util.HashMap;
import java.util.Map;

public final class CallbackManagerImpl implements CallbackManager {

    private final Map<Integer, Callback> mCallbacks = new HashMap<>();

    public void registerCallback(int requestCode, Callback callback) {
        mCallbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = mCallbacks.get(requestCode);
        return callback != null && callback.onActivityResult(resultCode, data);
    }

    public interface Callback {

        boolean onActivityResult(int resultCode, Intent data);
    }

    /**
     * The request codes of the SDK's activities, from the SDK's default offset 0xface.
     */
    public enum RequestCodeOffset {
        Login,
        Share;

        public int toRequestCode() {
            return 0xface + ordinal();
        }
    }
}
