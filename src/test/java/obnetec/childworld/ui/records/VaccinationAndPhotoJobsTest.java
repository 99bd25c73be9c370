/*
 * Robolectric tests that drive the app from its home screen, using helpers statically imported
 * from JournalJobsTest to open the main activity for a child, find fragments and list rows, tap
 * them and let queued work settle. The vaccination tests reach a vaccination's detail screen
 * either from the vaccination tab, which sits behind a medical disclaimer dialog, or from the
 * journal list. They then check each button's dialog, started intent or edit panel. The photo
 * tests pick a picture and walk it through two cropping activities, handing each one's result back
 * to the home activity, then check the saved files and the images on screen. The static helpers at
 * the end read the selected family member's records from SessionDataManager, which the journal
 * reload replaces.
 */
package obnetec.childworld.ui.records;

import static obnetec.childworld.ui.records.JournalJobsTest.answerPermissionPrompts;
import static obnetec.childworld.ui.records.JournalJobsTest.nextScreen;
import static obnetec.childworld.ui.records.JournalJobsTest.openMain;
import static obnetec.childworld.ui.records.JournalJobsTest.returnResult;
import static obnetec.childworld.ui.records.JournalJobsTest.rows;
import static obnetec.childworld.ui.records.JournalJobsTest.settle;
import static obnetec.childworld.ui.records.JournalJobsTest.shown;
import static obnetec.childworld.ui.records.JournalJobsTest.takePhoto;
import static obnetec.childworld.ui.records.JournalJobsTest.tapRow;
import static obnetec.childworld.ui.records.JournalJobsTest.text;
import static obnetec.childworld.ui.records.JournalJobsTest.waitForFragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import obnetec.childworld.R;
import obnetec.childworld.api.classes.Records.ClsRecord;
import obnetec.childworld.api.classes.Records.RecordFilterEnum;
import obnetec.childworld.api.classes.Records.RecordTypesEnum;
import obnetec.childworld.flingswipe.SwipeFlingAdapterView;
import obnetec.childworld.host.Host;
import obnetec.childworld.session.SessionDataManager;
import obnetec.childworld.ui.contactNurse.FragmentSendQuestionToNurse;
import obnetec.childworld.ui.imageCropper.ActivityCroppingImage;
import obnetec.childworld.ui.imageCropper.ActivityCroppingImageFullScreen;
import obnetec.childworld.ui.vaccination.FragmentVaccinationMain;

/**
 * The vaccination tab of the home panel and a vaccination's screen, and the child's photo, run
 * from the home screen against the back-end stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class VaccinationAndPhotoJobsTest {

    @Test
    public void vaccinationTabListsAndFiltersVaccinationsAndShowsOne() {
        // The child chosen here decides which records the tab lists, so the counts and row texts
        // below depend on it.
        FragmentActivity main = openMain("מאיה");
        main.findViewById(R.id.buttonFragmentHomeVaccination).performClick();
        // The tab opens only after the disclaimer's positive button is pressed, which is why the
        // fragment is looked up by tag only after that click.
        AlertDialog disclaimer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.disclaimer_medical), shadowOf(disclaimer).getMessage().toString());
        disclaimer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        View tab = waitForFragment(main, "Vaccination_Fragment").getView();
        ExpandableListView list = tab.findViewById(R.id.listView);
        List<String> all = rows(list);
        // Rows read as a vaccination name, a bar and a dd.MM.yy date, and this child has ten of
        // them before any filter.
        assertEquals(10, all.size());
        assertTrue(all.contains("רוטה | 21.10.25"));

        tab.findViewById(R.id.vaccinationOpenFilterButton).performClick();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.vaccinationListFilter).getVisibility());
        // The not-done filter keeps just the two pending entries with the same name, in date
        // order, and the assertion compares the whole list's string form.
        tab.findViewById(R.id.notDoneButton).performClick();
        assertEquals("[צהבת A | 20.02.27, צהבת A | 20.08.27]", rows(list).toString());

        tapRow(list, "צהבת A | 20.02.27");
        Fragment screen = shown(main);
        // The fragment's string serves as the failure message, so a wrong screen names itself.
        assertTrue(String.valueOf(screen), screen instanceof FragmentVaccinationMain);
        View view = screen.getView();
        assertEquals("צהבת A", text(view, R.id.mTxtViewVaccinationTitle));
        // The long description is rendered through loadDataWithBaseURL, and the WebView shadow
        // keeps the data of its last such call.
        assertTrue(shadowOf((WebView) view.findViewById(R.id.mTxtViewVaccinationLongDesc))
                .getLastLoadDataWithBaseURL().data.contains("<b>צהבת נגיפית A</b>"));
        assertEquals(View.VISIBLE, view.findViewById(R.id.mTxtViewVaccinationSideEffectsTitle).getVisibility());
        assertEquals("כאב קל במקום ההזרקה.", text(view, R.id.mTxtViewVaccinationSideEffects));
        // A pending vaccination that the parent never reported has no note and no child picture,
        // so both views stay gone.
        assertEquals(View.GONE, view.findViewById(R.id.mViewVacciantionNoteFrame).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.mImgViewVaccinationChildPic).getVisibility());
    }

    @Test
    public void vaccinationScreenReadsMoreAddsToTheCalendarAndAsksTheNurse() {
        FragmentActivity main = openMain("מאיה");
        ExpandableListView journal = waitForFragment(main, "FragmentJournalList").getView().findViewById(R.id.listView);
        // a browser is installed on the device
        ResolveInfo browser = new ResolveInfo();
        // Registering a resolver for exactly this view intent lets the package manager find an
        // activity for the Read More link.
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.Browser";
        Intent mmrvPage = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.example.org/vaccines/mmrv"));
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(mmrvPage, browser);

        tapRow(journal, "MMRV (חצבת, חזרת, אדמת, אבעבועות רוח) | 25.08.26");
        View done = shown(main).getView();
        done.findViewById(R.id.mBtnVaccinationReadMore).performClick();
        // getNextStartedActivity takes the intent the button started off the shadow's queue, so a
        // later call sees only newer starts.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://www.example.org/vaccines/mmrv", opened.getDataString());
        // a note is only for a vaccination the parent reported
        done.findViewById(R.id.mBtnVaccinationAddNote).performClick();
        // assertDialog also presses the positive button, so each following check reads a freshly
        // shown dialog.
        assertDialog(main, main.getString(R.string.vaccination_can_not_add_note_no_member));
        done.findViewById(R.id.mBtnVaccinationClose).performClick();
        // The pause gives Close time to take the screen off before the journal row is tapped
        // again.
        settle(1000);

        tapRow(journal, "צהבת A | 20.02.27");
        View pending = shown(main).getView();
        pending.findViewById(R.id.mBtnVaccinationReadMore).performClick();
        // This vaccination has no extra-info link, so Read More shows a dialog instead of starting
        // an activity.
        assertDialog(main, main.getString(R.string.no_extra_info_message));
        pending.findViewById(R.id.mBtnVaccinationAddNote).performClick();
        assertDialog(main, main.getString(R.string.vaccination_can_not_add_note));

        pending.findViewById(R.id.mBtnVaccinationAddToCalendar).performClick();
        Intent event = shadowOf(main).getNextStartedActivity();
        // The calendar entry is offered as an edit intent with the calendar event MIME type and
        // the vaccination's name as its title.
        assertEquals(Intent.ACTION_EDIT, event.getAction());
        assertEquals("vnd.android.cursor.item/event", event.getType());
        assertEquals("צהבת A", event.getStringExtra(CalendarContract.Events.TITLE));

        pending.findViewById(R.id.mBtnVaccinationSendQuestion).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.contact_nurse_dialog), shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(500);
        Fragment nurse = shown(main);
        assertTrue(String.valueOf(nurse), nurse instanceof FragmentSendQuestionToNurse);
        Host.type(nurse.getView().findViewById(R.id.editTextFragmentSendQuestionToNurseMessageText), "האם אפשר לדחות את החיסון בשבוע?");
        nurse.getView().findViewById(R.id.mBtnSendQuestionToNurse).performClick();
        // The loop polls for up to 20000 ms until the newest alert dialog carries the success
        // text; String.valueOf turns a null message into the text "null" instead of throwing.
        assertTrue(Host.waitFor(() -> main.getString(R.string.contact_nurse_send_message_success)
                .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 20000));
        // the question's result is not this vaccination's: it stays pending
        assertEquals(2, pendingVaccinations());
    }

    @Test
    public void noteOnAVaccinationTheParentReportedIsSavedAndTheJournalReloaded() {
        // This child's journal holds a vaccination that the parent reported together with a note.
        FragmentActivity main = openMain("נועם");
        ExpandableListView journal = waitForFragment(main, "FragmentJournalList").getView().findViewById(R.id.listView);
        tapRow(journal, "שפעת | 10.11.24");
        FragmentVaccinationMain screen = (FragmentVaccinationMain) shown(main);
        View view = screen.getView();
        assertEquals("חיסון שפעת במרפאה", text(view, R.id.mTxtViewVaccinationNote));
        view.findViewById(R.id.mBtnVaccinationAddNote).performClick();
        settle(1000);
        // On a reported vaccination, Add Note opens the edit panel filled with the current note
        // rather than showing a dialog.
        assertTrue(screen.isControlOpen());
        assertEquals("חיסון שפעת במרפאה", text(view, R.id.mEditTxtControlNote));
        Host.type(view.findViewById(R.id.mEditTxtControlNote), "חיסון שפעת במרפאה, בלי חום אחריו");
        view.findViewById(R.id.devSendNoteButton).performClick();
        // Each poll settles for 100 ms so that the save's callback can close the panel.
        assertTrue(Host.waitFor(() -> {
            settle(100);
            return !screen.isControlOpen();
        }, 20000));
        assertEquals("חיסון שפעת במרפאה, בלי חום אחריו", text(view, R.id.mTxtViewVaccinationNote));

        // closing reloads the journal from the back end, which kept the note
        List<ClsRecord> before = records();
        // The clicks inside run while the test holds the lock of the object BackendServer.start()
        // returns, and waiting for records() to become null confirms the reload has begun before
        // any filter is picked.
        synchronized (BackendServer.start()) {
            view.findViewById(R.id.mBtnVaccinationClose).performClick();
            // a reload empties the journal until the answer comes: a filter picked meanwhile, in the
            // journal tab or the vaccination tab, leaves the list as it is
            assertTrue(Host.waitFor(() -> records() == null, 5000));
            View tab = waitForFragment(main, "FragmentJournalList").getView();
            // Open and Done on each tab's filter are pressed while the records are null, the case
            // the comment above describes.
            tab.findViewById(R.id.imageButtonFragmentJournalListOpenFilter).performClick();
            tab.findViewById(R.id.doneButton).performClick();
            main.findViewById(R.id.buttonFragmentHomeVaccination).performClick();
            // Switching to the vaccination tab shows the disclaimer again, and it has to be
            // accepted before that tab appears.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            tab = waitForFragment(main, "Vaccination_Fragment").getView();
            tab.findViewById(R.id.vaccinationOpenFilterButton).performClick();
            tab.findViewById(R.id.doneButton).performClick();
        }
        // The comparison is by reference: a new list object shows the reload's answer arrived, not
        // the list held before Close.
        assertTrue(Host.waitFor(() -> records() != null && records() != before, 20000));
        boolean saved = false;
        // The |= keeps saved true once any record carries the edited note.
        for (ClsRecord r : records()) {
            saved |= "חיסון שפעת במרפאה, בלי חום אחריו".equals(r.getRecordNote());
        }
        assertTrue(saved);
    }

    @Test
    public void childPhotoFromTheGalleryIsCroppedOvalAndShownOnHomeAndInTheDrawer() throws Exception {
        FragmentActivity main = openMain("נועם");
        // The home screen's cards are swiped off first, and the hello layout is expected to be
        // visible once they are gone.
        swipeAwayAllCards(main);
        View hello = main.findViewById(R.id.homeHelloLayout);
        assertEquals(View.VISIBLE, hello.getVisibility());
        main.findViewById(R.id.mImgButtonAddChildImage).performClick();
        answerPermissionPrompts(main);
        takePhoto(main, 1);

        // The activity started next is the full-screen cropper, and its image view must already
        // hold the picked bitmap.
        Activity full = Host.follow(main, 5000);
        assertTrue(String.valueOf(full), full instanceof ActivityCroppingImageFullScreen);
        assertTrue(((BitmapDrawable) ((ImageView) full.findViewById(R.id.cropImageFullScreen))
                .getDrawable()).getBitmap() != null);
        full.findViewById(R.id.cropImageFullScreenNextButton).performClick();
        // Returning the full-screen step's result to the home activity makes it start the oval
        // cropper, which the next follow picks up.
        returnResult(main, full);

        Activity crop = Host.follow(main, 5000);
        assertTrue(String.valueOf(crop), crop instanceof ActivityCroppingImage);
        // no Play services here: the face search reports nothing and its button stays hidden
        assertTrue(crop.findViewById(R.id.cropImageSearchButton).getVisibility() != View.VISIBLE);
        assertEquals(View.VISIBLE, crop.findViewById(R.id.croppingImageFooter).getVisibility());
        crop.findViewById(R.id.cropImageNextButton).performClick();
        returnResult(main, crop);

        // The app writes the child's images to this folder under external storage; the checks
        // below use two file names with R and B prefixes.
        File folder = new File(Environment.getExternalStorageDirectory(), "renleTix/ChildWorld");
        // Saving and showing the photo happen after the crop returns, so the test waits up to 20 s
        // for the home image layout.
        assertTrue(Host.waitFor(() -> main.findViewById(R.id.homeImageLayout).getVisibility() == View.VISIBLE, 20000));
        Bitmap round = BitmapFactory.decodeFile(new File(folder, "R234567899.png").getPath());
        // cut out as an oval: the corners are transparent
        assertEquals(round.getWidth(), round.getHeight());
        // The oval crop leaves a square bitmap: at pixel (0,0) alpha is 0, outside the oval, and
        // at the centre alpha is 255.
        assertEquals(0, Color.alpha(round.getPixel(0, 0)));
        assertEquals(255, Color.alpha(round.getPixel(round.getWidth() / 2, round.getHeight() / 2)));
        assertTrue(new File(folder, "B234567899.png").isFile());
        assertTrue(((ImageView) main.findViewById(R.id.mImgViewChildImage)).getDrawable() != null);
        assertTrue(((ImageView) main.findViewById(R.id.imgBtnBarHomeChildPicture)).getDrawable() != null);
        // Pressing button_badge and settling brings up the drawer, whose placeholder and picture
        // views must now show the photo.
        main.findViewById(R.id.button_badge).performClick();
        settle(500);
        assertEquals(View.VISIBLE, main.findViewById(R.id.imageButtonFragmentNavigationDrawerChildPlaceholder).getVisibility());
        assertTrue(((ImageView) main.findViewById(R.id.imageButtonFragmentNavigationDrawerChildPicture)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void refusedOrCancelledPhotoStepsLeaveTheChildWithoutAPhoto() throws Exception {
        FragmentActivity main = openMain("מאיה");
        swipeAwayAllCards(main);
        View add = main.findViewById(R.id.mImgButtonAddChildImage);
        // The latest dialog is kept so that an identity check later can show that no dialog opened
        // after the denial.
        Dialog before = ShadowDialog.getLatestDialog();
        add.performClick();
        // the user refuses the camera: nothing opens
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // The first permission asked is CAMERA, and the denial is fed in by calling
        // onRequestPermissionsResult directly with the request's own code.
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // A waitFor whose condition is always false acts as a plain 300 ms wait that still runs
        // queued work.
        Host.waitFor(() -> false, 300);
        assertTrue(before == ShadowDialog.getLatestDialog());

        // asked again, the user allows it, then leaves the camera without a picture
        add.performClick();
        answerPermissionPrompts(main);
        // Once the permissions are granted, a chooser appears, and its first item leads to an
        // image-capture intent.
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(chooser).clickOnItem(0);
        Host.waitFor(() -> false, 200);
        Intent camera = nextScreen(main);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A cancelled capture with no data must start nothing further, as the null from nextScreen
        // confirms.
        shadowOf(main).receiveResult(camera, Activity.RESULT_CANCELED, null);
        Host.waitFor(() -> false, 300);
        assertTrue(nextScreen(main) == null);

        // a picture from the gallery, given up on the full-screen step
        add.performClick();
        takePhoto(main, 1);
        Activity full = Host.follow(main, 5000);
        full.findViewById(R.id.cropImageFullScreenCancelButton).performClick();
        returnResult(main, full);
        // Cancelling the full-screen step ends the flow, so no file is written for this child and
        // the hello layout stays visible.
        assertTrue(nextScreen(main) == null);
        File folder = new File(Environment.getExternalStorageDirectory(), "renleTix/ChildWorld");
        assertTrue(!new File(folder, "R345678916.png").exists());
        assertEquals(View.VISIBLE, main.findViewById(R.id.homeHelloLayout).getVisibility());
    }

    /** Swipes the home screen's cards off to the left, one by one, as a finger would. */
    static void swipeAwayAllCards(FragmentActivity main) {
        // At most ten swipes are made, stopping as soon as the card layout hides; the closing
        // assertion fails if cards still show after ten.
        View cards = main.findViewById(R.id.swipeCardLayout);
        for (int i = 0; i < 10 && cards.getVisibility() == View.VISIBLE; i++) {
            // The container is looked up again on each round, and its last child is taken as the
            // card stack to swipe.
            ViewGroup container = main.findViewById(R.id.mSwipeFlingAdapterViewContainer);
            SwipeFlingAdapterView stack =
                    (SwipeFlingAdapterView) container.getChildAt(container.getChildCount() - 1);
            View card = stack.getSelectedView();
            long t = SystemClock.uptimeMillis();
            float x = card.getWidth() / 2f, y = card.getHeight() / 2f;
            // One gesture: down at the card's centre, moves to 100 and then 250 px left at 50 ms
            // steps, and up at 150 ms, with every event sharing the down time t.
            card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            card.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x - 100, y, 0));
            card.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x - 250, y, 0));
            card.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x - 250, y, 0));
            // A second of settling lets the card's fling finish before the next card is picked.
            settle(1000);
        }
        assertTrue(cards.getVisibility() != View.VISIBLE);
    }

    /**
     * This list is null while a journal reload is waiting for its answer, which the note test
     * relies on.
     */
    static List<ClsRecord> records() {
        return SessionDataManager.getChangeSelectedFamilyMember().getMemberResults().getAllMemberResult();
    }

    /**
     * The count comes from the member's own Pending filter restricted to vaccinations, not from
     * the rows on screen.
     */
    static int pendingVaccinations() {
        return SessionDataManager.getChangeSelectedFamilyMember().getMemberResults()
                .getRecordListWithFilter(RecordFilterEnum.Pending,
                        RecordTypesEnum.Vaccination).size();
    }

    /**
     * Fails unless the newest alert dialog is showing with exactly this message, then presses its
     * positive button so later dialogs can be told apart.
     */
    static void assertDialog(FragmentActivity main, String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }
}
