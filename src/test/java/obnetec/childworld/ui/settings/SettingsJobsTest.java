/*
 * Drives the settings screen of the main activity under Robolectric and checks each job against
 * BackendServer and the shared preferences: the push switch, the fingerprint switch, the
 * change-password form and the children's photos. Each test opens the main screen with mainScreen,
 * reaches settings through the drawer with openSettings, and acts on views found by id. Helpers
 * advance the main looper (later), wait for the request threads (settled), and do the system's
 * part: granting permissions, taking started intents off the queue and handing results back to the
 * main screen. App.loginWithFingerprint, SessionDataManager and the default EventBus are static,
 * so every catcher registered on the bus is unregistered after use.
 */
package obnetec.childworld.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackendServer;
import de.greenrobot.event.EventBus;
import obnetec.childworld.ActivityChildWorldMain;
import obnetec.childworld.App;
import obnetec.childworld.R;
import obnetec.childworld.api.classes.CustomerInfo.ClsMember;
import obnetec.childworld.api.login.PreloginHelper;
import obnetec.childworld.eventbus.events.OnGetCustomerInfoReturn;
import obnetec.childworld.eventbus.events.OnGetRegistrationsForOwnerReturn;
import obnetec.childworld.host.Catcher;
import obnetec.childworld.host.Host;
import obnetec.childworld.net.AppNetRequests;
import obnetec.childworld.session.SessionDataManager;

/** Settings' push and fingerprint switches, change password, the children's photos. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    // ------------------------------------------------------------------ the host's part

    /** Lets the main looper's clock run on, for what the app posts with a delay. */
    public static void later(long ms) {
        // idleFor moves the main looper's clock forward by ms and runs the tasks that fall due
        // within that span, so a runnable posted with a 300 ms delay has run after later(300).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A screen that another one covers, or that finished, is paused by the system (its event subscriptions end). */
    public static void leave(Activity screen) {
        // Only the pause callback runs, through the instrumentation; the screen is neither
        // finished nor destroyed by this call.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
    }

    /** Host.openMainScreen, with the selected child's session in place and the app's requests done. */
    public static ActivityChildWorldMain mainScreen(int tile) {
        Activity main = Host.openMainScreen(tile);
        // Waits up to 10 s for SessionDataManager to hold a selected family member, then for the
        // request threads, so each test starts from a screen whose data has arrived.
        assertTrue(Host.waitFor(() -> SessionDataManager.getChangeSelectedFamilyMember() != null, 10000));
        settled();
        // The cast throws ClassCastException if the opened screen is not an
        // ActivityChildWorldMain.
        return (ActivityChildWorldMain) main;
    }

    /** Waits until the app's request threads have finished. */
    public static void settled() {
        Host.settled(10000);
    }

    /**
     * Walks the tree depth first and appends each view whose id matches, the root included and
     * whatever its visibility, in tree order; callers take get(0) as the first match.
     */
    public static void find(View view, int id, List<View> out) {
        if (view.getId() == id) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), id, out);
            }
        }
    }

    public static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns the latest AlertDialog's message only while it shows, otherwise null, so a
        // dismissed dialog reads as null and conditions written as
        // expected.equals(dialogMessage()) need no null check.
        return dialog == null || !dialog.isShowing() ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The drawer's "settings" row. */
    private static FragmentSettings openSettings(ActivityChildWorldMain main) {
        ListView drawerList = main.findViewById(R.id.drawerListView);
        // The click is made with no view, at position 7 and id 7, the eighth row of the drawer
        // list, which is where this test expects the settings entry.
        drawerList.performItemClick(null, 7, 7);
        // Lets the delayed work that the drawer click posts run for 400 ms before the container's
        // fragment is checked.
        later(400);
        assertTrue(Host.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragmentSettings, 3000));
        return (FragmentSettings) main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Asks the stand-in through the app's own request whether the owner is registered for push. */
    private static boolean ownerRegistered() {
        // The catcher is registered before the request is sent, so an answer that arrives at once
        // is not missed.
        Catcher<OnGetRegistrationsForOwnerReturn> answer = new Catcher<>(OnGetRegistrationsForOwnerReturn.class);
        EventBus.getDefault().register(answer);
        AppNetRequests.getInstance().getRegistrationsForOwner();
        assertTrue(Host.waitFor(() -> answer.got.get() != null, 10000));
        // Unregistered before its value is read, so the catcher does not stay on the default
        // EventBus into later tests.
        EventBus.getDefault().unregister(answer);
        return answer.got.get().ismIsRegister();
    }

    /** Grants the permission the screen asked for last, as the user does in the system's prompt. */
    private static void grantLastRequest(Activity activity) {
        // Only the last request is answered, so a screen that asks for several permissions one
        // after another needs one call per prompt, as the photo tests make.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        // The grant in the shadow application makes later checkSelfPermission calls pass; the
        // callback then carries a single GRANTED value, which matches a request for one
        // permission.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
    }

    /** The next screen the activity started with that action (null: an app screen), past the system's permission prompts. */
    private static Intent nextStarted(Activity activity, String action) {
        // Drains the started-intent queue: intents ahead of the match, such as permission prompts,
        // are consumed and lost, and null comes back once the queue is empty.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            // With a null action the first intent naming a component in the app's own package
            // matches; otherwise the first intent with an equal action.
            if (action == null ? intent.getComponent() != null && intent.getComponent().getPackageName().equals(activity.getPackageName())
                    : action.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    private static EditText editText(View field) {
        List<View> found = new ArrayList<>();
        findEditTexts(field, found);
        // Takes the first EditText in tree order; throws IndexOutOfBoundsException if the field
        // holds none.
        return (EditText) found.get(0);
    }

    private static void findEditTexts(View view, List<View> out) {
        // Stops at an EditText without looking inside it.
        if (view instanceof EditText) {
            out.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findEditTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Runs an app screen started for a result, lets the test act on it, and hands its result back. */
    private static void returnFrom(ActivityChildWorldMain main, Intent started, java.util.function.Consumer<Activity> act) {
        // Host.launch creates the screen from the started intent; act then taps the button that
        // should end it with a result.
        Activity screen = Host.launch(started);
        act.accept(screen);
        // The tap must make the screen finish within 5 s, or the test fails here.
        assertTrue(Host.waitFor(screen::isFinishing, 5000));
        // The finished screen is paused before its result goes back, the order the system keeps.
        leave(screen);
        // Delivers the screen's result code and intent to the main screen for the same intent that
        // started it.
        shadowOf(main).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    // ------------------------------------------------------------------ push switch

    @Test
    public void pushSwitchShowsTheRegistrationAndTurningItOffAndOnUpdatesIt() {
        // Tile 0 selects the family's first child.
        ActivityChildWorldMain main = mainScreen(0);
        openSettings(main);
        Switch push = main.findViewById(R.id.sistersRepleySwitch);
        // the login registered this device for the family
        assertTrue(Host.waitFor(push::isChecked, 10000));
        // Lets the switch's own loading requests end before the toggle, so the two don't mix.
        settled();

        // Turning the switch off must unregister; ownerRegistered asks the server through the app,
        // so the check covers the server's state and not only the switch.
        push.performClick();
        settled();
        assertFalse(ownerRegistered());

        push.performClick();
        settled();
        assertTrue(ownerRegistered());
    }

    // ------------------------------------------------------------------ fingerprint switch

    @Test
    public void fingerprintSwitchOnKeepsTheChoiceAndOffClearsTheSavedLogin() {
        ActivityChildWorldMain main = mainScreen(0);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        String saved = main.getString(R.string.fingerprint_credentials), use = main.getString(R.string.use_fingerprint);
        // commit writes synchronously, so the value is in place before the settings screen reads
        // it.
        prefs.edit().putString(saved, "aXY=]Y2lwaGVy").commit();
        // The in-memory flag is reset so the switch starts off whatever an earlier test left in
        // it.
        App.loginWithFingerprint = false;
        openSettings(main);
        Switch fingerprint = main.findViewById(R.id.fingerprintSwitch);
        assertFalse(fingerprint.isChecked());

        // On: the flag and the stored choice turn true while the saved credentials stay as they
        // were.
        fingerprint.performClick();
        assertTrue(App.loginWithFingerprint);
        assertTrue(prefs.getBoolean(use, false));
        assertEquals("aXY=]Y2lwaGVy", prefs.getString(saved, null));

        // Off: the choice is stored false and the credentials entry remains but holds an empty
        // string; with null as getString's default, a removed key would fail the check.
        fingerprint.performClick();
        assertFalse(App.loginWithFingerprint);
        assertFalse(prefs.getBoolean(use, true));
        assertEquals("", prefs.getString(saved, null));
    }

    // ------------------------------------------------------------------ change password

    @Test
    public void changedPasswordIsTheOneTheNextLoginNeeds() {
        ActivityChildWorldMain main = mainScreen(0);
        openSettings(main);
        main.findViewById(R.id.changePasswordButton).performClick();
        // This wait is not asserted; a form that never appears fails at the next lines instead.
        Host.waitFor(() -> main.findViewById(R.id.buttonFragmentChangePasswordChangePassword) != null, 3000);
        Host.type(main.findViewById(R.id.customControlEditTextWithHintFragmentChangePassword_Password), "Cc1234");
        Host.type(main.findViewById(R.id.customControlEditTextWithHintFragmentChangePassword_PasswordVerify), "Cc1234");
        main.findViewById(R.id.buttonFragmentChangePasswordChangePassword).performClick();

        // Allows up to 10 s for the server round trip and the success dialog.
        assertTrue(Host.waitFor(() -> main.getString(R.string.settings_change_password_success_msg).equals(dialogMessage()), 10000));
        // The server now stores the new password for the user.
        assertEquals("Cc1234", BackendServer.start().passwordOf(Host.USER_ID));
        // OK closes the screen
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs 300 ms of posted work so the change-password form can close after OK.
        later(300);
        assertTrue(Host.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragmentSettings, 3000));

        // the gateway now refuses the old password and takes the new one
        new PreloginHelper(main, "0", Host.USER_ID, Host.PASSWORD, "").run();
        assertTrue(Host.waitFor(() -> "שגיאה בהזנת פרטי משתמש".equals(dialogMessage()), 10000));
        Catcher<OnGetCustomerInfoReturn> customer = new Catcher<>(OnGetCustomerInfoReturn.class);
        EventBus.getDefault().register(customer);
        // A login with the new password posts a customer-info event whose result flag must be
        // true.
        new PreloginHelper(main, "0", Host.USER_ID, "Cc1234", "").run();
        assertTrue(Host.waitFor(() -> customer.got.get() != null, 10000));
        EventBus.getDefault().unregister(customer);
        assertTrue(customer.got.get().getClsCustomerInfo().getResult());
    }

    @Test
    public void changePasswordAcceptsOnlySixToEightCharactersTypedTwice() {
        ActivityChildWorldMain main = mainScreen(0);
        openSettings(main);
        main.findViewById(R.id.changePasswordButton).performClick();
        Host.waitFor(() -> main.findViewById(R.id.buttonFragmentChangePasswordChangePassword) != null, 3000);
        View password = main.findViewById(R.id.customControlEditTextWithHintFragmentChangePassword_Password);
        View verify = main.findViewById(R.id.customControlEditTextWithHintFragmentChangePassword_PasswordVerify);
        View button = main.findViewById(R.id.buttonFragmentChangePasswordChangePassword);

        // Five characters, under the six-character minimum, so the button stays disabled.
        Host.type(password, "Cc123");
        Host.type(verify, "Cc123");
        assertFalse(button.isEnabled());
        // leaving the new password's field with 5 characters
        editText(password).requestFocus();
        editText(verify).requestFocus();
        assertEquals(main.getString(R.string.settings_change_password_no_valid_input), dialogMessage());
        // Dismissed so dialogMessage returns null until another dialog shows.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // Nine characters, over eight, keep the button disabled; seven enable it while the verify
        // field still holds Cc123.
        Host.type(password, "Cc1234567");
        assertFalse(button.isEnabled());
        Host.type(password, "Cc12345");
        assertTrue(button.isEnabled());

        // The fields differ, so the click shows the verify-failure message, and once the request
        // threads settle the server still has the old password.
        button.performClick();
        assertEquals(main.getString(R.string.settings_change_password_verify_password_fail), dialogMessage());
        settled();
        assertEquals(Host.PASSWORD, BackendServer.start().passwordOf(Host.USER_ID));
    }

    @Test
    public void openingChangePasswordClearsTheSavedFingerprintLogin() {
        ActivityChildWorldMain main = mainScreen(0);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        prefs.edit().putString(main.getString(R.string.fingerprint_credentials), "aXY=]Y2lwaGVy").commit();
        // a new process: the switch starts off although a fingerprint login is saved
        App.loginWithFingerprint = false;
        openSettings(main);
        // Opening the form must empty the saved credentials even though the switch is off.
        main.findViewById(R.id.changePasswordButton).performClick();
        assertEquals("", prefs.getString(main.getString(R.string.fingerprint_credentials), null));
    }

    // ------------------------------------------------------------------ children's photos

    /** Expands the photo list and taps the first child's edit button. */
    private static ClsMember editFirstChild(ActivityChildWorldMain main) {
        ExpandableListView list = main.findViewById(R.id.growthExpandableList);
        // Group 0 is expanded and 50 ms allowed so its child rows exist before the search; the
        // first edit button is taken as member 0 of the session's customer info, which is
        // returned.
        list.expandGroup(0);
        later(50);
        List<View> edits = new ArrayList<>();
        find(list, R.id.settingsEditButton, edits);
        edits.get(0).performClick();
        return SessionDataManager.getCustomerInfo().getArrLstMembers().get(0);
    }

    @Test
    public void childPhotoFromTheCameraIsCroppedSavedAndShownInTheList() throws Exception {
        ActivityChildWorldMain main = mainScreen(0);
        openSettings(main);
        ClsMember child = editFirstChild(main);
        // camera, then writing and reading storage: the user allows each in the system's prompt
        for (String permission : new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}) {
            // The prompts come one at a time, each only after the previous one is granted, so the
            // order camera, write, read is checked step by step.
            assertEquals(permission, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
            grantLastRequest(main);
        }
        // Item 0 of the source dialog is the camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

        // the camera app writes its picture where it was asked to
        Intent camera = nextStarted(main, MediaStore.ACTION_IMAGE_CAPTURE);
        // The test writes an 800x600 JPEG of one colour to the EXTRA_OUTPUT path, as the camera
        // app would.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap picture = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result intent is empty, so the app has to read the picture from the output path it
        // chose.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent());
        later(50);

        // the full-size picture, then the round crop
        returnFrom(main, nextStarted(main, null), screen -> screen.findViewById(R.id.cropImageFullScreenNextButton).performClick());
        later(50);
        returnFrom(main, nextStarted(main, null), screen -> screen.findViewById(R.id.cropImageNextButton).performClick());

        // Both the round image R<id>.png and the background image B<id>.png must be written to
        // this folder under external storage.
        File folder = new File(Environment.getExternalStorageDirectory(), "renleTix/ChildWorld");
        assertTrue(Host.waitFor(() -> child.getBitmapRound() != null && child.getBitmapBackground() != null, 10000));
        assertTrue(new File(folder, "R" + child.getIDNumber() + ".png").isFile());
        assertTrue(new File(folder, "B" + child.getIDNumber() + ".png").isFile());
        later(50);
        List<View> images = new ArrayList<>();
        find(main.findViewById(R.id.growthExpandableList), R.id.settingsChildImage, images);
        // assertSame: the row shows the very bitmap the member object holds.
        assertSame(child.getBitmapRound(), ((BitmapDrawable) ((ImageView) images.get(0)).getDrawable()).getBitmap());
        // the list reuses this row for the other child, who has no photo: it shows none
        ExpandableListView list = main.findViewById(R.id.growthExpandableList);
        // The adapter is called directly: the row made for child 0 is passed as convertView for
        // child 1, so the second call rebinds a reused view and must clear the image instead of
        // keeping the first child's bitmap.
        View row = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
        row = list.getExpandableListAdapter().getChildView(0, 1, false, row, list);
        assertNull(((BitmapDrawable) ((ImageView) row.findViewById(R.id.settingsChildImage)).getDrawable()).getBitmap());
    }

    @Test
    public void pictureFromTheGalleryGoesToTheCropScreen() {
        ActivityChildWorldMain main = mainScreen(0);
        openSettings(main);
        ClsMember child = editFirstChild(main);
        // Three prompts are granted in turn without checking which permission each asks for.
        for (int i = 0; i < 3; i++) {
            grantLastRequest(main);
        }
        // Item 1 of the source dialog is the gallery.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

        Intent gallery = nextStarted(main, Intent.ACTION_PICK);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.getData());
        // The Uri is only passed along; the test checks that it reaches the crop screen's extras
        // unchanged.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        later(50);
        Intent crop = nextStarted(main, null);
        assertEquals("obnetec.childworld.ui.imageCropper.ActivityCroppingImageFullScreen", crop.getComponent().getClassName());
        assertEquals(picked, crop.getParcelableExtra("imageUri"));
        // The image name handed to the crop screen is the child's ID number.
        assertEquals(child.getIDNumber(), crop.getStringExtra("ImageName"));
    }

    @Test
    public void refusedCameraPermissionEndsThePhotoChange() {
        ActivityChildWorldMain main = mainScreen(0);
        openSettings(main);
        // Kept to show afterwards that no new dialog appeared.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        editFirstChild(main);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // Denies the first prompt, the camera one in the order checked above.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // no camera-or-gallery choice, and nothing started
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
        // No app screen is among the started intents; nextStarted skips any prompt intents that
        // are queued.
        assertNull(nextStarted(main, null));
    }
}
