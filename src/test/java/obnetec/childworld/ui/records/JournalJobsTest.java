/*
 * Runs the home screen's journal tab, the journal share and the add-record forms through
 * Robolectric. openMain logs in, picks a child by first name and waits until the journal fragment,
 * found by tag, is resumed and its answers have settled. The static helpers read rows straight
 * from the adapters, tap rows by their "title | date" text, and idle the main looper. They also
 * play the system's part for permission prompts, camera or gallery results and activity results.
 * Tests that add a record then poll with listShows, which looks the list fragment up by tag on
 * every try because reloads replace it.
 */
package obnetec.childworld.ui.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import obnetec.childworld.ActivityChildWorldMain;
import obnetec.childworld.R;
import obnetec.childworld.api.classes.Records.ClsRecord;
import obnetec.childworld.host.Host;
import obnetec.childworld.session.SessionDataManager;
import obnetec.childworld.ui.ActivitySplash;
import obnetec.childworld.ui.NewChildRecords.FragmentAddNewRecord;
import obnetec.childworld.ui.NewChildRecords.FragmentRecordAddVaccination;
import obnetec.childworld.ui.NewChildRecords.FragmentRecordChildImage;
import obnetec.childworld.ui.growth.FragmentGrowthMain;
import obnetec.childworld.ui.home.FragmentHome;
import obnetec.childworld.ui.imageCropper.ActivityCroppingImage;
import obnetec.childworld.ui.login.ActivityLogin;
import obnetec.childworld.ui.newChildRecords.FragmentRecordAddGrowth;
import obnetec.childworld.ui.skill.FragmentSkillMain;
import obnetec.childworld.ui.vaccination.FragmentVaccinationMain;

/**
 * The journal tab of the home panel, sharing the journal, and the add-record forms, run from the
 * home screen against the back-end stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class JournalJobsTest {

    /**
     * Tag of the journal list fragment; every lookup goes by tag because the fragment is replaced
     * on each reload.
     */
    static final String JOURNAL = "FragmentJournalList";

    @Test
    public void journalListsTheChildsRecordsFiltersThemAndOpensThem() {
        FragmentActivity main = openMain("מאיה");
        View journal = waitForFragment(main, JOURNAL).getView();
        ExpandableListView list = journal.findViewById(R.id.listView);
        List<String> all = rows(list);
        // This child has 23 records in the journal.
        assertEquals(23, all.size());
        assertTrue(all.contains("MMRV (חצבת, חזרת, אדמת, אבעבועות רוח) | 25.08.26"));
        // every row hands out its own group or record (as to accessibility and selection)
        Set<Object> items = new HashSet<>();
        for (int i = 0; i < list.getCount(); i++) {
            items.add(list.getItemAtPosition(i));
        }
        // 6 groups plus 23 records gives 29. The HashSet counts distinct objects, so two rows
        // handing out the same item would lower the count.
        assertEquals(6 + 23, items.size());

        View filter = journal.findViewById(R.id.listFilter);
        int[] buttons = {R.id.doneButton, R.id.notDoneButton, R.id.addedButton, R.id.notesButton};
        // Rows expected under each filter, in button order: 17, 6, 1 and 1.
        int[] counts = {17, 6, 1, 1};
        for (int i = 0; i < buttons.length; i++) {
            // The filter panel is opened before every pick, and picking a filter closes it again.
            journal.findViewById(R.id.imageButtonFragmentJournalListOpenFilter).performClick();
            assertEquals(View.VISIBLE, filter.getVisibility());
            journal.findViewById(buttons[i]).performClick();
            assertTrue(filter.getVisibility() != View.VISIBLE);
            assertEquals(counts[i], rows(list).size());
        }
        // Under the last filter one row remains, the same row tapped below to open the skill
        // screen.
        assertEquals("[מחייך בתגובה לחיוך | חברתי-רגשי]", rows(list).toString());
        // the selected filter tapped again shows all
        journal.findViewById(R.id.imageButtonFragmentJournalListOpenFilter).performClick();
        journal.findViewById(R.id.notesButton).performClick();
        // Tapping the active filter again clears it, and the full list returns in the same order.
        assertEquals(all, rows(list));

        // Each record kind opens its own screen: the skill row gives FragmentSkillMain, the growth
        // row FragmentGrowthMain, and the vaccination row FragmentVaccinationMain titled with its
        // name.
        tapRow(list, "מחייך בתגובה לחיוך | חברתי-רגשי");
        assertTrue(shown(main) instanceof FragmentSkillMain);
        tapRow(list, "מדידת אורך ומשקל | 20.05.26");
        assertTrue(shown(main) instanceof FragmentGrowthMain);
        tapRow(list, "רוטה | 21.10.25");
        assertTrue(shown(main) instanceof FragmentVaccinationMain);
        assertEquals("רוטה", text(shown(main).getView(), R.id.mTxtViewVaccinationTitle));

        View plus = journal.findViewById(R.id.buttonFragmentJournalListAddMeasurement);
        // The plus button opens FragmentAddNewRecord, turns itself INVISIBLE, and the form
        // container starts on the vaccination form.
        plus.performClick();
        settle(1000);
        assertTrue(shown(main) instanceof FragmentAddNewRecord);
        assertEquals(View.INVISIBLE, plus.getVisibility());
        assertTrue(form(main) instanceof FragmentRecordAddVaccination);
    }

    @Test
    public void shareSendsTheJournalReportAsAnHtmlFile() throws Exception {
        FragmentActivity main = openMain("נועם");
        waitForFragment(main, JOURNAL).getView().findViewById(R.id.imageButtonFragmentJournalListShareJournal).performClick();
        Intent[] started = new Intent[1];
        // The intent is stored inside the condition because getNextStartedActivity consumes it; a
        // second call would not return it again.
        Host.waitFor(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null, 20000);
        assertEquals(Intent.ACTION_CHOOSER, started[0].getAction());
        Intent send = started[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/html", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a file URI whose path ends in /dairy.html, and the file is read straight
        // from disk as UTF-8.
        assertTrue(stream.getPath().endsWith("/dairy.html"));
        String html = new String(Files.readAllBytes(new File(stream.getPath()).toPath()), "UTF-8");
        assertTrue(html.contains("היומן של נועם כהן"));
        assertTrue(html.contains("צעדים ראשונים בגינה"));
        // the child's picture and both charts are filled in
        assertTrue(!html.contains("{@"));
        assertTrue(html.contains("data:image/png;base64,iVBOR"));
        // The latest dialog, shown during the share, must be closed by the time the chooser is
        // started.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void addGrowthFromTheJournalNeedsAValueAndTheJournalShowsTheNewRecord() {
        FragmentActivity main = openMain("מאיה");
        waitForFragment(main, JOURNAL).getView().findViewById(R.id.buttonFragmentJournalListAddMeasurement).performClick();
        settle(1000);
        // the picker's lower row swaps the vaccination form for the growth form
        shown(main).getView().findViewById(R.id.bottomLayout).performClick();
        settle(1000);
        // String.valueOf(form(main)) makes a failure message name the fragment that is actually
        // there.
        assertTrue(String.valueOf(form(main)), form(main) instanceof FragmentRecordAddGrowth);
        View form = form(main).getView();
        // The growth form defaults to today, in the same dd.MM.yy pattern built here.
        String today = new SimpleDateFormat("dd.MM.yy").format(new java.util.Date());
        assertEquals(today, text(form, R.id.TextViewFragmentRecordAddGrowthDate));

        // Submitting with neither weight nor height shows an alert with choose_weight_or_height;
        // its positive button dismisses it.
        form.findViewById(R.id.buttonFragmentRecordAddGrowth).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.choose_weight_or_height), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // the weight takes 10 digits and 2 decimals, typed or pasted
        EditText weight = form.findViewById(R.id.editTextFragmentRecordAddGrowthWeight);
        // Ten integer digits are accepted, and so is a single "." after them, but the whole of
        // "1.234" is refused, leaving "1234567890.".
        weight.setText("1234567890");
        weight.getText().append(".");
        weight.getText().append("1.234");
        assertEquals("1234567890.", weight.getText().toString());
        Host.type(weight, "10.25");
        form.findViewById(R.id.buttonFragmentRecordAddGrowth).performClick();
        // The new weight record appears dated today, and the journal grows from 23 to 24 rows.
        assertTrue(listShows(main, JOURNAL, "מדידת משקל | " + today));
        assertEquals(24, rows(list(main, JOURNAL)).size());
        settle(1000);
        // Once the add is done, the container goes back to FragmentHome.
        assertTrue(shown(main) instanceof FragmentHome);
    }

    @Test
    public void birthMeasurementFromTheDrawerNeedsBothValuesAndUpdatesTheDrawer() {
        FragmentActivity main = openMain("מאיה");
        // button_badge opens the navigation drawer, where updateChildDetails is visible before a
        // birth measurement is added.
        main.findViewById(R.id.button_badge).performClick();
        settle(500);
        View drawer = main.findViewById(R.id.navigation_drawer);
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.updateChildDetails).getVisibility());
        drawer.findViewById(R.id.mImgBtnDrawerChildDetailsAddMeasure).performClick();
        settle(1000);
        assertTrue(String.valueOf(form(main)), form(main) instanceof FragmentRecordAddGrowth);
        View form = form(main).getView();
        // The form's date is preset, and its date button carries no click listener, so the date
        // cannot be changed here.
        assertEquals("20.08.25", text(form, R.id.TextViewFragmentRecordAddGrowthDate));
        assertTrue(!form.findViewById(R.id.buttonFragmentRecordAddGrowthDate).hasOnClickListeners());

        Host.type(form.findViewById(R.id.editTextFragmentRecordAddGrowthWeight), "3.1");
        Dialog before = ShadowDialog.getLatestDialog();
        form.findViewById(R.id.buttonFragmentRecordAddGrowth).performClick();
        // the empty height is marked and nothing is sent
        assertEquals(main.getResources().getColor(R.color.obnetec_red),
                ((TextView) form.findViewById(R.id.buttonFragmentRecordAddGrowthHeight)).getCurrentTextColor());
        assertTrue(before == ShadowDialog.getLatestDialog());

        Host.type(form.findViewById(R.id.editTextFragmentRecordAddGrowthHeight), "49.6");
        form.findViewById(R.id.buttonFragmentRecordAddGrowth).performClick();
        assertTrue(Host.waitFor(() -> drawer.findViewById(R.id.weightAndHeightContainer).getVisibility() == View.VISIBLE, 20000));
        // The saved measurement hides updateChildDetails and shows the weight and height container
        // in its place.
        assertEquals(View.GONE, drawer.findViewById(R.id.updateChildDetails).getVisibility());
        assertEquals("3.1 " + main.getString(R.string.monitoring_kilograms), text(drawer, R.id.mTxtViewNavDrawerChildWeight));
        // A height of 49.6 shows as 49, while the weight keeps its 3.1.
        assertEquals("49 " + main.getString(R.string.monitoring_centimeter), text(drawer, R.id.mTxtViewNavDrawerChildHeight));
        // The journal gains the measurement dated with the form's preset date.
        assertTrue(listShows(main, JOURNAL, "מדידת אורך ומשקל | 20.08.25"));
    }

    @Test
    public void addGrowthFromTheGrowthListOpensTheGrowthFormAndReloadsTheList() {
        FragmentActivity main = openMain("נועם");
        // The home growth button opens FragmentGrowthList, whose plus button opens the growth
        // form.
        main.findViewById(R.id.buttonFragmentHomeGrowth).performClick();
        waitForFragment(main, "FragmentGrowthList").getView().findViewById(R.id.growthPlusButton).performClick();
        settle(1000);
        assertTrue(String.valueOf(form(main)), form(main) instanceof FragmentRecordAddGrowth);
        View form = form(main).getView();
        Host.type(form.findViewById(R.id.editTextFragmentRecordAddGrowthHeight), "106");
        form.findViewById(R.id.buttonFragmentRecordAddGrowth).performClick();
        String today = new SimpleDateFormat("dd.MM.yy").format(new java.util.Date());
        // A height alone is enough here; the growth list is polled for the row, not the journal.
        assertTrue(listShows(main, "FragmentGrowthList", "מדידת אורך | " + today));
        settle(1000);
        View growthList = main.getSupportFragmentManager().findFragmentByTag("FragmentGrowthList").getView();
        // The growth list's plus button is visible again once the form has closed.
        assertEquals(View.VISIBLE, growthList.findViewById(R.id.growthPlusButton).getVisibility());
    }

    @Test
    public void addVaccinationWithADateANoteAndACroppedPhoto() throws Exception {
        FragmentActivity main = openMain("מאיה");
        waitForFragment(main, JOURNAL).getView().findViewById(R.id.buttonFragmentJournalListAddMeasurement).performClick();
        settle(1000);
        View form = form(main).getView();
        // the seven types of the back end, after the blank row
        Spinner spinner = form.findViewById(R.id.mSpinnerVaccination);
        // 8 rows means a blank first row plus seven types, and the add button stays disabled until
        // a type is chosen.
        assertEquals(8, spinner.getAdapter().getCount());
        assertTrue(!form.findViewById(R.id.mBtnAddVaccination).isEnabled());
        // Position 7 is the last type; the 300 ms wait lets the selection callback enable the add
        // button.
        spinner.setSelection(7);
        Host.waitFor(() -> false, 300);
        assertEquals("שפעת", ((TextView) spinner.getSelectedView()).getText().toString());
        assertTrue(form.findViewById(R.id.mBtnAddVaccination).isEnabled());

        form.findViewById(R.id.vaccinationChooseDate).performClick();
        settle(500);
        ViewGroup picker = form.findViewById(R.id.recordContainer);
        // The picker goes back one month and day 15 is tapped; the expected text is built the same
        // way with Calendar, current month minus one, day 15, in dd.MM.yy.
        picker.findViewById(R.id.prevMonthButton).performClick();
        settle(200);
        tapDay(picker, "15");
        picker.findViewById(R.id.devDateSelectorUpdateButton).performClick();
        settle(1000);
        Calendar chosen = Calendar.getInstance();
        chosen.add(Calendar.MONTH, -1);
        chosen.set(Calendar.DAY_OF_MONTH, 15);
        String date = new SimpleDateFormat("dd.MM.yy").format(chosen.getTime());
        assertEquals(date, text(form, R.id.mTxtViewAddVacciantionDate));

        form.findViewById(R.id.addNoteButton).performClick();
        settle(500);
        Host.type(form.findViewById(R.id.mEditTxtControlNote), "במרפאה השכונתית");
        // Sending the note shows it in vaccinationNoteLayout on the form.
        form.findViewById(R.id.devSendNoteButton).performClick();
        settle(1000);
        assertEquals(View.VISIBLE, form.findViewById(R.id.vaccinationNoteLayout).getVisibility());
        assertEquals("במרפאה השכונתית", text(form, R.id.vaccinationNoteTextView));

        form.findViewById(R.id.growthRecordAddImage).performClick();
        // Adding a picture goes through these steps in order: grant the prompts, choose the camera
        // and write its output file, let the cropper open, press Next, then hand the cropper's
        // result back to main by hand.
        answerPermissionPrompts(main);
        takePhoto(main, 0);
        Activity crop = Host.follow(main, 5000);
        assertTrue(String.valueOf(crop), crop instanceof ActivityCroppingImage);
        // The cropper opens with its footer INVISIBLE.
        assertEquals(View.INVISIBLE, crop.findViewById(R.id.croppingImageFooter).getVisibility());
        crop.findViewById(R.id.cropImageNextButton).performClick();
        returnResult(main, crop);
        View thumbnail = form.findViewById(R.id.growthRecordChildImage);
        assertEquals(View.VISIBLE, thumbnail.getVisibility());
        assertNotNull(((ImageView) thumbnail).getDrawable());
        // the thumbnail opens the picture full screen; a tap closes it
        thumbnail.performClick();
        settle(500);
        Fragment big = shown(main);
        assertTrue(String.valueOf(big), big instanceof FragmentRecordChildImage);
        assertNotNull(((ImageView) big.getView().findViewById(R.id.recordChildZoomedImage)).getDrawable());
        big.getView().findViewById(R.id.recordChildZoomedImageContainer).performClick();
        settle(500);
        // A tap on the zoomed picture's container removes that fragment.
        assertTrue(!big.isAdded());
        // Back closes the picture and leaves the form as it was (the add below sends what it holds)
        thumbnail.performClick();
        settle(500);
        Fragment again = shown(main);
        // A full Back press, key down then key up, is dispatched to main.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle(1000);
        assertTrue(!again.isAdded());
        assertTrue(shown(main) instanceof FragmentAddNewRecord);

        // The add sends the type, date, note and picture the form still holds, and the journal
        // shows the row with the chosen date.
        form.findViewById(R.id.mBtnAddVaccination).performClick();
        assertTrue(listShows(main, JOURNAL, "שפעת | " + date));
        settle(1000);
        tapRow(list(main, JOURNAL), "שפעת | " + date);
        View screen = shown(main).getView();
        assertEquals("במרפאה השכונתית", text(screen, R.id.mTxtViewVaccinationNote));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.mImgViewVaccinationChildPic).getVisibility());
        // Each session record with this title must name a picture file under renleTix/ChildWorld
        // on external storage.
        for (ClsRecord r : SessionDataManager.getChangeSelectedFamilyMember().getMemberResults().getAllMemberResult()) {
            if ("שפעת".equals(r.getRecordTitle())) {
                // the back end keeps the name of the picture saved on this device
                assertTrue(new File(Environment.getExternalStorageDirectory(), "renleTix/ChildWorld/" + r.getRecordImage()).isFile());
            }
        }
    }

    // ------------------------------------------------------------------ helpers

    /** Logs in and opens the home screen of the child with this first name, its journal loaded. */
    static FragmentActivity openMain(String childName) {
        // Takes the same launch path as MessagesJobsTest.openMain, but splash is followed straight
        // into login without keeping it.
        Host.prepareDevice(ActivitySplash.class);
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity login = Host.follow(Host.launch(launcher), 15000);
        Activity welcome = Host.login((ActivityLogin) login, Host.USER_ID, Host.PASSWORD);
        // Screens the welcome step started more than once are drained before the main screen is
        // followed.
        drainStarted(welcome);
        List<View> names = new ArrayList<>();
        // Every nameTextView under the welcome list is collected, and the select button next to
        // the matching name, in the same parent, is tapped.
        collect(welcome.findViewById(R.id.lolinActivityWelcomeScrollContainer), R.id.nameTextView, names);
        for (View name : names) {
            if (childName.contentEquals(((TextView) name).getText())) {
                ((View) name.getParent()).findViewById(R.id.childSelectButton).performClick();
            }
        }
        FragmentActivity main = (FragmentActivity) Host.follow(welcome, 15000);
        drainStarted(main);
        assertTrue(String.valueOf(main), main instanceof ActivityChildWorldMain);
        waitForFragment(main, JOURNAL);
        // the journal may be asked for more than once on the way in: let every answer land
        Host.settled(20000);
        // The journal is looked up again, since a late answer may have replaced the fragment.
        waitForFragment(main, JOURNAL);
        return main;
    }

    /** Drops screens started twice over by one event (the system would show the last one). */
    static void drainStarted(Activity activity) {
        // A 300 ms pause lets pending starts be recorded. getNextStartedActivity is then called
        // until it returns null, and each intent it returns is thrown away.
        Host.waitFor(() -> false, 300);
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // dropped
        }
    }

    static Fragment waitForFragment(FragmentActivity activity, String tag) {
        // Polls up to 20 s for a fragment with the tag that is resumed and has a view. The final
        // lookup runs even after a timeout, so it may return null or a fragment not yet resumed.
        Host.waitFor(() -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
            return f != null && f.isResumed() && f.getView() != null;
        }, 20000);
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Lets animations and delayed steps of the main thread run. */
    static void settle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The screen on top of the home screen's container. */
    static Fragment shown(FragmentActivity main) {
        // A 200 ms pause comes first, so a pending fragment transaction can commit before the
        // lookup.
        Host.waitFor(() -> false, 200);
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The form inside the new-record screen. */
    static Fragment form(FragmentActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.recordFragmentContainer);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static ExpandableListView list(FragmentActivity main, String tag) {
        Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
        // Returns null when the fragment or its view is missing, as between reloads; listShows
        // treats that as "not yet".
        return f == null || f.getView() == null ? null : f.getView().findViewById(R.id.listView);
    }

    /** Waits until the list fragment of this tag (it is replaced on every reload) shows the row. */
    static boolean listShows(FragmentActivity main, String tag, String row) {
        return Host.waitFor(() -> {
            // Each try idles the looper 100 ms so a pending replacement can land, and then looks
            // the list up afresh, since the old fragment's view may be gone.
            settle(100);
            return list(main, tag) != null && rows(list(main, tag)).contains(row);
        }, 20000);
    }

    /** The records a journal-style list shows, group by group, as "title | date". */
    static List<String> rows(ExpandableListView list) {
        // Child views are built from the adapter with no convertView, so collapsed or off-screen
        // groups count too. Group headers are skipped, and each row reads as title, " | ", date.
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> out = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                View row = adapter.getChildView(g, c, false, null, list);
                out.add(text(row, R.id.textViewItemJournalRecordTitle) + " | " + text(row, R.id.textViewItemJournalRecordDate));
            }
        }
        return out;
    }

    /** Taps the row that reads "title | date". */
    static void tapRow(ExpandableListView list, String row) {
        // Walks the rows the same way rows does. The first match is clicked at its flat position
        // with the adapter's child id, followed by a 300 ms pause; no match raises AssertionError.
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                View view = adapter.getChildView(g, c, false, null, list);
                if (row.equals(text(view, R.id.textViewItemJournalRecordTitle) + " | " + text(view, R.id.textViewItemJournalRecordDate))) {
                    int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                    list.performItemClick(view, flat, adapter.getChildId(g, c));
                    Host.waitFor(() -> false, 300);
                    return;
                }
            }
        }
        throw new AssertionError("no row " + row);
    }

    /** Taps a day of the date picker's month strip. */
    static void tapDay(View picker, String day) {
        List<View> days = new ArrayList<>();
        // Every dayOfTheWeek view under the picker is collected. From the first one reading day,
        // parents are climbed until one has a click listener, and that view is tapped.
        collect(picker, R.id.dayOfTheWeek, days);
        for (View d : days) {
            if (day.contentEquals(((TextView) d).getText())) {
                View item = d;
                while (!item.hasOnClickListeners()) {
                    item = (View) item.getParent();
                }
                item.performClick();
                settle(200);
                return;
            }
        }
        throw new AssertionError("no day " + day);
    }

    /**
     * Depth-first: adds every view with the id, the root included, in tree order.
     */
    static void collect(View view, int id, List<View> out) {
        if (view.getId() == id) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, out);
            }
        }
    }

    /** The system's part of a permission prompt: the user grants each permission asked for. */
    static void answerPermissionPrompts(Activity activity) {
        Set<Object> answered = new HashSet<>();
        // Up to five rounds. Each round waits 100 ms and then reads the last request; a null
        // request, or the same object already answered, ends the loop.
        for (int i = 0; i < 5; i++) {
            Host.waitFor(() -> false, 100);
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request == null || !answered.add(request)) {
                return;
            }
            // The permissions are granted in the shadow application, and the result array is all
            // zeros, which equals PackageManager.PERMISSION_GRANTED for each entry.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[request.requestedPermissions.length]);
        }
    }

    /** The next screen the app asked for, past the permission prompts the system showed. */
    static Intent nextScreen(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Started intents with the REQUEST_PERMISSIONS action are the system's prompts and are
        // skipped; the result is null when nothing else remains.
        while (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    /**
     * The user picks the camera (item 0) or the gallery (item 1) in the app's dialog; that app
     * answers with a small picture (no face in it).
     */
    static void takePhoto(FragmentActivity main, int item) throws Exception {
        // Item 0 must start an image capture, and the picture is written to that intent's
        // EXTRA_OUTPUT path. Item 1 must start ACTION_PICK, and the picture is written to
        // DCIM/garden.jpg under external storage.
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(chooser.isShowing());
        shadowOf(chooser).clickOnItem(item);
        Host.waitFor(() -> false, 200);
        Intent asked = nextScreen(main);
        File picture;
        if (item == 0) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.getAction());
            picture = new File(((Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        } else {
            assertEquals(Intent.ACTION_PICK, asked.getAction());
            picture = new File(Environment.getExternalStorageDirectory(), "DCIM/garden.jpg");
        }
        picture.getParentFile().mkdirs();
        // A 640 by 480 RGB picture: a solid fill with an oval drawn inside, saved as JPEG.
        BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x3366cc));
        g.fillRect(0, 0, 640, 480);
        g.setColor(new Color(0xffcc00));
        g.fillOval(160, 120, 320, 240);
        g.dispose();
        ImageIO.write(image, "jpg", picture);
        // The camera answers with no data intent because the file already sits at the agreed path;
        // the gallery answers with the file's URI as data.
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, item == 0 ? null : new Intent().setData(Uri.fromFile(picture)));
        Host.waitFor(() -> false, 200);
    }

    /** The system hands the finished screen's result to the screen that started it. */
    static void returnResult(FragmentActivity main, Activity finished) {
        // Waits up to 20 s for the finished screen to finish, then Host.backWithResult delivers
        // its result to main, with 300 ms pauses on either side.
        assertTrue(Host.waitFor(finished::isFinishing, 20000));
        Host.waitFor(() -> false, 300);
        Host.backWithResult(finished, main);
        Host.waitFor(() -> false, 300);
    }
}
