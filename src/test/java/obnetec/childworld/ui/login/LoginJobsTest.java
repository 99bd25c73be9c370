/*
 * Robolectric tests that drive the login screen, its forgot-password form, the welcome screen,
 * push registration and fingerprint login against a local BackendServer, with Host helpers for
 * launching, typing and following started activities. Dialogs are found by their exact message
 * text among ShadowDialog's shown dialogs, and the main looper is advanced by hand so that posted
 * and delayed UI work runs before each assertion. Push registrations are read back by posting to
 * the back end with the app's own cookies. The registration check's answer is observed by a
 * low-priority EventBus subscriber, so it arrives after the app's screens have handled it.
 */
package obnetec.childworld.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import backend.BackendServer;
import de.greenrobot.event.EventBus;
import obnetec.childworld.ActivityChildWorldMain;
import obnetec.childworld.ActivityLauncher;
import obnetec.childworld.R;
import obnetec.childworld.api.classes.OpeningMessages.ClsMessage;
import obnetec.childworld.api.classes.push.ClsDeviceRegistrationDetails;
import obnetec.childworld.eventbus.events.OnGetMembersRegistrationDetailsReturn;
import obnetec.childworld.fcm.MessageService;
import obnetec.childworld.host.Catcher;
import obnetec.childworld.host.Host;
import obnetec.childworld.net.AppNetRequests;
import obnetec.childworld.session.SessionDataManager;
import obnetec.childworld.ui.generalControls.ControlEditTextWithHint;
import obnetec.childworld.ui.wellcome.ActivityWelcome;
import obnetec.childworld.ui.wellcome.ItemWelcomeSelectChild;

/** The login screen's jobs: login, forgot password, the welcome screen, push registration, fingerprint. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * UDID that the tests which never call deviceId expect the back end to record for this
     * device's push registrations.
     */
    private static final String THIS_DEVICE = "a1b2c3d4e5f60718";
    /**
     * Matched in full with equals by showing and dialogSaying, so the line breaks must match the
     * dialog's message exactly.
     */
    private static final String QUESTION = "לתשומת לבך,\nנרשמת לקבלת הודעות ועדכונים\nהאם ברצונך לקבלם למכשיר זה?";

    // ---------------------------------------------------------------- helpers

    private static ActivityLogin loginScreen() {
        // The component is set by package and class name, and the launched activity is cast back
        // to ActivityLogin.
        return (ActivityLogin) Host.launch(new Intent().setClassName("obnetec.childworld", ActivityLogin.class.getName()));
    }

    private static ActivityLogin freshLoginScreen() {
        // The device is prepared before the screen is launched, so the new screen starts from the
        // prepared state.
        Host.prepareDevice(ActivityLogin.class);
        return loginScreen();
    }

    private static void later(long ms) {
        // idleFor moves the looper's clock forward and runs every task due within that time, so
        // delayed UI steps (600, 1000 or 2000 ms in these tests) take effect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Taps a dialog's button; the dialog hands the tap on through the main looper. */
    private static void tap(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        // idle runs only the tasks due at the current time, which is enough for a click the dialog
        // has posted, but not for delayed work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tapButtonSaying(AlertDialog dialog, String text) {
        // Only the positive and negative buttons are checked, in that order, and the label must
        // match exactly; a neutral button is never tried.
        for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            if (text.equals(dialog.getButton(which).getText().toString())) {
                tap(dialog, which);
                return;
            }
        }
        // Failing here names the missing label, so a reworded button shows up as a test failure
        // rather than a silent no-op.
        throw new AssertionError("no button " + text);
    }

    private static AlertDialog dialogSaying(String text) {
        // Polls for up to 10000 ms; the list is rebuilt after the wait because the dialog may
        // appear while waitFor is running.
        Host.waitFor(() -> showing(text).size() > 0, 10000);
        // Returns null instead of throwing when no such dialog shows, so callers assert on it, or
        // use it in showing(...).isEmpty() style checks.
        return showing(text).isEmpty() ? null : showing(text).get(0);
    }

    private static List<AlertDialog> showing(String text) {
        List<AlertDialog> found = new ArrayList<>();
        // getShownDialogs also lists dialogs that were dismissed, so the isShowing check below
        // keeps only those still on screen.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView message = d.findViewById(android.R.id.message);
            // Dialogs with no android.R.id.message view, such as pickers or custom layouts, never
            // match; matches keep the order of getShownDialogs.
            if (d instanceof AlertDialog && d.isShowing() && message != null && text.equals(message.getText().toString())) {
                found.add((AlertDialog) d);
            }
        }
        return found;
    }

    private static ControlEditTextWithHint field(Activity activity, int id) {
        // The generic findViewById infers the return type, so an id that points to another view
        // type fails with ClassCastException, and a missing id gives null.
        return activity.findViewById(id);
    }

    /** The children's tiles of the welcome screen, in the order they show (right to left). */
    private static List<ItemWelcomeSelectChild> tiles(View view, List<ItemWelcomeSelectChild> out) {
        // A visible tile is added and its own children are not searched. Any other ViewGroup is
        // walked depth-first in child order, so the list follows the layout's child order, and
        // only the tile's own visibility is checked, not its parents'.
        if (view instanceof ItemWelcomeSelectChild && view.getVisibility() == View.VISIBLE) {
            out.add((ItemWelcomeSelectChild) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                tiles(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    private static String name(ItemWelcomeSelectChild tile) {
        // Reads the text of the tile's nameTextView; a tile without that view throws
        // NullPointerException.
        return ((TextView) tile.findViewById(R.id.nameTextView)).getText().toString();
    }

    /** FCM hands the app its push token. */
    private static void pushToken(String token) {
        // get() returns the service without running its create step, and onNewToken is called on
        // it directly.
        Robolectric.buildService(MessageService.class).get().onNewToken(token);
    }

    private static void deviceId(String androidId) {
        // Writes ANDROID_ID into the Robolectric settings provider; the tests then expect the back
        // end to record registrations under this value as the UDID.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
    }

    /** The back end's push registrations of the logged-in account, as "memberID udid token". */
    private static List<String> registrations() {
        try {
            // Calls the back end directly rather than through the app, so the check does not
            // depend on the app's own request handling.
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + BackendServer.PORT
                    + "/ws/WSPush.asmx/GetMembersRegistrationDetails").openConnection();
            c.setRequestMethod("POST");
            // Sends the app's current cookies so the back end answers for the session the app
            // logged in with.
            c.setRequestProperty("Cookie", AppNetRequests.getCookies().toString());
            c.setDoOutput(true);
            // Closing the output stream with nothing written sends an empty POST body.
            c.getOutputStream().close();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                in.transferTo(body);
            }
            List<String> found = new ArrayList<>();
            // Each record must hold DeviceToken, then anything up to UDID, which is directly
            // followed by MemberID. The groups are reordered, so
            // <DeviceToken>t</DeviceToken>…<UDID>u</UDID><MemberID>m</MemberID> becomes "m u t".
            // Without DOTALL, the gap cannot span a line break.
            Matcher m = Pattern.compile("<DeviceToken>([^<]*)</DeviceToken>.*?<UDID>([^<]*)</UDID><MemberID>([^<]*)</MemberID>")
                    .matcher(body.toString(StandardCharsets.UTF_8.name()));
            while (m.find()) {
                found.add(m.group(3) + " " + m.group(2) + " " + m.group(1));
            }
            return found;
        } catch (Exception e) {
            // Checked exceptions are wrapped so the method can be called inside waitFor lambdas.
            throw new RuntimeException(e);
        }
    }

    private static boolean registered(String udid, String token) {
        List<String> regs = registrations();
        // Both fixed member IDs and Host.USER_ID need an exact "member udid token" entry; one
        // missing entry makes the result false. Each call fetches the list anew, so inside waitFor
        // it polls the back end.
        for (String member : new String[]{"234567899", "345678916", Host.USER_ID}) {
            if (!regs.contains(member + " " + udid + " " + token)) {
                return false;
            }
        }
        return true;
    }

    /** The registration check's answer, posted from its request's thread as the network layer does (null: a reply it could not read). */
    private static void registrationReply(ClsDeviceRegistrationDetails details) {
        // Posting from a separate thread copies the network layer; joining makes sure the post has
        // happened before the looper is idled.
        Thread request = new Thread(() -> EventBus.getDefault().post(new OnGetMembersRegistrationDetailsReturn(details)));
        request.start();
        try {
            request.join();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        // Subscribers that take events on the main thread receive them through the main looper, so
        // the looper must be idled for the screens to react before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in, and returns once the screens that got the registration check's answer have handled it. */
    private static Activity loginAndAwaitRegistrationCheck() {
        // Registered before the login starts, so an answer that comes quickly is not missed.
        Catcher<OnGetMembersRegistrationDetailsReturn> checked = new Catcher<>(OnGetMembersRegistrationDetailsReturn.class);
        // a lower priority: it gets the answer after the app's screens
        EventBus.getDefault().register(checked, -1);
        try {
            Activity welcome = Host.login(loginScreen(), Host.USER_ID, Host.PASSWORD);
            // Fails the test if no answer arrives within 10000 ms; the idle that follows lets the
            // screens finish any main-thread handling of the answer.
            assertTrue(Host.waitFor(() -> checked.got.get() != null, 10000));
            shadowOf(Looper.getMainLooper()).idle();
            return welcome;
        } finally {
            // Unregistering in finally keeps the catcher from receiving events in later logins or
            // tests, even when an assertion fails.
            EventBus.getDefault().unregister(checked);
        }
    }

    /** The device has a fingerprint sensor with a finger enrolled, and a secure lock screen. */
    private static ShadowFingerprintManager fingerprintSensor() {
        Context context = RuntimeEnvironment.getApplication();
        // The shadow is returned so the caller can later trigger authenticationSucceeds on the
        // same sensor.
        ShadowFingerprintManager sensor = Shadow.extract(context.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        // Both the enrolled finger and the secure lock screen are set, so the app's fingerprint
        // offer has a usable sensor.
        shadowOf((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
        return sensor;
    }

    private static String savedCredentials() {
        Context context = RuntimeEnvironment.getApplication();
        // The key is taken from a string resource; the empty default is what
        // maybeLaterIsRememberedAndNothingIsSaved compares against when nothing was saved.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.fingerprint_credentials), "");
    }

    // ---------------------------------------------------------------- login

    @Test
    public void theLoginButtonIsEnabledOnlyWhileBothFieldsHoldText() {
        ActivityLogin login = freshLoginScreen();
        View button = login.findViewById(R.id.buttonActivityLoginDoLogin);
        assertFalse(button.isEnabled());
        Host.type(field(login, R.id.customControlEditTextWithHintActivityLoginUserId), Host.USER_ID);
        assertFalse(button.isEnabled());
        // A password made only of spaces must not enable the button, so the check is on trimmed
        // text rather than length.
        Host.type(field(login, R.id.customControlEditTextWithHintActivityLoginUserPassword), "   ");
        assertFalse(button.isEnabled());
        Host.type(field(login, R.id.customControlEditTextWithHintActivityLoginUserPassword), Host.PASSWORD);
        assertTrue(button.isEnabled());
        // Clearing the ID disables the button again even though the password still holds text.
        Host.type(field(login, R.id.customControlEditTextWithHintActivityLoginUserId), "");
        assertFalse(button.isEnabled());
    }

    @Test
    public void aGoodIdAndPasswordOpenTheWelcomeScreenWithTheAccountsChildren() {
        // The password holds '+', '&', '=' and a space, which would split or change fields in a
        // form-encoded body unless they are encoded, and the login must still succeed.
        ActivityLogin login = freshLoginScreen();
        // a password may hold the signs of a form's body
        BackendServer.start().setPassword(Host.USER_ID, "Aa+1&b=2 3");
        Activity next = Host.login(login, Host.USER_ID, "Aa+1&b=2 3");
        assertTrue(String.valueOf(next), next instanceof ActivityWelcome);
        // Two tiles are expected, and their order follows the layout, as tiles() returns it.
        List<ItemWelcomeSelectChild> tiles = tiles(next.findViewById(R.id.lolinActivityWelcomeScrollContainer), new ArrayList<>());
        assertEquals(2, tiles.size());
        assertEquals("מאיה", name(tiles.get(0)));
        assertEquals("נועם", name(tiles.get(1)));
    }

    @Test
    public void theIdTypesOfThePickerLogInWithTheirCodes() {
        // Each row holds the picker index, the ID, the password and the name of the account's only
        // child.
        String[][] logins = {{"1", "312345678", "Cc123456", "מישה"}, {"2", "612345678", "Dd123456", "אמילי"}};
        for (String[] l : logins) {
            ActivityLogin login = freshLoginScreen();
            // Uses the login screen's own no-ID link, picker button and label.
            pickIdType(login, R.id.TextViewActivityLoginNoId, R.id.buttonActivityLoginRegionCode, R.id.textViewActivityLoginRegionCode, Integer.parseInt(l[0]));
            Activity next = Host.login(login, l[1], l[2]);
            assertTrue(l[1] + ": " + next, next instanceof ActivityWelcome);
            List<ItemWelcomeSelectChild> tiles = tiles(next.findViewById(R.id.lolinActivityWelcomeScrollContainer), new ArrayList<>());
            assertEquals(1, tiles.size());
            assertEquals(l[3], name(tiles.get(0)));
        }
    }

    /** Picks an ID type on the picker; reopened and cancelled, it keeps that type and its label. */
    private static void pickIdType(Activity screen, int noId, int button, int label, int index) {
        // The no-ID link is tapped before the picker button, whose dialog is then the latest one
        // shown.
        screen.findViewById(noId).performClick();
        screen.findViewById(button).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        NumberPicker wheel = picker.findViewById(R.id.codePicker);
        // The wheel reference is kept, so its displayed values can be checked against the label
        // after the second dialog is cancelled.
        wheel.setValue(index);
        tap(picker, AlertDialog.BUTTON_POSITIVE);
        screen.findViewById(button).performClick();
        // Cancelling the reopened picker must not reset the chosen type.
        tap((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_NEGATIVE);
        later(600);
        // Example: with index 2, the label must equal the wheel's third displayed value.
        assertEquals(wheel.getDisplayedValues()[index], ((TextView) screen.findViewById(label)).getText().toString());
    }

    /** Types the ID and password and taps the login button. */
    private static void submit(ActivityLogin login, String id, String password) {
        Host.type(field(login, R.id.customControlEditTextWithHintActivityLoginUserId), id);
        Host.type(field(login, R.id.customControlEditTextWithHintActivityLoginUserPassword), password);
        login.findViewById(R.id.buttonActivityLoginDoLogin).performClick();
    }

    @Test
    public void aWrongPasswordShowsTheUserDetailsErrorAndStaysOnTheLoginScreen() {
        ActivityLogin login = freshLoginScreen();
        submit(login, Host.USER_ID, "Aa654321");
        assertNotNull(dialogSaying("שגיאה בהזנת פרטי משתמש"));
        // No next activity and no customer info confirm that a failed login neither navigates nor
        // starts a session.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(SessionDataManager.getCustomerInfo());
    }

    @Test
    public void anAccountWithNoChildrenGetsTheParentsOnlyDialogWhichClearsTheFields() {
        ActivityLogin login = freshLoginScreen();
        // Index 1 picks the same ID type as the first login in
        // theIdTypesOfThePickerLogInWithTheirCodes.
        pickIdType(login, R.id.TextViewActivityLoginNoId, R.id.buttonActivityLoginRegionCode, R.id.textViewActivityLoginRegionCode, 1);
        submit(login, "398765432", "Ee123456");
        AlertDialog parentsOnly = dialogSaying(login.getString(R.string.login_parents_only));
        assertNotNull(parentsOnly);
        assertNull(shadowOf(login).getNextStartedActivity());
        // A registration answer with no list arrives while the dialog is open, so the tap below
        // also shows that this answer does not disturb the dialog.
        registrationReply(new ClsDeviceRegistrationDetails());
        tap(parentsOnly, AlertDialog.BUTTON_POSITIVE);
        assertEquals("", field(login, R.id.customControlEditTextWithHintActivityLoginUserId).getText());
        assertEquals("", field(login, R.id.customControlEditTextWithHintActivityLoginUserPassword).getText());
        // Empty cookies show that the session opened by this login was dropped.
        assertEquals("", AppNetRequests.getCookies().toString());
        // the screen is back to a login with an ID, as its label says
        assertTrue(Host.login(login, Host.USER_ID, Host.PASSWORD) instanceof ActivityWelcome);
    }

    // ---------------------------------------------------------------- forgot password

    private static void openForgotPassword(ActivityLogin login) {
        login.findViewById(R.id.textViewActivityLoginForgotPassword).performClick();
        // Idling lets the forgot-password fragment attach before its views are looked up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pickBirthday(ActivityLogin login, int year, int month, int day) {
        login.findViewById(R.id.buttonFragmentForgotPasswordBirthdayHint).performClick();
        // After the click, the latest dialog is the date picker; updateDate takes a zero-based
        // month, so 3 is April.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        tap(picker, DatePickerDialog.BUTTON_POSITIVE);
    }

    @Test
    public void forgotPasswordSendsTheDetailsShowsTheAnswerAndClosesOnOk() {
        ActivityLogin login = freshLoginScreen();
        openForgotPassword(login);
        Host.type(field(login, R.id.customEditTextWithHintFragmentForgotPasswordId), Host.USER_ID);
        Host.type(field(login, R.id.customEditTextWithHintFragmentForgotPasswordEmail), "dana.cohen@example.com");
        pickBirthday(login, 1990, 3, 12);
        login.findViewById(R.id.buttonFragmentForgotPasswordSendRequest).performClick();
        AlertDialog answer = dialogSaying("סיסמה זמנית נשלחה לכתובת dana.cohen@example.com");
        assertNotNull(answer);
        // The back end must have replaced the stored password, which shows the request really
        // reached it.
        assertNotEquals(Host.PASSWORD, BackendServer.start().passwordOf(Host.USER_ID));
        tap(answer, AlertDialog.BUTTON_POSITIVE);
        // Once the dismissal has run, the form's ID field is gone from the activity.
        later(1000);
        assertNull(login.findViewById(R.id.customEditTextWithHintFragmentForgotPasswordId));
    }

    @Test
    public void forgotPasswordChecksItsFieldsAndStaysOpenWhenTheDetailsDoNotMatch() {
        ActivityLogin login = freshLoginScreen();
        openForgotPassword(login);
        View send = login.findViewById(R.id.buttonFragmentForgotPasswordSendRequest);
        Host.type(field(login, R.id.customEditTextWithHintFragmentForgotPasswordId), Host.USER_ID);
        // An email with nothing after the @ keeps the send button disabled, even with the ID and
        // birthday filled in.
        Host.type(field(login, R.id.customEditTextWithHintFragmentForgotPasswordEmail), "dana.cohen@");
        pickBirthday(login, 1990, 3, 1);
        assertFalse(send.isEnabled());
        Host.type(field(login, R.id.customEditTextWithHintFragmentForgotPasswordEmail), "dana.cohen@example.com");
        assertTrue(send.isEnabled());
        // a birthday picked by mistake can still be moved later: the picker allows past dates up to today
        login.findViewById(R.id.buttonFragmentForgotPasswordBirthdayHint).performClick();
        // Reopening the picker must still allow the date to be changed.
        DatePickerDialog again = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar today = Calendar.getInstance();
        // Midnight of today; a max date at or after it means today itself can be picked.
        today.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        assertTrue(again.getDatePicker().getMaxDate() >= today.getTimeInMillis());
        // The min date must fall before 1 January 1990 so that 1990 birthdays can be chosen.
        assertTrue(again.getDatePicker().getMinDate() < new GregorianCalendar(1990, 0, 1).getTimeInMillis());
        again.updateDate(1990, 3, 12);
        tap(again, DatePickerDialog.BUTTON_POSITIVE);
        // Worked example: updateDate(1990, 3, 12) must show as "12/04/1990", day/month/year with
        // the zero-based month plus one.
        assertEquals("12/04/1990", ((TextView) login.findViewById(R.id.textViewFragmentForgotPasswordBirthday)).getText().toString());
        // A valid email that does not match the account's registered details.
        Host.type(field(login, R.id.customEditTextWithHintFragmentForgotPasswordEmail), "someone@example.com");
        send.performClick();
        AlertDialog answer = dialogSaying("הפרטים שהוזנו אינם תואמים את הפרטים הרשומים במערכת");
        assertNotNull(answer);
        tap(answer, AlertDialog.BUTTON_POSITIVE);
        later(1000);
        assertNotNull(login.findViewById(R.id.customEditTextWithHintFragmentForgotPasswordId));
        // On a mismatch the stored password stays unchanged, and the ID field above shows the form
        // is still open.
        assertEquals(Host.PASSWORD, BackendServer.start().passwordOf(Host.USER_ID));
        // The form has its own ID-type picker, checked here with index 2.
        pickIdType(login, R.id.TextViewFragmentForgotPasswordNoId, R.id.buttonFragmentForgotPasswordRegionCode, R.id.textViewFragmentForgotPasswordRegionCode, 2);
    }

    @Test
    public void theForgotPasswordEmailFieldTakesEmailTextOnceItsLabelIsTappedOrItIsFocused() {
        // Both ways into the email field are run, each on a freshly prepared login screen.
        for (boolean tapLabel : new boolean[]{true, false}) {
            ActivityLogin login = freshLoginScreen();
            openForgotPassword(login);
            ControlEditTextWithHint email = field(login, R.id.customEditTextWithHintFragmentForgotPasswordEmail);
            // The inner EditText carries the same id as the control that wraps it, so it is looked
            // up inside the control.
            EditText text = email.findViewById(email.getId());
            if (tapLabel) {
                email.findViewById(R.id.hintButton).performClick();
            } else {
                text.requestFocus();
            }
            // The input type is changed after a delay, so the clock is moved forward two seconds
            // first.
            later(2000);
            assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, text.getInputType());
        }
    }

    // ---------------------------------------------------------------- welcome

    @Test
    public void aChildsTileSelectsTheChildLoadsItsDataAndOpensTheMainScreen() {
        Activity welcome = Host.login(freshLoginScreen(), Host.USER_ID, Host.PASSWORD);
        // registration answers that could not be read, or that hold no list, leave the screen as it is
        registrationReply(null);
        registrationReply(new ClsDeviceRegistrationDetails());
        List<ItemWelcomeSelectChild> tiles = tiles(welcome.findViewById(R.id.lolinActivityWelcomeScrollContainer), new ArrayList<>());
        // Tile 1 is expected to have the boy avatar and tile 0 the girl avatar, taken from the
        // drawable resource each was created from.
        ImageView boy = tiles.get(1).findViewById(R.id.imageViewItemWelcomeSelectChildAvatar);
        ImageView girl = tiles.get(0).findViewById(R.id.imageViewItemWelcomeSelectChildAvatar);
        assertEquals(R.drawable.welcome_avatar_boy, shadowOf(boy.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.welcome_avatar_girl, shadowOf(girl.getDrawable()).getCreatedFromResId());

        tiles.get(0).findViewById(R.id.childSelectButton).performClick();
        // follow waits up to 15000 ms for the activity that the welcome screen starts.
        Activity main = Host.follow(welcome, 15000);
        assertTrue(String.valueOf(main), main instanceof ActivityChildWorldMain);
        // The wait ends once the selected member's messages include that title and the member's
        // results have loaded; the results check runs only after the title is found.
        assertTrue(Host.waitFor(() -> {
            for (ClsMessage m : SessionDataManager.getChangeSelectedFamilyMember().getArrLstMessages()) {
                if ("שתייה מכוס".equals(m.getTitle())) {
                    return SessionDataManager.getChangeSelectedFamilyMember().getMemberResults().getAllMemberResult() != null;
                }
            }
            return false;
        }, 10000));
    }

    // ---------------------------------------------------------------- push registration

    @Test
    public void aDeviceTheServerDoesNotKnowIsRegisteredWithItsPushToken() {
        Host.prepareDevice(ActivityLogin.class);
        // The token is handed over before the login, so it is known when the registration check
        // runs.
        pushToken("token-1");
        loginAndAwaitRegistrationCheck();
        assertTrue(Host.waitFor(() -> registered(THIS_DEVICE, "token-1"), 10000));
        // An unknown device is registered without the question being shown.
        assertTrue(showing(QUESTION).isEmpty());
    }

    @Test
    public void aDeviceOfAnAccountRegisteredOnAnotherDeviceIsAskedFirst() {
        Host.prepareDevice(ActivityLogin.class);
        // The first round registers the account on another UDID with its own token.
        deviceId("0f0e0d0c0b0a0908");
        pushToken("token-other");
        loginAndAwaitRegistrationCheck();
        assertTrue(Host.waitFor(() -> registered("0f0e0d0c0b0a0908", "token-other"), 10000));

        // The second round uses this device's UDID, and the back end already holds the account's
        // registration from the first round.
        Host.prepareDevice(ActivityLogin.class, false);
        pushToken("token-1");
        loginAndAwaitRegistrationCheck();
        AlertDialog question = dialogSaying(QUESTION);
        assertNotNull(question);
        // A dialog whose message is the literal resource reference text must not be showing, so an
        // unresolved string would fail the test.
        assertTrue(showing("@string/message_update_register_device").isEmpty());
        // Nothing is registered for this device until the question has been answered.
        assertFalse(registered(THIS_DEVICE, "token-1"));
        // Tapping the button with this label must register the device with its token.
        tapButtonSaying(question, "כן");
        assertTrue(Host.waitFor(() -> registered(THIS_DEVICE, "token-1"), 10000));
    }

    @Test
    public void aRegisteredDeviceIsNotAskedAgainUntilItsPushTokenChanges() {
        Host.prepareDevice(ActivityLogin.class);
        pushToken("token-1");
        loginAndAwaitRegistrationCheck();
        assertTrue(Host.waitFor(() -> registered(THIS_DEVICE, "token-1"), 10000));

        Host.prepareDevice(ActivityLogin.class, false);
        // Same device and same token as before, so no question is expected.
        loginAndAwaitRegistrationCheck();
        assertTrue(showing(QUESTION).isEmpty());

        Host.prepareDevice(ActivityLogin.class, false);
        // Only the token changes, and that alone brings the question back.
        pushToken("token-2");
        loginAndAwaitRegistrationCheck();
        assertNotNull(dialogSaying(QUESTION));
    }

    // ---------------------------------------------------------------- fingerprint

    @Test
    public void credentialsSavedAfterALoginLogInByFingerprintNextTime() {
        ShadowFingerprintManager sensor = fingerprintSensor();
        Activity welcome = Host.login(freshLoginScreen(), Host.USER_ID, Host.PASSWORD);
        // The offer's message is two resource strings joined by a newline.
        AlertDialog offer = dialogSaying(welcome.getString(R.string.fingerprint_message_one) + "\n" + welcome.getString(R.string.fingerprint_message_two));
        assertNotNull(offer);
        tapButtonSaying(offer, welcome.getString(R.string.turn_on));
        // Accepting the offer shows the fingerprint dialog fragment under this tag.
        assertNotNull(welcome.getFragmentManager().findFragmentByTag("FingerprintDialog"));
        sensor.authenticationSucceeds();
        later(1000);
        // After the scan succeeds and a second passes, the fragment must be gone.
        assertNull(welcome.getFragmentManager().findFragmentByTag("FingerprintDialog"));
        assertFalse(savedCredentials().isEmpty());
        // Credentials are saved, but the stored value must not contain the password as plain text.
        assertFalse(savedCredentials().contains(Host.PASSWORD));

        // the next start of the app
        Host.prepareDevice(ActivityLogin.class);
        ActivityLogin login = loginScreen();
        // On the next start, the login screen opens the fingerprint dialog by itself because
        // credentials are saved.
        assertNotNull(login.getFragmentManager().findFragmentByTag("FingerprintDialog"));
        sensor.authenticationSucceeds();
        later(1000);
        Activity next = Host.follow(login, 15000);
        assertTrue(String.valueOf(next), next instanceof ActivityWelcome);
        // The session belongs to the account whose credentials were saved.
        assertEquals(Host.USER_ID, SessionDataManager.getCustomerInfo().getIDNumber());

        // the answer to the verify flow's permission request leaves the credentials it is to verify
        Robolectric.buildActivity(ActivityLauncher.class).setup().get().onRequestPermissionsResult(ActivityLauncher.REQUEST_CODE_FINGERPRINT_VERIFY,
                new String[]{android.Manifest.permission.USE_FINGERPRINT}, new int[]{PackageManager.PERMISSION_DENIED});
        // A denied permission for the verify request code must not clear the saved credentials.
        assertFalse(savedCredentials().isEmpty());
    }

    @Test
    public void maybeLaterIsRememberedAndNothingIsSaved() {
        fingerprintSensor();
        Activity welcome = Host.login(freshLoginScreen(), Host.USER_ID, Host.PASSWORD);
        String offerText = welcome.getString(R.string.fingerprint_message_one) + "\n" + welcome.getString(R.string.fingerprint_message_two);
        // The offer is refused with the maybe-later button.
        tapButtonSaying(dialogSaying(offerText), welcome.getString(R.string.maybe_later));

        Host.prepareDevice(ActivityLogin.class);
        ActivityLogin login = loginScreen();
        // Without saved credentials, the next start shows no fingerprint dialog.
        assertNull(login.getFragmentManager().findFragmentByTag("FingerprintDialog"));
        welcome = Host.login(login, Host.USER_ID, Host.PASSWORD);
        assertTrue(welcome instanceof ActivityWelcome);
        int offers = 0;
        // getShownDialogs also holds dismissed dialogs, so this counts every offer shown across
        // both logins in this test.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView message = d.findViewById(android.R.id.message);
            offers += message != null && offerText.equals(message.getText().toString()) ? 1 : 0;
        }
        // One offer over two logins means the second login did not offer again.
        assertEquals(1, offers);
        // Refusing saves nothing, so the preference still reads as its empty default.
        assertEquals("", savedCredentials());
    }
}
