/*
 * Robolectric tests that drive the main screen end to end. openMain goes from a fresh device
 * through splash, login and the welcome screen to a named child's main screen. The other helpers
 * then open the drawer, pick its rows, press Back, answer dialogs and ask the back end for the
 * child's messages. idle advances the main looper in 100 ms steps and draws onScreen's window into
 * the screen canvas at each step, so slides and animations move forward. onScreen and screen are
 * static state that openMain resets and that every idle call reads.
 */
package obnetec.childworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import obnetec.childworld.api.classes.OpeningMessages.ClsMessage;
import obnetec.childworld.host.Host;
import obnetec.childworld.session.SessionDataManager;
import obnetec.childworld.ui.ActivitySplash;
import obnetec.childworld.ui.NewChildRecords.FragmentAddNewRecord;
import obnetec.childworld.ui.contactNurse.FragmentSendQuestionToNurse;
import obnetec.childworld.ui.home.FragmentHome;
import obnetec.childworld.ui.login.ActivityLogin;
import obnetec.childworld.ui.messages.FragmentAnswerAndRecommendation;
import obnetec.childworld.ui.messages.FragmentRecommendationList;
import obnetec.childworld.ui.questions.FragmentQuestionsCategory;
import obnetec.childworld.ui.safety.FragmentSafetyCategories;
import obnetec.childworld.ui.settings.FragmentSettings;
import obnetec.childworld.ui.vaccination.FragmentVaccinationMain;
import obnetec.childworld.ui.wellcome.ItemWelcomeSelectChild;

/** The main screen's jobs: the drawer, the back key and the question to the nurse. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {

    /**
     * These must match a tile's nameTextView text exactly for openMain to click it.
     */
    public static final String MAYA = "מאיה", NOAM = "נועם";
    /**
     * Row positions in the drawer's ListView. pickFromDrawer passes each one as both the adapter
     * position and the id.
     */
    public static final int HOME = 0, MESSAGES = 1, RECOMMENDATIONS = 2, SAFETY = 3, QUESTIONS = 4, GROWTH_LINK = 5, ONLINE_APP = 6, SETTINGS = 7;

    // ------------------------------------------------------------------ the way to the main screen

    /**
     * From a fresh device: launcher, login, and the named child's tile on the welcome screen; returns the main
     * screen once the child's messages and journal are in and the home screen is built.
     */
    public static ActivityChildWorldMain openMain(String childName) {
        // Reset first, so idle draws nothing of an earlier test's activity and a canvas is made
        // again for the new window.
        onScreen = null;
        screen = null;
        Host.prepareDevice(ActivitySplash.class);
        Context app = RuntimeEnvironment.getApplication();
        // The app's own launcher intent is used, so the flow starts at the splash screen as a
        // user's tap would.
        Activity splash = Host.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // The screen the splash screen leads to, within 15000 ms, is cast to ActivityLogin on the
        // next line.
        Activity login = Host.follow(splash, 15000);
        Activity welcome = Host.login((ActivityLogin) login, Host.USER_ID, Host.PASSWORD);
        List<View> tiles = new ArrayList<>();
        // Every ItemWelcomeSelectChild under the welcome scroll container, gathered depth first.
        collect(welcome.findViewById(R.id.lolinActivityWelcomeScrollContainer), ItemWelcomeSelectChild.class, tiles);
        // Only visible tiles whose name equals childName are clicked. If two visible tiles
        // matched, both would be clicked.
        for (View tile : tiles) {
            if (tile.getVisibility() == View.VISIBLE && childName.equals(((TextView) tile.findViewById(R.id.nameTextView)).getText().toString())) {
                tile.findViewById(R.id.childSelectButton).performClick();
            }
        }
        ActivityChildWorldMain main = (ActivityChildWorldMain) Host.follow(welcome, 15000);
        // From here on, each idle step draws this activity's window.
        onScreen = main;
        // The wait needs four things: the selected member's results and their all-member result,
        // at least one message, and home's progress bar gone. The assertion fails if they take
        // over 15000 ms.
        assertTrue(Host.waitFor(() -> SessionDataManager.getChangeSelectedFamilyMember().getMemberResults() != null
                && SessionDataManager.getChangeSelectedFamilyMember().getMemberResults().getAllMemberResult() != null
                && !SessionDataManager.getChangeSelectedFamilyMember().getArrLstMessages().isEmpty()
                && main.findViewById(R.id.mHomeFragmentProgressBar).getVisibility() == View.GONE, 15000));
        // Five more 100 ms steps, each with a frame drawn, let home's layout and animations
        // settle.
        idle(500);
        return main;
    }

    /**
     * Pre-order walk that includes the root itself when it matches; views are appended in the
     * order they appear in the tree.
     */
    public static void collect(View view, Class<?> type, List<View> out) {
        if (type.isInstance(view)) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, out);
            }
        }
    }

    /** The main screen on show, whose window the display draws. */
    static ActivityChildWorldMain onScreen;
    /**
     * Made once, on the first idle step after a reset, from the decor's size at that moment.
     */
    private static Canvas screen;

    /**
     * Lets the clock run as on a device: posted work, layout, and a frame drawn every 100 ms (Robolectric draws
     * none, and the drawer's slide and the views' animations advance as they are drawn).
     */
    public static void idle(long ms) {
        // ms is covered in whole 100 ms steps and rounded up. idle(150) runs two steps (200 ms),
        // and idle(0) runs none.
        for (long t = 0; t < ms; t += 100) {
            // Runs the main looper's tasks that fall due within this step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (onScreen != null) {
                View decor = onScreen.getWindow().getDecorView();
                if (screen == null) {
                    screen = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
                }
                // Robolectric draws no frames by itself, so drawing the decor here is what makes
                // frame-driven animations progress.
                decor.draw(screen);
            }
        }
    }

    /**
     * The fragment in R.id.container, which is the screen the tests treat as shown.
     */
    public static Fragment shown(ActivityChildWorldMain main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    public static FragmentHome home(ActivityChildWorldMain main) {
        // Throws ClassCastException when anything other than FragmentHome is shown.
        return (FragmentHome) shown(main);
    }

    /** The screen's menu button (on home, the badge's button) opens the drawer. */
    public static void openDrawer(ActivityChildWorldMain main) {
        // Home's layout has button_badge; on other screens findViewById returns null and
        // side_menu_button is clicked instead.
        View menu = shown(main).getView().findViewById(R.id.button_badge);
        (menu != null ? menu : shown(main).getView().findViewById(R.id.side_menu_button)).performClick();
        idle(500);
        // The drawer must have finished opening within the 500 ms of frames.
        assertTrue(main.isDrawerOpen());
    }

    public static View drawer(ActivityChildWorldMain main) {
        return main.getNavigationDrawerFragment().getView();
    }

    public static View drawerRow(ActivityChildWorldMain main, int position) {
        ListView list = drawer(main).findViewById(R.id.drawerListView);
        // getChildAt counts only rows on screen, so the adapter position is shifted by the first
        // visible one. A row scrolled out of view gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    public static void pickFromDrawer(ActivityChildWorldMain main, int position) {
        ListView list = drawer(main).findViewById(R.id.drawerListView);
        // The click goes to the list's item-click handling with the row view, as a tap on that row
        // would.
        list.performItemClick(drawerRow(main, position), position, position);
        idle(1000);
    }

    public static void back(Activity activity) {
        // Back is sent as a down then an up event, since an activity acts on Back only when the
        // key comes up after its down.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(1000);
    }

    public static AlertDialog dialog() {
        // The latest AlertDialog Robolectric recorded, which may still be one from an earlier step
        // if no new one was made.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    public static String message(AlertDialog dialog) {
        // The dialog's text is read from the framework's standard message view.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    public static void answer(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // The idle lets the dialog close and lets the button's action run before the caller checks
        // the screen.
        idle(1000);
    }

    /** The child's messages as the back end has them now, asked for through the app's own request. */
    public static List<ClsMessage> messagesOnServer() {
        // A copy of the list as it is before the request, so the wait below can tell when a new
        // reply has replaced it.
        List<ClsMessage> before = new ArrayList<>(SessionDataManager.getChangeSelectedFamilyMember().getArrLstMessages());
        obnetec.childworld.net.AppNetRequests.getInstance().getOpeningMessagesResult();
        Host.waitFor(() -> {
            List<ClsMessage> now = SessionDataManager.getChangeSelectedFamilyMember().getArrLstMessages();
            // Done when the list is non-empty and either its size changed or its first element is
            // a different object. When before is empty, the size test succeeds first, so
            // before.get(0) is not reached. waitFor's result is ignored, so after 10000 ms the
            // unchanged list is returned.
            return !now.isEmpty() && (now.size() != before.size() || now.get(0) != before.get(0));
        }, 10000);
        return new ArrayList<>(SessionDataManager.getChangeSelectedFamilyMember().getArrLstMessages());
    }

    /** Asks the back end again (its updates may still be on their way) until the child's messages pass the check. */
    public static boolean onServer(java.util.function.Predicate<List<ClsMessage>> check) {
        // Up to ten requests, each waiting up to 10 s; returns at the first reply whose messages
        // pass the check.
        for (int i = 0; i < 10; i++) {
            if (check.test(messagesOnServer())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first message whose id equals the given one, or null when none does.
     */
    public static ClsMessage find(List<ClsMessage> messages, String id) {
        for (ClsMessage message : messages) {
            if (message.getMessageId().equals(id)) {
                return message;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ the drawer

    @Test
    public void drawerItemsOpenTheirScreensAndShowTheUnreadCounts() {
        ActivityChildWorldMain main = openMain(MAYA);
        openDrawer(main);
        // מאיה: one unread answer of the nurse and one unread recommendation
        assertEquals("1", ((TextView) drawerRow(main, MESSAGES).findViewById(R.id.text_count)).getText().toString());
        assertEquals("1", ((TextView) drawerRow(main, RECOMMENDATIONS).findViewById(R.id.text_count)).getText().toString());
        // a badge keeps its icon's size: the rows' titles and home's title bar show whole
        assertTrue(drawerRow(main, MESSAGES).findViewById(R.id.rowTxt).getWidth() > 0);
        assertTrue(drawerRow(main, RECOMMENDATIONS).findViewById(R.id.rowTxt).getWidth() > 0);
        View picker = home(main).getView().findViewById(R.id.childPickerButton);
        assertTrue(picker.getWidth() > 0 && picker.getRight() <= ((View) picker.getParent()).getWidth());

        // items and screens are parallel: picking items[i] must show screens[i]. MESSAGES and
        // RECOMMENDATIONS both show FragmentAnswerAndRecommendation and are told apart by the
        // inner fragment.
        int[] items = {MESSAGES, RECOMMENDATIONS, SAFETY, QUESTIONS, SETTINGS, HOME};
        Class<?>[] screens = {FragmentAnswerAndRecommendation.class, FragmentAnswerAndRecommendation.class,
                FragmentSafetyCategories.class, FragmentQuestionsCategory.class, FragmentSettings.class, FragmentHome.class};
        for (int i = 0; i < items.length; i++) {
            // On the first pass the drawer is already open from the start of the test.
            if (i > 0) {
                openDrawer(main);
            }
            pickFromDrawer(main, items[i]);
            assertFalse(main.isDrawerOpen());
            assertSame(screens[i], shown(main).getClass());
            if (items[i] == RECOMMENDATIONS) {
                // Recommendations are shown through FragmentRecommendationList in the outer
                // fragment's fragment_inner_container.
                assertSame(FragmentRecommendationList.class, shown(main).getChildFragmentManager()
                        .findFragmentById(R.id.fragment_inner_container).getClass());
            }
        }
    }

    @Test
    public void growthLinkShowsTheDisclaimerThenTheCustomersPageOverTheScreen() {
        ActivityChildWorldMain main = openMain(MAYA);
        openDrawer(main);
        pickFromDrawer(main, GROWTH_LINK);
        // The growth link first asks with the disclaimer; the page opens only after the positive
        // answer.
        assertEquals(main.getString(R.string.disclaimer_gadalta), message(dialog()));
        answer(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.webViewLayout).getVisibility());
        // The WebView's last loaded URL must be the customer's growth link.
        assertEquals(SessionDataManager.getCustomerInfo().getGrowthLink(),
                shadowOf((WebView) main.findViewById(R.id.webView)).getLastLoadedUrl());
        main.findViewById(R.id.mImgBtnCloseGraph).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.webViewLayout).getVisibility());
    }

    @Test
    public void onlineAppOpensItsStorePageUntilInstalledAndTheChildsDoctorOpensTheApp() {
        ActivityChildWorldMain main = openMain(MAYA);
        String online = main.getString(R.string.obnetec_onlinePackage);
        openDrawer(main);
        pickFromDrawer(main, ONLINE_APP);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + online, store.getDataString());

        // the companion app gets installed, with a launcher screen
        PackageInfo info = new PackageInfo();
        info.packageName = online;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = online;
        shadowOf(main.getPackageManager()).installPackage(info);
        ComponentName launcher = new ComponentName(online, online + ".Main");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(launcher, new android.content.IntentFilter(Intent.ACTION_MAIN) {{
            addCategory(Intent.CATEGORY_LAUNCHER);
        }});
        openDrawer(main);
        drawer(main).findViewById(R.id.mBtnMyChildDoctor).performClick();
        Intent app = shadowOf(main).getNextStartedActivity();
        // The doctor button now starts that package's launcher activity.
        assertEquals(launcher, app.getComponent());
    }

    @Test
    public void drawerHeaderShowsTheWeightAtBirthAsTheClinicKeepsIt() {
        ActivityChildWorldMain main = openMain(NOAM);
        openDrawer(main);
        // The weight is shown with three decimals, 3.005, followed by the kilograms unit string.
        assertEquals("3.005 " + main.getString(R.string.monitoring_kilograms),
                ((TextView) drawer(main).findViewById(R.id.mTxtViewNavDrawerChildWeight)).getText().toString());
    }

    @Test
    public void drawerHeaderShowsTheChildAndAddsAMeasurement() {
        ActivityChildWorldMain main = openMain(MAYA);
        openDrawer(main);
        View header = drawer(main).findViewById(R.id.sideDrawerChildDetails);
        // Name and birth date in the drawer header come from the selected child.
        assertEquals("מאיה כהן", ((TextView) header.findViewById(R.id.mTxtViewNavDrawerChildName)).getText().toString());
        assertEquals(SessionDataManager.getCustomerInfo().getArrLstMembers().getSelectedMember().getBirthDateToDisplay(),
                ((TextView) header.findViewById(R.id.mTxtViewNavDrawerChildBirthday)).getText().toString());
        // no measurement at birth yet: the header offers to add one
        assertEquals(View.GONE, header.findViewById(R.id.weightAndHeightContainer).getVisibility());
        header.findViewById(R.id.mImgBtnDrawerChildDetailsAddMeasure).performClick();
        idle(1000);
        assertFalse(main.isDrawerOpen());
        assertTrue(shown(main) instanceof FragmentAddNewRecord);

        // over the form, Back closes the drawer, then the web page, and leaves the form; then it closes the form
        Fragment form = shown(main);
        // Shared helper: Back closes the drawer first, then the web page, and the form stays shown
        // after both.
        backClosesTheDrawerThenTheWebPageOver(main, form);
        back(main);
        assertFalse(form.isAdded());
        assertTrue(shown(main) instanceof FragmentHome);

        // the drawer, pulled out over the form, takes the user elsewhere; Back then leads home
        openDrawer(main);
        header.findViewById(R.id.mImgBtnDrawerChildDetailsAddMeasure).performClick();
        idle(1000);
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        idle(500);
        pickFromDrawer(main, MESSAGES);
        assertTrue(shown(main) instanceof FragmentAnswerAndRecommendation);
        back(main);
        assertTrue(shown(main) instanceof FragmentHome);
    }

    @Test
    public void callCentreIsCalledOnceThePermissionIsGivenAfterTheNotice() {
        ActivityChildWorldMain main = openMain(MAYA);
        openDrawer(main);
        drawer(main).findViewById(R.id.mBtnCallCenterNavigation).performClick();
        // The call button first requests CALL_PHONE, and only that permission.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // the user refuses: nothing is called
        AlertDialog before = dialog();
        // A denial delivered by hand with request code 4. After 3 s no new dialog and no
        // ACTION_CALL may appear.
        main.onRequestPermissionsResult(4, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        idle(3000);
        assertSame(before, dialog());
        assertNull(startedCall(main));

        drawer(main).findViewById(R.id.mTxtViewCallCenterNavigation).performClick();
        // The permission is granted on the shadow application before the result is delivered, so a
        // permission check made while handling it passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        main.onRequestPermissionsResult(4, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The notice shows at once and must be gone after 2100 ms, by which time the call has
        // started with this exact tel: data.
        assertEquals(main.getString(R.string.call_center_message), message(dialog()));
        assertTrue(dialog().isShowing());
        idle(2100);
        assertFalse(dialog().isShowing());
        assertEquals("tel:1700505353,,,14,,,,,,,,,,7", startedCall(main).getDataString());
    }

    /** The next ACTION_CALL the screen started, skipping the permission prompts. */
    public static Intent startedCall(Activity activity) {
        // Drains the started activities until the first ACTION_CALL. Everything before it is
        // consumed, so a later call returns only newer intents.
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (Intent.ACTION_CALL.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void contactNurseInTheDrawerAsksFirstThenOpensTheQuestion() {
        ActivityChildWorldMain main = openMain(MAYA);
        openDrawer(main);
        // The text and the button both start the nurse flow. A negative answer leaves home shown;
        // a positive one opens the question form.
        drawer(main).findViewById(R.id.contactNurseTextView).performClick();
        idle(500);
        assertFalse(main.isDrawerOpen());
        assertEquals(main.getString(R.string.contact_nurse_dialog), message(dialog()));
        answer(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(shown(main) instanceof FragmentHome);

        openDrawer(main);
        drawer(main).findViewById(R.id.contactNurseButton).performClick();
        answer(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(shown(main) instanceof FragmentSendQuestionToNurse);
    }

    // ------------------------------------------------------------------ back

    @Test
    public void backFromTheDrawersScreensLeadsHome() {
        ActivityChildWorldMain main = openMain(MAYA);
        // Each drawer screen is left by a single Back to home; the item's number is the assertion
        // message.
        for (int item : new int[]{SAFETY, QUESTIONS, MESSAGES, RECOMMENDATIONS, SETTINGS}) {
            openDrawer(main);
            pickFromDrawer(main, item);
            assertFalse(shown(main) instanceof FragmentHome);
            back(main);
            assertTrue(String.valueOf(item), shown(main) instanceof FragmentHome);
        }
        // settings picked again while settings shows
        openDrawer(main);
        pickFromDrawer(main, SETTINGS);
        openDrawer(main);
        pickFromDrawer(main, SETTINGS);
        back(main);
        assertTrue(shown(main) instanceof FragmentHome);
    }

    @Test
    public void backOnHomeClosesTheWebPageThenTheDrawerThenThePanelThenLeaves() {
        ActivityChildWorldMain main = openMain(MAYA);
        // The panel's tag is read as "open" or "close" to follow its state.
        View panel = home(main).getView().findViewById(R.id.buttonContainer);
        home(main).getView().findViewById(R.id.buttonFragmentHomeSkills).performClick();
        idle(1000);
        assertEquals("open", panel.getTag());
        openDrawer(main);
        pickFromDrawer(main, GROWTH_LINK);
        answer(dialog(), DialogInterface.BUTTON_POSITIVE);
        openDrawer(main);

        // Back order over home is fixed: web page, then drawer, then panel. A fourth Back moves
        // the task to the back without finishing the activity.
        back(main);
        assertEquals(View.GONE, main.findViewById(R.id.webViewLayout).getVisibility());
        assertTrue(main.isDrawerOpen());
        back(main);
        assertFalse(main.isDrawerOpen());
        assertEquals("open", panel.getTag());
        back(main);
        assertEquals("close", panel.getTag());
        assertFalse(shadowOf(main).isTaskMovedToBack());
        back(main);
        assertTrue(shadowOf(main).isTaskMovedToBack());
        assertFalse(main.isFinishing());
    }

    @Test
    public void backOverACardClosesTheDrawerThenTheWebPageFirstAndFromSettingsLeadsHome() {
        ActivityChildWorldMain main = openMain(MAYA);
        openVaccination(main);
        // Over the vaccination card screen, Back closes the drawer, then the web page, and the
        // card stays shown.
        backClosesTheDrawerThenTheWebPageOver(main, shown(main));

        // settings over the card: Back leads home, as from the drawer's other screens
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        idle(500);
        pickFromDrawer(main, SETTINGS);
        back(main);
        assertTrue(shown(main) instanceof FragmentHome);
    }

    @Test
    public void backClosesTheQuestionToTheNurseOverHome() {
        ActivityChildWorldMain main = openMain(MAYA);
        // Home's own contact button goes through the same confirm dialog before the form shows.
        home(main).getView().findViewById(R.id.contactNurseButton).performClick();
        answer(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(shown(main) instanceof FragmentSendQuestionToNurse);
        back(main);
        assertTrue(shown(main) instanceof FragmentHome);
    }

    // ------------------------------------------------------------------ the question to the nurse

    @Test
    public void questionGoesToTheNurseWithTheParentAndTheChildAndTheAnswerShows() {
        ActivityChildWorldMain main = openMain(MAYA);
        home(main).getView().findViewById(R.id.contactNurseButton).performClick();
        answer(dialog(), DialogInterface.BUTTON_POSITIVE);
        View form = shown(main).getView();
        View send = form.findViewById(R.id.mBtnSendQuestionToNurse);
        TextView field = form.findViewById(R.id.editTextFragmentSendQuestionToNurseMessageText);
        // Send is enabled only while the field has text, and is disabled again when the field is
        // cleared.
        assertFalse(send.isEnabled());
        field.setText("מאיה משתעלת בלילות, מה עושים?");
        assertTrue(send.isEnabled());
        field.setText("");
        assertFalse(send.isEnabled());
        field.setText("מאיה משתעלת בלילות, מה עושים?");
        send.performClick();
        // Waits up to 10 s for the success dialog, whose text must equal the success string.
        assertTrue(Host.waitFor(() -> dialog() != null && dialog().isShowing()
                && main.getString(R.string.contact_nurse_send_message_success).equals(message(dialog())), 10000));
        answer(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(shown(main) instanceof FragmentHome);

        // The question must come back from the server as a Nurse-type message with the same text.
        // held is true if any message matches.
        assertTrue(onServer(messages -> {
            boolean held = false;
            for (ClsMessage message : messages) {
                held |= message.getMessageType() == ClsMessage.MessageTypeEnum.Nurse
                        && "מאיה משתעלת בלילות, מה עושים?".equals(message.getQuestionText());
            }
            return held;
        }));
    }

    /** With this screen shown, Back closes the pulled-out drawer, then the web page, and leaves the screen. */
    static void backClosesTheDrawerThenTheWebPageOver(ActivityChildWorldMain main, Fragment screen) {
        // The drawer is opened programmatically, not by the screen's menu button, so this works
        // over any screen.
        DrawerLayout drawerLayout = main.findViewById(R.id.drawer_layout);
        drawerLayout.openDrawer(GravityCompat.START);
        idle(500);
        back(main);
        assertFalse(main.isDrawerOpen());
        assertTrue(screen.isAdded() && shown(main) == screen);
        drawerLayout.openDrawer(GravityCompat.START);
        idle(500);
        // The growth link is picked over the screen and its disclaimer accepted, so the web page
        // lies over the screen when Back is pressed.
        pickFromDrawer(main, GROWTH_LINK);
        answer(dialog(), DialogInterface.BUTTON_POSITIVE);
        back(main);
        assertEquals(View.GONE, main.findViewById(R.id.webViewLayout).getVisibility());
        assertTrue(screen.isAdded() && shown(main) == screen);
    }

    /** Home's vaccination tab, past the disclaimer, and its first vaccination's card screen. */
    static void openVaccination(ActivityChildWorldMain main) {
        home(main).getView().findViewById(R.id.buttonFragmentHomeVaccination).performClick();
        idle(1000);
        // The vaccination tab first shows a disclaimer, and its positive answer opens the list.
        answer(dialog(), DialogInterface.BUTTON_POSITIVE);
        List<View> found = new ArrayList<>();
        // The first ExpandableListView found under the bottom container's fragment is used.
        collect(main.getSupportFragmentManager().findFragmentById(R.id.openBottomContainer).getView(), ExpandableListView.class, found);
        ExpandableListView list = (ExpandableListView) found.get(0);
        int group = 0;
        // Skips groups without children. The loop has no upper bound, so at least one group must
        // have a child.
        while (list.getExpandableListAdapter().getChildrenCount(group) == 0) {
            group++;
        }
        // The packed position of the group's first child is turned into a flat list row. With
        // group 0 collapsed and group 1 expanded, for example, group 1's first child sits at row
        // 2.
        int row = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0));
        // The row must be on screen for getChildAt to return it; the id passed is 0.
        list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, 0);
        idle(1000);
        assertTrue(shown(main) instanceof FragmentVaccinationMain);
    }

    @Test
    public void questionOpensFromTheVaccinationScreenAndBackClosesOneScreenAtATime() {
        ActivityChildWorldMain main = openMain(MAYA);
        openVaccination(main);
        // The card screen's send-question button asks with the same contact-nurse dialog.
        shown(main).getView().findViewById(R.id.mBtnVaccinationSendQuestion).performClick();
        assertEquals(main.getString(R.string.contact_nurse_dialog), message(dialog()));
        answer(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(shown(main) instanceof FragmentSendQuestionToNurse);
        // Back closes one screen at a time: first the form, back to the card, then the card, back
        // to home.
        back(main);
        assertTrue(shown(main) instanceof FragmentVaccinationMain);
        back(main);
        assertTrue(shown(main) instanceof FragmentHome);
    }

    @Test
    public void questionStopsAt500CharactersWithANotice() {
        ActivityChildWorldMain main = openMain(MAYA);
        home(main).getView().findViewById(R.id.contactNurseButton).performClick();
        answer(dialog(), DialogInterface.BUTTON_POSITIVE);
        TextView field = shown(main).getView().findViewById(R.id.editTextFragmentSendQuestionToNurseMessageText);
        StringBuilder text = new StringBuilder();
        // "שאלה " is five characters, so 101 repetitions give 505, and the first 501 are typed in.
        while (text.length() < 501) {
            text.append("שאלה ");
        }
        field.setText(text.substring(0, 501));
        // The field keeps only the first 500 characters, and a dialog shows the input-limit string
        // formatted with 500.
        assertEquals(text.substring(0, 500), field.getText().toString());
        assertEquals(main.getString(R.string.error_input_limit, 500), message(dialog()));
    }
}
