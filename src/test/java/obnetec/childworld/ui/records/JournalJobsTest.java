package obnetec.childworld.ui.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import obnetec.childworld.ActivityChildWorldMain;
import obnetec.childworld.R;
import obnetec.childworld.api.classes.Records.ClsRecord;
import obnetec.childworld.host.Host;
import obnetec.childworld.session.SessionDataManager;
import obnetec.childworld.ui.login.ActivityLogin;

/**
 * The journal tab of the home panel, sharing the journal, and the add-record forms, run from the
 * home screen against the back-end stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class JournalJobsTest {

    @Test
    public void journalListsTheChildsRecordsFiltersThemAndOpensThem() {
        FragmentActivity main = openMain("מאיה");
        View journal = waitForFragment(main, "FragmentJournalList").getView();
        ExpandableListView list = journal.findViewById(R.id.listView);
        List<String> all = rows(list);
        assertEquals(23, all.size());
        assertTrue(all.contains("מחייך בתגובה לחיוך | חברתי-רגשי"));
        assertTrue(all.contains("MMRV (חצבת, חזרת, אדמת, אבעבועות רוח) | 25.08.26"));

        View filter = journal.findViewById(R.id.listFilter);
        int[] buttons = {R.id.doneButton, R.id.notDoneButton, R.id.addedButton, R.id.notesButton};
        int[] counts = {17, 6, 1, 1};
        for (int i = 0; i < buttons.length; i++) {
            journal.findViewById(R.id.imageButtonFragmentJournalListOpenFilter).performClick();
            assertEquals(View.VISIBLE, filter.getVisibility());
            journal.findViewById(buttons[i]).performClick();
            assertTrue(filter.getVisibility() != View.VISIBLE);
            assertEquals(counts[i], rows(list).size());
        }
        assertEquals("[מחייך בתגובה לחיוך | חברתי-רגשי]", rows(list).toString());
        journal.findViewById(R.id.imageButtonFragmentJournalListOpenFilter).performClick();
        journal.findViewById(R.id.notesButton).performClick();
        assertEquals(all, rows(list));

        tapRow(list, "מחייך בתגובה לחיוך | חברתי-רגשי");
        assertTrue(shown(main) instanceof obnetec.childworld.ui.skill.FragmentSkillMain);
        tapRow(list, "מדידת אורך ומשקל | 20.05.26");
        assertTrue(shown(main) instanceof obnetec.childworld.ui.growth.FragmentGrowthMain);
        tapRow(list, "רוטה | 21.10.25");
        assertTrue(shown(main) instanceof obnetec.childworld.ui.vaccination.FragmentVaccinationMain);
        assertEquals("רוטה", ((TextView) shown(main).getView().findViewById(R.id.mTxtViewVaccinationTitle)).getText().toString());

        View plus = journal.findViewById(R.id.buttonFragmentJournalListAddMeasurement);
        plus.performClick();
        settle(1000);
        assertTrue(shown(main) instanceof obnetec.childworld.ui.NewChildRecords.FragmentAddNewRecord);
        assertEquals(View.INVISIBLE, plus.getVisibility());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.recordFragmentContainer)
                instanceof obnetec.childworld.ui.NewChildRecords.FragmentRecordAddVaccination);
    }

    @Test
    public void shareSendsTheJournalReportAsAnHtmlFile() throws Exception {
        FragmentActivity main = openMain("נועם");
        View journal = waitForFragment(main, "FragmentJournalList").getView();
        journal.findViewById(R.id.imageButtonFragmentJournalListShareJournal).performClick();
        Intent[] started = new Intent[1];
        Host.waitFor(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null, 20000);
        assertEquals(Intent.ACTION_CHOOSER, started[0].getAction());
        Intent send = started[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/html", send.getType());
        android.net.Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(stream.getPath().endsWith("/dairy.html"));
        String html = new String(java.nio.file.Files.readAllBytes(new java.io.File(stream.getPath()).toPath()), "UTF-8");
        assertTrue(html.contains("היומן של נועם כהן"));
        assertTrue(html.contains("צעדים ראשונים בגינה"));
        assertTrue(html.contains("חיסון שפעת במרפאה"));
        assertTrue(!html.contains("{@"));
        assertTrue(html.contains("data:image/png;base64,iVBOR"));
        assertTrue(!org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void addGrowthFromTheJournalNeedsAValueAndTheJournalShowsTheNewRecord() {
        FragmentActivity main = openMain("מאיה");
        View journal = waitForFragment(main, "FragmentJournalList").getView();
        View plus = journal.findViewById(R.id.buttonFragmentJournalListAddMeasurement);
        plus.performClick();
        settle(1000);
        // the picker's lower row swaps the vaccination form for the growth form
        View form = shown(main).getView();
        form.findViewById(R.id.bottomLayout).performClick();
        settle(1000);
        Fragment growth = main.getSupportFragmentManager().findFragmentById(R.id.recordFragmentContainer);
        assertTrue(String.valueOf(growth), growth instanceof obnetec.childworld.ui.newChildRecords.FragmentRecordAddGrowth);
        String today = new java.text.SimpleDateFormat("dd.MM.yy").format(new java.util.Date());
        assertEquals(today, text(growth.getView(), R.id.TextViewFragmentRecordAddGrowthDate));

        growth.getView().findViewById(R.id.buttonFragmentRecordAddGrowth).performClick();
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.choose_weight_or_height), shadowOf(dialog).getMessage().toString());
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();

        Host.type(growth.getView().findViewById(R.id.editTextFragmentRecordAddGrowthWeight), "10.25");
        growth.getView().findViewById(R.id.buttonFragmentRecordAddGrowth).performClick();
        ExpandableListView[] list = new ExpandableListView[1];
        assertTrue(Host.waitFor(() -> {
            settle(100);
            Fragment f = main.getSupportFragmentManager().findFragmentByTag("FragmentJournalList");
            if (f == null || f.getView() == null) {
                return false;
            }
            list[0] = f.getView().findViewById(R.id.listView);
            return rows(list[0]).contains("מדידת משקל | " + today);
        }, 20000));
        assertEquals(24, rows(list[0]).size());
        settle(1000);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof obnetec.childworld.ui.home.FragmentHome);
    }

    @Test
    public void birthMeasurementFromTheDrawerNeedsBothValuesAndUpdatesTheDrawer() {
        FragmentActivity main = openMain("מאיה");
        main.findViewById(R.id.button_badge).performClick();
        settle(500);
        View drawer = main.findViewById(R.id.navigation_drawer);
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.updateChildDetails).getVisibility());
        drawer.findViewById(R.id.mImgBtnDrawerChildDetailsAddMeasure).performClick();
        settle(1000);
        Fragment growth = main.getSupportFragmentManager().findFragmentById(R.id.recordFragmentContainer);
        assertTrue(String.valueOf(growth), growth instanceof obnetec.childworld.ui.newChildRecords.FragmentRecordAddGrowth);
        View form = growth.getView();
        assertEquals("20.08.25", text(form, R.id.TextViewFragmentRecordAddGrowthDate));
        assertTrue(!form.findViewById(R.id.buttonFragmentRecordAddGrowthDate).hasOnClickListeners());

        Host.type(form.findViewById(R.id.editTextFragmentRecordAddGrowthWeight), "3.1");
        android.app.Dialog before = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        form.findViewById(R.id.buttonFragmentRecordAddGrowth).performClick();
        // the empty height is marked and nothing is sent
        assertEquals(main.getResources().getColor(R.color.obnetec_red),
                ((TextView) form.findViewById(R.id.buttonFragmentRecordAddGrowthHeight)).getCurrentTextColor());
        assertTrue(before == org.robolectric.shadows.ShadowDialog.getLatestDialog());

        Host.type(form.findViewById(R.id.editTextFragmentRecordAddGrowthHeight), "49.6");
        form.findViewById(R.id.buttonFragmentRecordAddGrowth).performClick();
        assertTrue(Host.waitFor(() -> drawer.findViewById(R.id.weightAndHeightContainer).getVisibility() == View.VISIBLE, 20000));
        assertEquals(View.GONE, drawer.findViewById(R.id.updateChildDetails).getVisibility());
        assertEquals("3.1 " + main.getString(R.string.monitoring_kilograms), text(drawer, R.id.mTxtViewNavDrawerChildWeight));
        assertEquals("49 " + main.getString(R.string.monitoring_centimeter), text(drawer, R.id.mTxtViewNavDrawerChildHeight));
        ExpandableListView[] list = new ExpandableListView[1];
        assertTrue(Host.waitFor(() -> {
            Fragment f = main.getSupportFragmentManager().findFragmentByTag("FragmentJournalList");
            return f != null && f.getView() != null && rows(list[0] = f.getView().findViewById(R.id.listView)).contains("מדידת אורך ומשקל | 20.08.25");
        }, 20000));
    }

    @Test
    public void addGrowthFromTheGrowthListOpensTheGrowthFormAndReloadsTheList() {
        FragmentActivity main = openMain("נועם");
        main.findViewById(R.id.buttonFragmentHomeGrowth).performClick();
        View list = waitForFragment(main, "FragmentGrowthList").getView();
        View plus = list.findViewById(R.id.growthPlusButton);
        plus.performClick();
        settle(1000);
        Fragment growth = main.getSupportFragmentManager().findFragmentById(R.id.recordFragmentContainer);
        assertTrue(String.valueOf(growth), growth instanceof obnetec.childworld.ui.newChildRecords.FragmentRecordAddGrowth);
        Host.type(growth.getView().findViewById(R.id.editTextFragmentRecordAddGrowthHeight), "106");
        growth.getView().findViewById(R.id.buttonFragmentRecordAddGrowth).performClick();
        String today = new java.text.SimpleDateFormat("dd.MM.yy").format(new java.util.Date());
        assertTrue(Host.waitFor(() -> {
            settle(100);
            Fragment f = main.getSupportFragmentManager().findFragmentByTag("FragmentGrowthList");
            return f != null && f.getView() != null && rows(f.getView().findViewById(R.id.listView)).contains("מדידת אורך | " + today);
        }, 20000));
        settle(1000);
        View shownList = main.getSupportFragmentManager().findFragmentByTag("FragmentGrowthList").getView();
        assertEquals(View.VISIBLE, shownList.findViewById(R.id.growthPlusButton).getVisibility());
    }

    @Test
    public void addVaccinationWithADateANoteAndACroppedPhoto() throws Exception {
        FragmentActivity main = openMain("מאיה");
        View journal = waitForFragment(main, "FragmentJournalList").getView();
        journal.findViewById(R.id.buttonFragmentJournalListAddMeasurement).performClick();
        settle(1000);
        Fragment vaccination = main.getSupportFragmentManager().findFragmentById(R.id.recordFragmentContainer);
        View form = vaccination.getView();
        android.widget.Spinner spinner = form.findViewById(R.id.mSpinnerVaccination);
        assertEquals(8, spinner.getAdapter().getCount());
        assertTrue(!form.findViewById(R.id.mBtnAddVaccination).isEnabled());
        spinner.setSelection(7);
        Host.waitFor(() -> false, 300);
        assertEquals("שפעת", ((TextView) spinner.getSelectedView()).getText().toString());
        assertTrue(form.findViewById(R.id.mBtnAddVaccination).isEnabled());

        form.findViewById(R.id.vaccinationChooseDate).performClick();
        settle(500);
        ViewGroup picker = form.findViewById(R.id.recordContainer);
        picker.findViewById(R.id.prevMonthButton).performClick();
        settle(200);
        tapDay(picker, "15");
        java.util.Calendar chosen = java.util.Calendar.getInstance();
        chosen.add(java.util.Calendar.MONTH, -1);
        chosen.set(java.util.Calendar.DAY_OF_MONTH, 15);
        String date = new java.text.SimpleDateFormat("dd.MM.yy").format(chosen.getTime());
        picker.findViewById(R.id.devDateSelectorUpdateButton).performClick();
        settle(1000);
        assertEquals(date, text(form, R.id.mTxtViewAddVacciantionDate));

        form.findViewById(R.id.addNoteButton).performClick();
        settle(500);
        Host.type(form.findViewById(R.id.mEditTxtControlNote), "במרפאה השכונתית");
        form.findViewById(R.id.devSendNoteButton).performClick();
        settle(1000);
        assertEquals(View.VISIBLE, form.findViewById(R.id.vaccinationNoteLayout).getVisibility());
        assertEquals("במרפאה השכונתית", text(form, R.id.vaccinationNoteTextView));

        form.findViewById(R.id.growthRecordAddImage).performClick();
        answerPermissionPrompts(main);
        takePhoto(main, 0);
        Activity crop = Host.follow(main, 5000);
        assertTrue(String.valueOf(crop), crop instanceof obnetec.childworld.ui.imageCropper.ActivityCroppingImage);
        assertEquals(View.INVISIBLE, crop.findViewById(R.id.croppingImageFooter).getVisibility());
        crop.findViewById(R.id.cropImageNextButton).performClick();
        returnResult(main, crop);
        View thumbnail = form.findViewById(R.id.growthRecordChildImage);
        assertEquals(View.VISIBLE, thumbnail.getVisibility());
        assertNotNull(((android.widget.ImageView) thumbnail).getDrawable());
        // the thumbnail opens the picture full screen; a tap closes it
        thumbnail.performClick();
        settle(500);
        Fragment big = shown(main);
        assertTrue(String.valueOf(big), big instanceof obnetec.childworld.ui.NewChildRecords.FragmentRecordChildImage);
        assertNotNull(((android.widget.ImageView) big.getView().findViewById(R.id.recordChildZoomedImage)).getDrawable());
        big.getView().findViewById(R.id.recordChildZoomedImageContainer).performClick();
        settle(500);
        assertTrue(!big.isAdded());

        form.findViewById(R.id.mBtnAddVaccination).performClick();
        assertTrue(Host.waitFor(() -> {
            settle(100);
            Fragment f = main.getSupportFragmentManager().findFragmentByTag("FragmentJournalList");
            return f != null && f.getView() != null && rows(f.getView().findViewById(R.id.listView)).contains("שפעת | " + date);
        }, 20000));
        ExpandableListView journalList = main.getSupportFragmentManager().findFragmentByTag("FragmentJournalList").getView().findViewById(R.id.listView);
        settle(1000);
        tapRow(journalList, "שפעת | " + date);
        View screen = shown(main).getView();
        assertEquals("במרפאה השכונתית", text(screen, R.id.mTxtViewVaccinationNote));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.mImgViewVaccinationChildPic).getVisibility());
        ClsRecord added = null;
        for (ClsRecord r : SessionDataManager.getChangeSelectedFamilyMember().getMemberResults().getAllMemberResult()) {
            if ("שפעת".equals(r.getRecordTitle())) {
                added = r;
            }
        }
        assertEquals("במרפאה השכונתית", added.getRecordNote());
        assertTrue(added.getHasImage());
        assertTrue(new java.io.File(android.os.Environment.getExternalStorageDirectory(), "renleTix/ChildWorld/" + added.getRecordImage()).isFile());
    }

    // ------------------------------------------------------------------ helpers

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps a day of the date picker's month strip. */
    static void tapDay(View picker, String day) {
        List<View> days = new ArrayList<>();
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

    private static final String PERMISSION_PROMPT = "android.content.pm.action.REQUEST_PERMISSIONS";

    /** The system's part of a permission prompt: the user grants each permission asked for. */
    static void answerPermissionPrompts(Activity activity) {
        java.util.Set<Object> answered = new java.util.HashSet<>();
        for (int i = 0; i < 5; i++) {
            Host.waitFor(() -> false, 100);
            org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request == null || !answered.add(request)) {
                return;
            }
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }
    }

    /** Writes a small JPEG (a face-less coloured picture) to the file. */
    static void writePicture(java.io.File file, int width, int height) throws java.io.IOException {
        file.getParentFile().mkdirs();
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new java.awt.Color(0x3366cc));
        g.fillRect(0, 0, width, height);
        g.setColor(new java.awt.Color(0xffcc00));
        g.fillOval(width / 4, height / 4, width / 2, height / 2);
        g.dispose();
        javax.imageio.ImageIO.write(image, "jpg", file);
    }

    /**
     * The user picks the camera (item 0) or the gallery (item 1) in the app's dialog; the camera or
     * gallery app answers with a picture.
     */
    static void takePhoto(FragmentActivity main, int item) throws Exception {
        android.app.AlertDialog chooser = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(chooser.isShowing());
        shadowOf(chooser).clickOnItem(item);
        Host.waitFor(() -> false, 200);
        Intent asked = shadowOf(main).getNextStartedActivity();
        while (PERMISSION_PROMPT.equals(asked.getAction())) {
            // the permission prompts answered before
            asked = shadowOf(main).getNextStartedActivity();
        }
        if (item == 0) {
            assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, asked.getAction());
            android.net.Uri output = asked.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
            writePicture(new java.io.File(output.getPath()), 640, 480);
            shadowOf(main).receiveResult(asked, Activity.RESULT_OK, null);
        } else {
            assertEquals(Intent.ACTION_PICK, asked.getAction());
            java.io.File picked = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "DCIM/garden.jpg");
            writePicture(picked, 640, 480);
            shadowOf(main).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picked)));
        }
        Host.waitFor(() -> false, 200);
    }

    /** The system hands the finished screen's result to the screen that started it. */
    static void returnResult(FragmentActivity main, Activity finished) {
        assertTrue(Host.waitFor(finished::isFinishing, 20000));
        Host.waitFor(() -> false, 300);
        shadowOf(main).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        Host.waitFor(() -> false, 300);
    }

    /** The screen on top of the home screen's container. */
    static Fragment shown(FragmentActivity main) {
        Host.waitFor(() -> false, 200);
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Taps the journal row that reads "title | date". */
    static void tapRow(ExpandableListView list, String row) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                View view = adapter.getChildView(g, c, false, null, list);
                String text = ((TextView) view.findViewById(R.id.textViewItemJournalRecordTitle)).getText() + " | "
                        + ((TextView) view.findViewById(R.id.textViewItemJournalRecordDate)).getText();
                if (text.equals(row)) {
                    int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                    list.performItemClick(view, flat, adapter.getChildId(g, c));
                    Host.waitFor(() -> false, 300);
                    return;
                }
            }
        }
        throw new AssertionError("no row " + row);
    }

    /** The records the journal's list shows, group by group. */
    static List<String> rows(ExpandableListView list) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> out = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                View row = adapter.getChildView(g, c, false, null, list);
                out.add(((TextView) row.findViewById(R.id.textViewItemJournalRecordTitle)).getText() + " | "
                        + ((TextView) row.findViewById(R.id.textViewItemJournalRecordDate)).getText());
            }
        }
        return out;
    }

    /** Logs in and opens the home screen of the child with this first name, its journal loaded. */
    static FragmentActivity openMain(String childName) {
        Host.prepareDevice(obnetec.childworld.ui.ActivitySplash.class);
        // the device's shared storage is mounted, as on a phone
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity login = Host.follow(Host.launch(launcher), 15000);
        Activity welcome = Host.login((ActivityLogin) login, Host.USER_ID, Host.PASSWORD);
        drainStarted(welcome);
        List<View> names = new ArrayList<>();
        collect(welcome.findViewById(R.id.lolinActivityWelcomeScrollContainer), R.id.nameTextView, names);
        for (View name : names) {
            if (childName.contentEquals(((android.widget.TextView) name).getText())) {
                ((View) name.getParent()).findViewById(R.id.childSelectButton).performClick();
            }
        }
        FragmentActivity main = (FragmentActivity) Host.follow(welcome, 15000);
        drainStarted(main);
        assertTrue(String.valueOf(main), main instanceof ActivityChildWorldMain);
        waitForFragment(main, "FragmentJournalList");
        return main;
    }

    /** Drops screens started twice over (the system would show the last one). */
    static void drainStarted(Activity activity) {
        Host.waitFor(() -> false, 300);
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // dropped
        }
    }

    static Fragment waitForFragment(FragmentActivity activity, String tag) {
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
}
