/*
 * Robolectric tests drive the main activity's home fragment with clicks and synthesized touch
 * gestures, then check views, fragments, dialogs, session data and what the server side recorded.
 * The static helpers at the top find views inside the home fragment's root view, read texts, build
 * gestures as MotionEvent sequences and open the child-picker strip, and every test starts from
 * openMain and builds on them. Gestures are dispatched one event at a time with idle waits between
 * them, so work started by a touch can finish before the assertions run. One test swaps RxJava's
 * computation scheduler for a TestScheduler and resets the hooks in a finally block, so the swap
 * does not outlive that test.
 */
package obnetec.childworld.ui.home;

import static obnetec.childworld.MainScreenJobsTest.MAYA;
import static obnetec.childworld.MainScreenJobsTest.MESSAGES;
import static obnetec.childworld.MainScreenJobsTest.NOAM;
import static obnetec.childworld.MainScreenJobsTest.answer;
import static obnetec.childworld.MainScreenJobsTest.dialog;
import static obnetec.childworld.MainScreenJobsTest.drawer;
import static obnetec.childworld.MainScreenJobsTest.find;
import static obnetec.childworld.MainScreenJobsTest.home;
import static obnetec.childworld.MainScreenJobsTest.idle;
import static obnetec.childworld.MainScreenJobsTest.message;
import static obnetec.childworld.MainScreenJobsTest.onServer;
import static obnetec.childworld.MainScreenJobsTest.openDrawer;
import static obnetec.childworld.MainScreenJobsTest.openMain;
import static obnetec.childworld.MainScreenJobsTest.pickFromDrawer;
import static obnetec.childworld.MainScreenJobsTest.shown;
import static obnetec.childworld.MainScreenJobsTest.startedCall;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import obnetec.childworld.ActivityChildWorldMain;
import obnetec.childworld.MainScreenJobsTest;
import obnetec.childworld.R;
import obnetec.childworld.custom.UIUtils;
import obnetec.childworld.flingswipe.SwipeFlingAdapterView;
import obnetec.childworld.host.Host;
import obnetec.childworld.session.SessionDataManager;
import obnetec.childworld.ui.contactNurse.FragmentSendQuestionToNurse;
import obnetec.childworld.ui.generalControls.ControlGallerySelectChild;
import obnetec.childworld.ui.growth.FragmentGrowthList;
import obnetec.childworld.ui.skill.FragmentSkillList;
import obnetec.childworld.ui.vaccination.FragmentVaccinationList;
import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

/** The home screen's jobs: its header, the message cards, the photo or greeting, the quick buttons, the bottom panel. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * Used only to build the two photo file names in the photo test, "R" or "B" followed by this
     * id and ".png".
     */
    static final String MAYA_ID = "345678916";

    /**
     * The search covers only the home fragment's own view tree and returns null for an id it
     * cannot find; the generic return lets callers assign to any View subtype, so a wrong type
     * fails with ClassCastException at the caller's assignment.
     */
    static <T extends View> T view(ActivityChildWorldMain main, int id) {
        return home(main).getView().findViewById(id);
    }

    /**
     * The id must belong to a TextView or the cast throws; toString turns the possibly styled
     * CharSequence into a plain String for assertEquals.
     */
    static String text(ActivityChildWorldMain main, int id) {
        return ((TextView) view(main, id)).getText().toString();
    }

    /** The stack of collapsed cards, or of expanded ones (the last one the home screen put there). */
    public static SwipeFlingAdapterView stack(ActivityChildWorldMain main, boolean expanded) {
        ViewGroup container = view(main, expanded ? R.id.mSwipeFlingAdapterViewExpandedContainer : R.id.mSwipeFlingAdapterViewContainer);
        // An empty container makes the index -1, and ViewGroup.getChildAt returns null for an
        // out-of-range index, so callers would then fail with a NullPointerException.
        return (SwipeFlingAdapterView) container.getChildAt(container.getChildCount() - 1);
    }

    /** The top card's text (a recommendation's short text when collapsed, its long one when expanded; a nurse's answer). */
    static String topCard(ActivityChildWorldMain main, boolean expanded) {
        return topCard(main, expanded, R.id.mTxtViewCardDesc);
    }

    /**
     * getSelectedView is the card on top of the stack, and the id picks which of its text fields
     * is read.
     */
    static String topCard(ActivityChildWorldMain main, boolean expanded, int id) {
        return ((TextView) stack(main, expanded).getSelectedView().findViewById(id)).getText().toString();
    }

    /** A finger on the view: down at the first point, moving through the others, up at the last (raw screen pixels). */
    static void finger(View view, float[]... points) {
        // One down time serves the whole gesture while each event gets its own event time, which
        // is how MotionEvent ties the events of one gesture together.
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            // The action follows the position: two points give DOWN then UP, four give DOWN, MOVE,
            // MOVE, UP, and a single point gives only DOWN because index 0 is tested first.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, points[i][0], points[i][1], 0);
            view.dispatchTouchEvent(event);
            // Recycling is done after dispatch returns, since dispatchTouchEvent handles the event
            // synchronously.
            event.recycle();
            idle(100);
        }
        // The longer wait after the final UP gives any fling or settle started by the release time
        // to end before the caller asserts.
        idle(1000);
    }

    public static void tap(View view) {
        // Two identical points make a DOWN and an UP at the same spot with no movement between
        // them, which reads as a tap.
        finger(view, new float[]{100, 100}, new float[]{100, 100});
    }

    public static void swipe(View view, int dx) {
        // For dx = -200 the x values are 100, 50, -100 and -100; the last point repeats so the UP
        // lands exactly where the final MOVE ended, and dx / 4f is float division so odd dx values
        // are not truncated.
        finger(view, new float[]{100, 100}, new float[]{100 + dx / 4f, 100}, new float[]{100 + dx, 100}, new float[]{100 + dx, 100});
    }

    /** The title bar's strip of children, opened by a tap on the bar: the tap on the named child's tile. */
    static void pickChild(ActivityChildWorldMain main, String name) {
        // tile returns null when no tile shows the name, so an unknown name fails here with a
        // NullPointerException.
        tile(openStrip(main), name).performClick();
    }

    static View tile(List<View> strip, String name) {
        for (View child : strip) {
            // The name must match the displayed text exactly; with duplicate names the first tile
            // in strip order wins.
            if (name.equals(((TextView) child.findViewById(R.id.nameTextView)).getText().toString())) {
                // The clickable button inside the tile is returned, not the tile view itself.
                return child.findViewById(R.id.childSelectButton);
            }
        }
        return null;
    }

    static List<View> openStrip(ActivityChildWorldMain main) {
        view(main, R.id.childPickerButton).performClick();
        // The wait lets the strip open and lay out its tiles before they are collected.
        idle(1000);
        List<View> strip = new ArrayList<>();
        // collect fills the list passed in with the ControlGallerySelectChild views found under
        // the gallery layout, in the order it meets them.
        MainScreenJobsTest.collect(view(main, R.id.selectChildGalleryLayout), ControlGallerySelectChild.class, strip);
        return strip;
    }

    static int dp(int dp) {
        // Converts through the application's display metrics, so pixel assertions match the
        // density the test runs with.
        return UIUtils.getDPInPixels(RuntimeEnvironment.getApplication(), dp);
    }

    // ------------------------------------------------------------------ the header

    @Test
    public void headerShowsTheChildAndItsStripSwitchesToAnotherChild() {
        ActivityChildWorldMain main = openMain(MAYA);
        assertEquals(MAYA, text(main, R.id.childNameTextView));
        // The shadow reports which drawable resource made the background, so the avatar is checked
        // by resource id without comparing bitmaps.
        assertEquals(R.drawable.menu_avatar_girl, shadowOf(view(main, R.id.imgBtnBarHomeChildPicture).getBackground()).getCreatedFromResId());
        View bar = view(main, R.id.partialSelectChildTitleBarMainContainer);
        List<View> strip = openStrip(main);
        // The bar's tag holds its state as the string "open" or "close", and 190 dp is its open
        // height.
        assertEquals("open", bar.getTag());
        assertEquals(dp(190), bar.getHeight());
        assertEquals(2, strip.size());
        tile(strip, NOAM).performClick();
        // the server selects נועם; his messages and journal come, and the screen is built for him
        assertTrue(Host.waitFor(() -> NOAM.equals(text(main, R.id.childNameTextView))
                && "עשר דקות של ספר לפני השינה".equals(topCard(main, false))
                && main.getSupportFragmentManager().findFragmentByTag("FragmentJournalList") != null, 15000));
        idle(1000);
        // his cards stand in place of hers, collapsed and expanded
        assertEquals(1, ((ViewGroup) view(main, R.id.mSwipeFlingAdapterViewExpandedContainer)).getChildCount());
        assertEquals("close", bar.getTag());
        assertEquals(R.drawable.menu_avatar_boy, shadowOf(view(main, R.id.imgBtnBarHomeChildPicture).getBackground()).getCreatedFromResId());
        assertEquals("נועם כהן", ((TextView) drawer(main).findViewById(R.id.mTxtViewNavDrawerChildName)).getText().toString());
        // The session's selected member and its 11 vaccination results prove the switch reached
        // the stored data, not only the views.
        assertEquals(NOAM, SessionDataManager.getCustomerInfo().getArrLstMembers().getSelectedMember().getFirstName());
        assertEquals(11, SessionDataManager.getChangeSelectedFamilyMember().getMemberResults().getVaccinationMemberResult().size());
    }

    // ------------------------------------------------------------------ the cards, then the greeting

    @Test
    public void cardsExpandCollapseAndSwipeAwayAndTheServerHearsWhatWasRead() {
        ActivityChildWorldMain main = openMain(MAYA);
        assertEquals(View.VISIBLE, view(main, R.id.swipeCardLayout).getVisibility());
        assertEquals(3, stack(main, false).getChildCount());
        // The counter on the top card reports the size of the whole stack, three here.
        assertEquals("3 הודעות", ((TextView) stack(main, false).getSelectedView().findViewById(R.id.mTxtViewCardCounter)).getText().toString());
        assertEquals("זה הזמן להיפרד מהבקבוק", topCard(main, false));

        // a tap opens the stack expanded on the same card, with its long text; close folds it again
        tap(stack(main, false).getSelectedView());
        assertEquals(View.VISIBLE, view(main, R.id.mSwipeFlingAdapterViewExpandedContainer).getVisibility());
        // The collapsed stack is hidden with INVISIBLE, not GONE, so it keeps its place in the
        // layout while the expanded one shows.
        assertEquals(View.INVISIBLE, view(main, R.id.mSwipeFlingAdapterViewContainer).getVisibility());
        assertEquals("שתייה מכוס", topCard(main, true, R.id.mTxtViewCardTitle));
        assertTrue(topCard(main, true).startsWith("בגיל שנה וחצי"));
        stack(main, true).getSelectedView().findViewById(R.id.closeButton).performClick();
        idle(1000);
        assertEquals(View.INVISIBLE, view(main, R.id.mSwipeFlingAdapterViewExpandedContainer).getVisibility());
        assertEquals(View.VISIBLE, view(main, R.id.mSwipeFlingAdapterViewContainer).getVisibility());

        // swipes to either side take the top card away
        swipe(stack(main, false).getSelectedView(), -200);
        assertEquals("ידיות הסירים פונות פנימה", topCard(main, false));
        swipe(stack(main, false).getSelectedView(), 200);
        assertTrue(topCard(main, false).startsWith("בקיעת שיניים"));
        // Expanding and closing the third card happens before it is swiped away, so it too has
        // been opened in full.
        tap(stack(main, false).getSelectedView());
        stack(main, true).getSelectedView().findViewById(R.id.closeButton).performClick();
        idle(1000);

        // the last card goes: מאיה has no photo, so the greeting shows with its add-photo button
        swipe(stack(main, false).getSelectedView(), -200);
        // With no cards left the card layout turns INVISIBLE and the greeting layout takes its
        // place.
        assertEquals(View.INVISIBLE, view(main, R.id.swipeCardLayout).getVisibility());
        assertEquals(View.VISIBLE, view(main, R.id.homeHelloLayout).getVisibility());
        assertEquals("שלום דנה", text(main, R.id.mTxtViewWellcomeMsg));
        assertEquals("עדכון תמונה של מאיה", text(main, R.id.mTxtViewUpdateImageMsg));
        assertEquals(View.VISIBLE, view(main, R.id.mImgButtonAddChildImage).getVisibility());

        // leaving home sends what was read: the unread recommendation and the nurse's answer
        openDrawer(main);
        pickFromDrawer(main, MESSAGES);
        // The check runs after leaving home through the drawer, so it shows the read flags are
        // sent on leaving, not only on a timer.
        assertTrue(onServer(messages -> find(messages, "m-203").getRead() && find(messages, "m-201").getRead()));
    }

    @Test
    public void theCardsReadGoToTheServerWhenAnotherChildIsPicked() {
        ActivityChildWorldMain main = openMain(MAYA);
        // Only the first card is expanded before switching children, so m-201 is the message whose
        // read flag must reach the server.
        tap(stack(main, false).getSelectedView());
        pickChild(main, NOAM);
        assertTrue(Host.waitFor(() -> NOAM.equals(text(main, R.id.childNameTextView)), 15000));
        idle(1000);
        // back to מאיה: her recommendation now reads as read
        pickChild(main, MAYA);
        assertTrue(Host.waitFor(() -> MAYA.equals(text(main, R.id.childNameTextView)), 15000));
        // The null test comes first so a missing message fails the assertion instead of throwing,
        // since && stops before getRead.
        assertTrue(onServer(messages -> find(messages, "m-201") != null && find(messages, "m-201").getRead()));
    }

    @Test
    public void theCardsReadGoToTheServerEvery30Seconds() {
        // the clock of the app's timer, moved on by the test
        TestScheduler clock = new TestScheduler();
        // Every request for the computation scheduler now gets the test clock, so timers on it
        // fire only when the test moves the clock.
        RxJavaHooks.setOnComputationScheduler(scheduler -> clock);
        try {
            ActivityChildWorldMain main = openMain(MAYA);
            tap(stack(main, false).getSelectedView());
            // Moving the clock exactly 30 seconds is enough to fire the periodic send without any
            // real waiting.
            clock.advanceTimeBy(30, TimeUnit.SECONDS);
            assertTrue(onServer(messages -> find(messages, "m-201").getRead()));
        } finally {
            // Resetting in finally restores the default schedulers even when an assertion above
            // fails, so other tests keep real timers.
            RxJavaHooks.reset();
        }
    }

    // ------------------------------------------------------------------ the photo and the quick buttons

    @Test
    public void childsPhotoShowsOnHomeAndTheQuickButtonsDoWhatTheDrawersDo() throws Exception {
        // the photos the parent set earlier on this device
        File folder = new File(Environment.getExternalStorageDirectory(), "renleTix/ChildWorld");
        folder.mkdirs();
        // Both photo files are written before openMain, so the home screen finds them when it
        // first builds.
        for (String name : new String[]{"R" + MAYA_ID + ".png", "B" + MAYA_ID + ".png"}) {
            try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
                // A blank 40 by 40 ARGB bitmap is enough to make a decodable PNG; the quality
                // value has no effect on PNG, and try-with-resources closes each stream.
                Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        ActivityChildWorldMain main = openMain(MAYA);
        assertEquals(View.VISIBLE, view(main, R.id.homeImageLayout).getVisibility());
        assertEquals(View.INVISIBLE, view(main, R.id.homeHelloLayout).getVisibility());
        // The child's photo must reach both the home image and the title bar button.
        assertNotNull(((ImageView) view(main, R.id.mImgViewChildImage)).getDrawable());
        assertNotNull(((ImageView) view(main, R.id.imgBtnBarHomeChildPicture)).getDrawable());

        view(main, R.id.mBtnHomeChildDoctor).performClick();
        // The started activity's data URI is built from the package-name string resource, so
        // changing that resource changes the expected value.
        assertEquals("market://details?id=" + main.getString(R.string.obnetec_onlinePackage), shadowOf(main).getNextStartedActivity().getDataString());

        view(main, R.id.mTxtViewCallCenterHome).performClick();
        // The first click only asks for CALL_PHONE, because the permission has not been granted
        // yet.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // The grant is made in the shadow first, then the result is handed to the activity's
        // callback by hand with request code 4, as the system would deliver it.
        main.onRequestPermissionsResult(4, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(main.getString(R.string.call_center_message), message(dialog()));
        // The call starts only after a delay that follows the dialog, so the test waits 2100 ms
        // before reading the dialed URI.
        idle(2100);
        assertEquals("tel:1700000000,,,14,,,,,,,,,,7", startedCall(main).getDataString());

        view(main, R.id.contactNurseButton).performClick();
        assertEquals(main.getString(R.string.contact_nurse_dialog), message(dialog()));
        // The nurse fragment opens only after the dialog's positive button is pressed.
        answer(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(shown(main) instanceof FragmentSendQuestionToNurse);
    }

    // ------------------------------------------------------------------ the bottom panel

    @Test
    public void bottomPanelStartsShutIsDraggedAndFlungAndItsTabsLoadTheLists() {
        ActivityChildWorldMain main = openMain(MAYA);
        View panel = view(main, R.id.buttonContainer);
        View tab = view(main, R.id.buttonFragmentHomeSkills);
        // The panel's top in its shut state is the baseline for the drag and fling checks below.
        int shut = panel.getTop();
        // shut: only the tabs show, below the middle of the screen
        assertTrue(shut >= view(main, R.id.middleContentContainer).getBottom());
        // Shut, the panel's top lies between the bottom of the middle content and the bottom of
        // its parent, so only the tabs are on screen.
        assertTrue(shut < ((View) panel.getParent()).getHeight());

        // the finger drags the panel up, and let go on the way up it flies open
        long down = SystemClock.uptimeMillis();
        // The y coordinates are local to the tab: moving from 20 to -80 is a drag of 100 px
        // upward, which the next assertion expects as the panel's top rising by exactly 100.
        tab.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 20, 0));
        tab.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, 10, -80, 0));
        idle(100);
        assertEquals(shut - 100, panel.getTop());
        // Releasing after an upward move sends the panel all the way to top 0, and its tag records
        // the open state.
        tab.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, 10, -80, 0));
        idle(1000);
        assertEquals(0, panel.getTop());
        assertEquals("open", panel.getTag());
        // flung down it shuts
        finger(tab, new float[]{10, 20}, new float[]{10, 120}, new float[]{10, 120});
        assertEquals(shut, panel.getTop());
        assertEquals("close", panel.getTag());

        int[] tabs = {R.id.buttonFragmentHomeSkills, R.id.buttonFragmentHomeGrowth, R.id.buttonFragmentHomeVaccination, R.id.buttonFragmentHomeJournal};
        // The two arrays run in parallel: the i-th tab must load the i-th list fragment into the
        // bottom container.
        Class<?>[] lists = {FragmentSkillList.class, FragmentGrowthList.class, FragmentVaccinationList.class, FragmentJournalList.class};
        for (int i = 0; i < tabs.length; i++) {
            view(main, tabs[i]).performClick();
            idle(1000);
            // Index 2 is the vaccination tab, the only one that first shows a medical disclaimer
            // needing a positive answer.
            if (i == 2) {
                // the medical disclaimer, once
                answer(dialog(), DialogInterface.BUTTON_POSITIVE);
            }
            // Each tab click also opens the panel fully, whatever state it was in before.
            assertEquals(0, panel.getTop());
            Fragment list = main.getSupportFragmentManager().findFragmentById(R.id.openBottomContainer);
            assertSame(lists[i], list.getClass());
            List<View> found = new ArrayList<>();
            MainScreenJobsTest.collect(list.getView(), ExpandableListView.class, found);
            // found.get(0) throws if the fragment holds no ExpandableListView; a group count above
            // zero shows the list's data has loaded.
            assertTrue(((ExpandableListView) found.get(0)).getExpandableListAdapter().getGroupCount() > 0);
        }
    }
}
