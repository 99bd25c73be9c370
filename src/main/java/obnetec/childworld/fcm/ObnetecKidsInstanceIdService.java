package obnetec.childworld.fcm;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import obnetec.childworld.net.AppNetRequests;
import obnetec.childworld.tools.AppLogger;

/**
 * Push notification service
 */

public class ObnetecKidsInstanceIdService  extends FirebaseInstanceIdService  {
    private static final String TAG = "ObnetecKidsInstanceIdService";

    /**
     * Called when the InstanceID token is generated or updated; the new token
     * is registered with the app's server.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // Only the refresh event is logged, never the token value.
        AppLogger.getInstance().d(TAG, "Refreshed token");
        // Every token refresh re-registers the device, so the server gets the newest token.
        sendRegistrationToServer(refreshedToken);
    }
    /**
     * The token is passed on unchecked; a null token is not filtered here.
     */
    private void sendRegistrationToServer(String token) {
        AppNetRequests.getInstance().registerDevice(token);
    }

}
