// Stand-in for com.google.firebase.iid.FirebaseInstanceIdService of the older Firebase Instance ID
// library, which no served firebase-iid still has. FirebaseInstanceId itself comes from the real
// firebase-iid on the class path. This base only gives subclasses the onTokenRefresh() hook;
// nothing here calls it.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    /**
     * Called when the instance ID token is generated or changed.
     */
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
