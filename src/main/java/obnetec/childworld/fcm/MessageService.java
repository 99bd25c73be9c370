/*
 * Handles Firebase Cloud Messaging callbacks: onNewToken keeps the latest token in a static field
 * that getToken reads, and onMessageReceived reads the data payload. A non-empty messageGuid is
 * handed to SessionDataManager as the pending message, and when contentTitle, message and
 * messageGuid are all present, sendNotification posts a notification whose tap opens
 * ActivitySplash with that GUID as an extra. Exceptions are caught, so a bad payload ends only
 * that one message.
 */
package obnetec.childworld.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import obnetec.childworld.R;
import obnetec.childworld.session.SessionDataManager;
import obnetec.childworld.tools.AppLogger;
import obnetec.childworld.ui.ActivitySplash;

public class MessageService extends FirebaseMessagingService {

    private static final String TAG = "MessageService";
    /** The channel the push notifications are posted on (Android 8 and later drop any without one). */
    private static final String CHANNEL_ID = "push_messages";
    /**
     * Shared across instances and empty until onNewToken has run in this process, so getToken
     * returns an empty string before then.
     */
    private static String token = "";

    /*
     * (non-Javadoc)
     *
     * @see
     * com.google.firebase.messaging.FirebaseMessagingService#onNewToken(java.
     * lang.String)
     */
    @Override
    public void onNewToken(String gcmToken) {
        super.onNewToken(gcmToken);
        token = gcmToken;
    }

    public static String getToken() {
        return token;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.google.firebase.messaging.FirebaseMessagingService#onMessageReceived
     * (com.google.firebase.messaging.RemoteMessage)
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        AppLogger.getInstance().d(TAG, "From: " + message.getFrom());

        Log.e(TAG, "PUSH RECEIVED");

        try {
            if (message.getData() != null && message.getData().size() > 0) {

                Log.d(TAG, "Message data: " + message.getData());

                // Handle the data message here.
                final String messageGuid = message.getData().get("messageGuid");

                // An empty GUID skips the session step, yet a non-null empty GUID still reaches
                // the notification check below.
                if (messageGuid != null && messageGuid.length() > 0) {

                    SessionDataManager.setPendingMessageGuid(messageGuid);
                    SessionDataManager.getCustomerInfo();
                }


                final String messageTitle = message.getData().get("contentTitle");
                final String messageDescription = message.getData().get("message");

                // All three values must be non-null; a payload with only a title, for example,
                // posts nothing.
                if (messageTitle != null && messageDescription != null && messageGuid != null) {
                    sendNotification(messageTitle, messageDescription, messageGuid);
                }
            }

            if (message.getNotification() != null) {
                Log.d(TAG, "Message Notification Body: " + message.getNotification().getBody());
            }

        } catch (Exception e) {
            // Any exception ends handling of this message; it is logged with its details.
            Log.e(TAG, "onMessageReceived", e);
        }
    }

    private void sendNotification(String title, String messageBody, String GUID) {
        Intent intent = new Intent(this, ActivitySplash.class);

        // If ActivitySplash is already in the task, the activities above it are cleared.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra("GUID", GUID);

        // Math.random() is below 1, so rand runs from 0 to 999; as the PendingIntent request code
        // it gives each notification its own PendingIntent carrying its GUID, and FLAG_ONE_SHOT
        // lets that PendingIntent fire once.
        int rand = (int) (Math.random() * 1000); // get random ID for unic
        // notification

        PendingIntent pendingIntent = PendingIntent.getActivity(this, rand, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        Uri defaultSoundUri = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.kids_icon)
                .setContentTitle(title).setContentText(messageBody).setAutoCancel(true)
                .setSound(defaultSoundUri).setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android 8 (API 26); creating one whose id already exists keeps
        // the existing channel, so doing this per notification adds no second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }

        // Distinct ids let several notifications show at once; a repeated id updates the one
        // already shown.
        notificationManager.notify(rand /* ID of notification */,
                notificationBuilder.build());
    }
}
