/*
 * Runs the app's messaging service, notifications and logger inside Robolectric. Each call to
 * pushHost builds a fresh service, and dataMessage wraps key/value pairs as a data message.
 * Notifications are read back from the shadow NotificationManager, and tap replays a
 * notification's saved intent through the splash screen. The token is read statically, so @After
 * resets it between tests. The message tests open the main screen before a message arrives, so the
 * tap lands on a running app.
 */
package obnetec.childworld.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import de.greenrobot.event.EventBus;
import obnetec.childworld.ActivityChildWorldMain;
import obnetec.childworld.R;
import obnetec.childworld.api.classes.OpeningMessages.ClsMessage;
import obnetec.childworld.api.classes.push.ClsMemberRegistrationDetails;
import obnetec.childworld.eventbus.events.OnGetMembersRegistrationDetailsReturn;
import obnetec.childworld.flingswipe.CardsAdapter;
import obnetec.childworld.host.Catcher;
import obnetec.childworld.host.Host;
import obnetec.childworld.net.AppNetRequests;
import obnetec.childworld.session.SessionDataManager;
import obnetec.childworld.ui.settings.SettingsJobsTest;

/** A new push token, a push message and its notification, the app's log file. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    /** The nurse's answer to Maya's question in the back end's data (record m-203). */
    private static final String MAYA_ANSWER_GUID = "9b1e7d44-3c2a-4f6e-8d15-7a0b2c9e5f38";

    /** The next test starts as a new process: no token yet, no tapped notification. */
    @After
    public void newProcess() {
        // Overwrites the statically read token with an empty one, so a token set by one test is
        // not seen by the next.
        pushHost().onNewToken("");
    }

    /** The push host's side: the app's messaging service, started as the system starts it. */
    private static MessageService pushHost() {
        // create() runs onCreate as the system would; every call gives a new instance, so nothing
        // held in an instance survives between calls.
        return Robolectric.buildService(MessageService.class).create().get();
    }

    /**
     * Builds a data-only message whose payload is the given strings taken in pairs.
     */
    private static RemoteMessage dataMessage(String... keysAndValues) {
        Bundle data = new Bundle();
        // Every message carries a sender key, as one from the push host would.
        data.putString("from", "1234567890");
        // Steps by two, key then value; an odd count throws ArrayIndexOutOfBoundsException on the
        // last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return new RemoteMessage(data);
    }

    private static List<Notification> notifications() {
        // Counts every notification posted through the app's manager in this sandbox, not only
        // those from the current service.
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    private static String childShown(Activity main) {
        return ((TextView) main.findViewById(R.id.childNameTextView)).getText().toString();
    }

    /** The opened message cards of the home screen (the newest card stack the screen put up). */
    private static CardsAdapter openedCards(Activity main) {
        // Returns null while the container is hidden or empty, so the waitFor conditions can poll
        // until the cards appear.
        ViewGroup expanded = main.findViewById(R.id.mSwipeFlingAdapterViewExpandedContainer);
        if (!expanded.isShown() || expanded.getChildCount() == 0) {
            return null;
        }
        // The last child is the newest stack; its adapter holds the shown messages, with the first
        // card at position 0.
        return (CardsAdapter) ((AdapterView<?>) expanded.getChildAt(expanded.getChildCount() - 1)).getAdapter();
    }

    /** The user taps the notification: the splash screen opens over the main screen, and opens the next one. */
    private static Activity tap(Notification notification, Activity covered) {
        // The PendingIntent's saved intent is what the system would launch on a tap.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        // The main screen is left before the splash starts, as when the user goes from it to the
        // notification shade.
        SettingsJobsTest.leave(covered);
        Activity splash = Host.launch(intent);
        Activity next = Host.follow(splash, 15000);
        // The splash is left too, so only the screen it opened stays in front.
        SettingsJobsTest.leave(splash);
        return next;
    }

    // ------------------------------------------------------------------ a new push token

    @Test
    public void newPushTokenIsKeptAndTheDeviceRegistersWithIt() {
        // the push host hands the app its token when it first runs
        pushHost().onNewToken("fcm-token-1");
        // The token handed by onNewToken is readable statically, without the service instance.
        assertEquals("fcm-token-1", MessageService.getToken());

        SettingsJobsTest.mainScreen(0);
        SettingsJobsTest.settled();
        // The catcher is registered before the request, so the reply event cannot be posted before
        // it listens.
        Catcher<OnGetMembersRegistrationDetailsReturn> details = new Catcher<>(OnGetMembersRegistrationDetailsReturn.class);
        EventBus.getDefault().register(details);
        AppNetRequests.getInstance().getMembersRegistrationDetails();
        assertTrue(Host.waitFor(() -> details.got.get() != null, 10000));
        // Unregistering keeps this catcher from collecting events in later tests.
        EventBus.getDefault().unregister(details);
        List<ClsMemberRegistrationDetails> registrations = details.got.get().getdeviceRegistration().getMemberRegistration_List();
        // the parent and both children, on this device, with the token
        assertEquals(3, registrations.size());
        for (ClsMemberRegistrationDetails registration : registrations) {
            // Each registration must carry the same token and the same device id.
            assertEquals("fcm-token-1", registration.getDeviceToken());
            assertEquals("a1b2c3d4e5f60718", registration.getUDID());
        }
    }

    // ------------------------------------------------------------------ a push message

    @Test
    public void tappedPushNotificationOpensTheChildAndTheMessageItNames() {
        ActivityChildWorldMain main = SettingsJobsTest.mainScreen(1);
        assertEquals("נועם", childShown(main));

        // A full message has three keys: the message guid, the title and the text.
        pushHost().onMessageReceived(dataMessage("messageGuid", MAYA_ANSWER_GUID,
                "contentTitle", "תשובה מהאחות", "message", "האחות ענתה על שאלתך"));
        // Exactly one notification, with its title and text taken from the message's contentTitle
        // and message keys.
        assertEquals(1, notifications().size());
        Notification notification = notifications().get(0);
        assertEquals("תשובה מהאחות", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("האחות ענתה על שאלתך", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // on a channel of the app, without which Android 8 and later drop it
        assertNotNull(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)
                .getNotificationChannel(notification.getChannelId()));

        // Tapping covers the main screen with the splash, and the splash opens the next screen.
        Activity opened = tap(notification, main);
        assertTrue(opened instanceof ActivityChildWorldMain);
        // Maya's home screen with the nurse's answer opened in front
        assertTrue(Host.waitFor(() -> "מאיה".equals(childShown(opened)) && openedCards(opened) != null
                && "m-203".equals(((ClsMessage) openedCards(opened).getItem(0)).getMessageId())
                && openedCards(opened).getMode() == CardsAdapter.ECardMode.CARD_MODE_EXPAND, 15000));
        // The session's selected member has moved to index 1.
        assertEquals(1, SessionDataManager.getChangeSelectedFamilyMember().getIndex());
    }

    @Test
    public void tappedNotificationOfAMessageTheServerDoesNotKnowShowsItsAnswerAndKeepsTheChild() {
        ActivityChildWorldMain main = SettingsJobsTest.mainScreen(1);
        pushHost().onMessageReceived(dataMessage("messageGuid", "00000000-0000-0000-0000-000000000000",
                "contentTitle", "תשובה מהאחות", "message", "האחות ענתה על שאלתך"));

        Activity opened = tap(notifications().get(0), main);
        // The app shows a not-found dialog; after it no message is kept in the session, and the
        // child and index 0 stay as before.
        assertTrue(Host.waitFor(() -> "ההודעה לא נמצאה".equals(SettingsJobsTest.dialogMessage()), 10000));
        assertFalse(SessionDataManager.hasMessage());
        assertEquals("נועם", childShown(opened));
        assertEquals(0, SessionDataManager.getChangeSelectedFamilyMember().getIndex());
    }

    @Test
    public void pushMessageWithoutItsTitleOrTextShowsNoNotification() {
        // Only the device is prepared; no screen is open when the messages arrive.
        Host.prepareDevice(obnetec.childworld.ui.ActivitySplash.class);
        MessageService service = pushHost();
        // Each of the three messages lacks one key: first the title, then the text, then the guid.
        service.onMessageReceived(dataMessage("messageGuid", MAYA_ANSWER_GUID, "message", "האחות ענתה על שאלתך"));
        service.onMessageReceived(dataMessage("messageGuid", MAYA_ANSWER_GUID, "contentTitle", "תשובה מהאחות"));
        service.onMessageReceived(dataMessage("contentTitle", "תשובה מהאחות", "message", "האחות ענתה על שאלתך"));
        // None of the three may post a notification.
        assertEquals(0, notifications().size());
    }

    // ------------------------------------------------------------------ the log

    @Test
    public void whatTheAppLogsLandsInTheDaysFileUnderItsExternalFilesDir() throws Exception {
        // a new process on a device with its shared storage: the logger is made on first use
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // By reflection, the holder's INSTANCE is replaced with a newly created logger. It is thus
        // built after storage is set mounted, as on a fresh process.
        Class<?> holder = Class.forName("obnetec.childworld.tools.AppLogger$Holder");
        Method create = holder.getDeclaredMethod("create");
        create.setAccessible(true);
        Field instance = holder.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, create.invoke(null));

        // The main screen is reached through a login, which logs the row checked below.
        SettingsJobsTest.mainScreen(0);
        // The day's file is logs/ plus the current date as yyyyMMdd, under the app's external
        // files dir.
        File day = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null),
                "logs/" + new SimpleDateFormat("yyyyMMdd").format(new Date()));
        // rows as "yyyy/MM/dd HH:mm:ss:<level>:<tag>:<message>", written once a few have gathered
        Pattern row = Pattern.compile("(?m)^\\d{4}/\\d{2}/\\d{2} \\d{2}:\\d{2}:\\d{2}:d:ActivityLogin:got successful login$");
        // Polls up to 10 s because rows are written only after several have gathered.
        assertTrue(Host.waitFor(() -> day.isFile() && row.matcher(read(day)).find(), 10000));
    }

    private static String read(File file) throws java.io.IOException {
        // Reads the whole file as UTF-8 on every poll, so rows written after the first read are
        // seen.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
