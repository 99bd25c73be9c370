/*
 * Checks what the splash screen does at start: the answers of the version check, login through a
 * deep link, single sign-on through a companion app's bound service, and the retries when the back
 * end does not answer. Most tests go through start, which prepares a fresh device, sets the
 * installed version name that the check sends, and launches ActivitySplash with the given intent.
 * Dialogs are found by their exact message text through find and dialogSaying, and tap clicks a
 * button and then idles the main looper so the click's handling runs. Host.follow then launches
 * whatever screen the splash screen started, or returns null if it started none in time.
 */
package obnetec.childworld.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import backend.BackendServer;
import com.renletix.obnetec.RemoteServiceStandIn;
import de.greenrobot.event.EventBus;
import obnetec.childworld.R;
import obnetec.childworld.eventbus.events.OnCheckVersionReturn;
import obnetec.childworld.host.Host;
import obnetec.childworld.net.AppNetURLs;
import obnetec.childworld.session.SessionDataManager;
import obnetec.childworld.ui.login.ActivityLogin;
import obnetec.childworld.ui.wellcome.ActivityWelcome;

/** The splash screen's routes: the version check's answers, login by deep link and single sign-on. */
@RunWith(RobolectricTestRunner.class)
public class StartRoutesTest {

    /**
     * The store address the update buttons should open; tests compare it with the data of the
     * intent the splash screen starts.
     */
    private static final String UPDATE_URL = "market://details?id=obnetec.childworld";

    /** The launcher starts the app; versionName is the installed version the check sends. */
    private static Activity start(String versionName, Intent intent) {
        Host.prepareDevice(ActivitySplash.class);
        Context context = RuntimeEnvironment.getApplication();
        // The version name is set after prepareDevice and before the launch, because the splash
        // screen reads it when it starts its check.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = versionName;
        return Host.launch(intent.setClassName("obnetec.childworld", ActivitySplash.class.getName()));
    }

    private static AlertDialog dialogSaying(String text) {
        // The wait's result is ignored; find runs once more, so the caller gets the dialog, or
        // null if it never showed.
        Host.waitFor(() -> find(text) != null, 10000);
        return find(text);
    }

    /** Taps a dialog's button; the dialog hands the tap on through the main looper. */
    private static void tap(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog find(String text) {
        // getShownDialogs also lists dialogs shown earlier, so only those still showing, being
        // AlertDialogs and with a message view whose text is exactly equal count.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView message = d.findViewById(android.R.id.message);
            if (d instanceof AlertDialog && d.isShowing() && message != null && text.equals(message.getText().toString())) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    @Test
    public void aWarningOffersTheUpdateOrToContinueToTheLoginScreen() {
        // Version 1.6 gets the warning answer from the back end's data: an update is suggested but
        // not required.
        Activity splash = start("1.6", new Intent(Intent.ACTION_MAIN));
        AlertDialog warning = dialogSaying("יש גרסה חדשה של האפליקציה. מומלץ לעדכן.");
        assertEquals(splash.getString(R.string.update), warning.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        tap(warning, AlertDialog.BUTTON_POSITIVE);
        // The update tap starts an intent with the store address as its data; the same dialog
        // object is then tapped on its negative button.
        assertEquals(Uri.parse(UPDATE_URL), shadowOf(splash).getNextStartedActivity().getData());

        tap(warning, AlertDialog.BUTTON_NEGATIVE);
        // Continuing instead leads on to the login screen, which follow launches.
        assertTrue(Host.follow(splash, 5000) instanceof ActivityLogin);
    }

    @Test
    public void anUpdateOffersOnlyTheUpdate() {
        // Version 1.4 gets the required-update answer.
        Activity splash = start("1.4", new Intent(Intent.ACTION_MAIN));
        AlertDialog update = dialogSaying("יצאה גרסה חדשה של האפליקציה. יש לעדכן כדי להמשיך.");
        // The negative button exists but is not shown, so the user has no way past the update.
        assertFalse(update.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
        tap(update, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Uri.parse(UPDATE_URL), shadowOf(splash).getNextStartedActivity().getData());
        // After the update tap nothing further starts within 500 ms, so the app does not go on to
        // login.
        assertNull(Host.follow(splash, 500));
    }

    @Test
    public void anInvalidVersionEndsTheApp() {
        // Version 0.9 is answered as unsupported, and confirming ends the process, which
        // ShadowProcess records for the current pid.
        start("0.9", new Intent(Intent.ACTION_MAIN));
        AlertDialog invalid = dialogSaying("VER-01 - גרסה זו אינה נתמכת עוד. יש להתקין את הגרסה החדשה.");
        tap(invalid, AlertDialog.BUTTON_POSITIVE);
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void noAnswerIsAskedTwiceMoreAndThenReportedAndEndsTheApp() {
        Host.prepareDevice(ActivitySplash.class);
        // With the back end stopped, each version-check request goes unanswered.
        BackendServer.start().stop();
        // The counter expects 3 answers: the first try and two retries, each reported as
        // OnCheckVersionReturn before the error dialog shows.
        AnswerCounter counter = new AnswerCounter();
        EventBus.getDefault().register(counter);
        try {
            Activity splash = Host.launch(new Intent(Intent.ACTION_MAIN).setClassName("obnetec.childworld", ActivitySplash.class.getName()));
            String error = splash.getString(R.string.error_general);
            // Each poll also moves the main looper's clock 50 ms; without it the retries' delays
            // would not elapse within the 15 s wait.
            Host.waitFor(() -> {
                // the retries wait 50 ms on the main thread's clock
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                return find(error) != null;
            }, 15000);
            assertEquals(3, counter.answers.get());
            tap(find(error), AlertDialog.BUTTON_POSITIVE);
            assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        } finally {
            EventBus.getDefault().unregister(counter);
            // Starting the back end again in finally leaves it running for the next test.
            BackendServer.start();
        }
    }

    /** Counts the version check's answers as the splash screen gets them. */
    public static class AnswerCounter {
        /**
         * An AtomicInteger lets counts made on any thread be read by the test thread.
         */
        final AtomicInteger answers = new AtomicInteger();

        /**
         * EventBus finds this handler by its onEvent name and the event type, so the name must not
         * change.
         */
        public void onEvent(OnCheckVersionReturn event) {
            answers.incrementAndGet();
        }
    }

    @Test
    public void aDeepLinkWithLoginDataLogsInAsTheLoginScreenWould() {
        // Base64 with NO_WRAP keeps the encoded login data on one line, so it fits in a single
        // query parameter.
        String xml = "<LoginData><Id>" + Host.USER_ID + "</Id><Pass>" + Host.PASSWORD + "</Pass><Code>0</Code></LoginData>";
        Uri link = Uri.parse("childworld://login?data=" + Base64.encodeToString(xml.getBytes(), Base64.NO_WRAP));
        // Version 1.6.4 passes the check without a dialog, so the splash screen goes straight on
        // to the link.
        Activity splash = start("1.6.4", new Intent(Intent.ACTION_VIEW, link));
        Activity next = Host.follow(splash, 15000);
        assertTrue(String.valueOf(next), next instanceof ActivityWelcome);
        // The session's customer is the one from the link, with the back end's two children.
        assertEquals(Host.USER_ID, SessionDataManager.getCustomerInfo().getIDNumber());
        assertEquals(2, SessionDataManager.getCustomerInfo().getArrLstMembers().size());
    }

    @Test
    public void aDeepLinkWithoutLoginDataOpensTheLoginScreen() {
        // data that is not login data, and data that is not Base64
        for (String data : new String[]{"bm90IHhtbA", "bm90IHhtb"}) {
            // Each pass calls start, which prepares the device again, so the second link meets a
            // fresh app and an empty session.
            Activity splash = start("1.6.4", new Intent(Intent.ACTION_VIEW, Uri.parse("childworld://login?data=" + data)));
            assertTrue(data, Host.follow(splash, 15000) instanceof ActivityLogin);
            // A link that gives no login leaves no customer in the session.
            assertNull(SessionDataManager.getCustomerInfo());
        }
    }

    @Test
    public void theCompanionAppsSignInLogsInThroughSingleSignOn() {
        Host.prepareDevice(ActivitySplash.class);
        // the companion app is installed and signed in: its service answers the bind
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(ActivitySplash.REMOTE_PACKAGE_NAME, ActivitySplash.COMPONENT_NAME),
                new RemoteServiceStandIn("0", Host.USER_ID, "sso-123456782"));
        Activity splash = Host.launch(new Intent(Intent.ACTION_MAIN).setClassName("obnetec.childworld", ActivitySplash.class.getName()));
        // The companion service's answer alone logs in here; no user types anything.
        Activity next = Host.follow(splash, 15000);
        assertTrue(String.valueOf(next), next instanceof ActivityWelcome);
        // prepareDevice set NewJuniper(false), so true here shows that the sign-on switched the
        // URL set.
        assertTrue(AppNetURLs.getInstance().IsNewJuniper());
        assertNotNull(SessionDataManager.getCustomerInfo());
        assertEquals(Host.USER_ID, SessionDataManager.getCustomerInfo().getIDNumber());
    }
}
