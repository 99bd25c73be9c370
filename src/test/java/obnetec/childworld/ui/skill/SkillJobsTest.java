/*
 * Drives the skill jobs of the main screen under Robolectric against BackendServer: the skill list
 * with its age groups and filter, the skill card with its done button and its photo, note and date
 * popups, and sharing by e-mail, SMS, WhatsApp and Facebook. A test logs in through
 * openMainScreen, keeps the main screen in the static field main, and reaches the list and the
 * card through openSkillList and openCard. The server's state is read by reflection over its
 * private fields (serverChild, serverSkill, field), and tests lock the server object while they
 * change its data or hold back its answers. Other helpers answer permission prompts, run crop
 * screens and hand activity results back.
 */
package obnetec.childworld.ui.skill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.test.platform.app.InstrumentationRegistry;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import obnetec.childworld.ActivityChildWorldMain;
import obnetec.childworld.R;
import obnetec.childworld.api.classes.Records.ClsJournalRslt;
import obnetec.childworld.host.DeviceMediaStore;
import obnetec.childworld.host.Host;
import obnetec.childworld.session.SessionDataManager;
import obnetec.childworld.ui.ActivitySplash;
import obnetec.childworld.ui.login.ActivityLogin;

/**
 * The skill jobs, from Home of the family's first child (Maya, born 20.08.25) against the back-end
 * stand-in: the skill list, the skill card with its saves, and sharing a skill.
 */
@RunWith(RobolectricTestRunner.class)
public class SkillJobsTest {

    /**
     * On the server, STEP is record 6 and SMILE record 2 of the child with this ID number; rows
     * and cards are found by the titles.
     */
    static final String MAYA = "345678916";
    static final String STEP = "הולך לבד", SMILE = "מחייך בתגובה לחיוך";

    /**
     * Set by openSkillList or directly by a test; listView, openCard, closeCard and crop read it,
     * so one of those must run first.
     */
    private static FragmentActivity main;

    // ------------------------------------------------------------------ the host's part

    /**
     * Host.openMainScreen, but the main screen starts once the child's journal has arrived (one of
     * the orders the app's threads may take).
     */
    static FragmentActivity openMainScreen(int child) {
        // The launcher intent of the app's own package starts the splash screen, as a tap on the
        // home screen would.
        Host.prepareDevice(ActivitySplash.class);
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = Host.launch(launcher);
        // The screen the splash starts within 15 s is cast to the login screen.
        ActivityLogin login = (ActivityLogin) Host.follow(splash, 15000);
        Activity welcome = Host.login(login, Host.USER_ID, Host.PASSWORD);
        List<View> tiles = new ArrayList<>();
        // Only tiles that are visible inside shown parents are collected, so the index counts just
        // the tiles the user sees.
        collect(welcome.findViewById(R.id.lolinActivityWelcomeScrollContainer), R.id.childSelectButton, tiles);
        tiles.get(child).performClick();
        // One-element array so the lambda can keep the intent it finds.
        Intent[] next = new Intent[1];
        // Each poll drains one started intent and keeps the main screen's; the wait ends only once
        // that intent has been seen and the journal has arrived, so the main screen is launched
        // with its journal already there.
        assertTrue(Host.waitFor(() -> {
            Intent started = shadowOf(welcome).getNextStartedActivity();
            if (started != null && started.getComponent() != null
                    && started.getComponent().getClassName().equals(ActivityChildWorldMain.class.getName())) {
                next[0] = started;
            }
            return next[0] != null && journal() != null;
        }, 15000));
        // The welcome screen is paused, as the system does when the next screen covers it.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(welcome);
        return (FragmentActivity) Host.launch(next[0]);
    }

    private static void collect(View view, int id, List<View> out) {
        // A view counts only when VISIBLE with a shown parent; getParent is cast to View, so the
        // root passed in must have a View parent.
        if (view.getId() == id && view.getVisibility() == View.VISIBLE && ((View) view.getParent()).isShown()) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, out);
            }
        }
    }

    /** Writes a small picture file, as a camera or gallery app does. */
    static void writePicture(File file) throws Exception {
        // Missing folders are made first, so the file may lie in a directory that does not exist
        // yet.
        file.getParentFile().mkdirs();
        // A 120x90 picture of one colour, compressed to JPEG at quality 90, enough to decode as an
        // image.
        Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 160, 90));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Answers the screen's permission prompts as a user who allows them. */
    static void allowPrompts(Activity activity) {
        ShadowActivity.PermissionsRequest request;
        // Keeps answering while the latest request is for a permission not yet held; once granted,
        // checkSelfPermission ends the loop, and a screen that asked for nothing ends it at once.
        while ((request = shadowOf(activity).getLastRequestedPermission()) != null
                && activity.checkSelfPermission(request.requestedPermissions[0]) != PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[request.requestedPermissions.length]);
        }
    }

    // ------------------------------------------------------------------ the back end's state

    static Object serverChild(String idNumber) {
        // Goes through the server's data, its accounts and each account's children, returning the
        // first child whose idNumber equals the argument, or null.
        for (Object account : (List<?>) field(field(BackendServer.start(), "data"), "accounts")) {
            for (Object child : (List<?>) field(account, "children")) {
                if (idNumber.equals(field(child, "idNumber"))) {
                    return child;
                }
            }
        }
        return null;
    }

    /** The stand-in's record of the child's skill, read from its memory. */
    static Object serverSkill(String idNumber, String recordId) {
        for (Object rec : (List<?>) field(serverChild(idNumber), "records")) {
            // A record must match both the id and the type Skill; if serverChild gives null, field
            // throws NullPointerException, so the child must exist.
            if (recordId.equals(field(rec, "id")) && "Skill".equals(field(rec, "type"))) {
                return rec;
            }
        }
        return null;
    }

    static Object field(Object of, String name) {
        try {
            // getDeclaredField looks only at the object's own class, not its superclasses; a
            // missing or inaccessible field becomes an AssertionError carrying the cause.
            java.lang.reflect.Field f = of.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(of);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    // ------------------------------------------------------------------ the screens

    static ClsJournalRslt journal() {
        // Null until a family member is selected; tests compare the returned object by identity to
        // tell that the journal was read again.
        return SessionDataManager.getChangeSelectedFamilyMember() == null ? null
                : SessionDataManager.getChangeSelectedFamilyMember().getMemberResults().getClsJournalRslt();
    }

    /** Home of the child; the user taps the skills tab once the journal shows. */
    static void openSkillList(int child) {
        main = openMainScreen(child);
        // Waits for Home's journal list, then taps the skills tab and waits for the skill list by
        // its tag.
        assertTrue(Host.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("FragmentJournalList") != null, 10000));
        main.findViewById(R.id.buttonFragmentHomeSkills).performClick();
        assertTrue(Host.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(FragmentSkillList.TAG) != null, 5000));
    }

    static ExpandableListView listView() {
        // Throws NullPointerException once the skill list fragment is gone.
        return main.getSupportFragmentManager().findFragmentByTag(FragmentSkillList.TAG).getView().findViewById(R.id.listView);
    }

    /** The rows of one age group, made by the list's adapter as the list makes them. */
    static List<View> rows(ExpandableListView list, int group) {
        List<View> rows = new ArrayList<>();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int c = 0; c < adapter.getChildrenCount(group); c++) {
            // A null convertView makes the adapter inflate a fresh row per child, so rows exist
            // even for groups the list has not drawn; they are not the list's on-screen views.
            rows.add(adapter.getChildView(group, c, false, null, list));
        }
        return rows;
    }

    /** The row with that title, or null. */
    static View row(ExpandableListView list, String title) {
        // Goes through the groups in order and returns the first row whose title equals the
        // argument.
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            for (View row : rows(list, g)) {
                if (text(row, R.id.textViewItemJournalRecordTitle).equals(title)) {
                    return row;
                }
            }
        }
        return null;
    }

    static int countRows(ExpandableListView list) {
        int n = 0;
        // Counts children from the adapter, so a collapsed group's rows are counted and rows the
        // filter removes are not.
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            n += list.getExpandableListAdapter().getChildrenCount(g);
        }
        return n;
    }

    static String text(View in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }

    static int resId(Drawable drawable) {
        // The resource id the drawable was created from, as Robolectric's shadow records it.
        return shadowOf(drawable).getCreatedFromResId();
    }

    /** Taps the record's row in the list and returns the card that opens over Home. */
    static FragmentSkillMain openCard(ExpandableListView list, String title) {
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            List<View> rows = rows(list, g);
            for (int c = 0; c < rows.size(); c++) {
                if (text(rows.get(c), R.id.textViewItemJournalRecordTitle).equals(title)) {
                    // The child's packed position for group g and row c becomes the list's flat
                    // index for the click; each matching row is clicked, not only the first.
                    list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
                }
            }
        }
        // The card replaces the container's fragment within 5 s.
        assertTrue(Host.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragmentSkillMain, 5000));
        return (FragmentSkillMain) main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Taps a card's button that opens a popup and returns the popup's container. */
    static ViewGroup openPopup(FragmentSkillMain card, int button) {
        // Popups are added as children of developmentContainer, so one is open once it has a
        // child.
        ViewGroup popups = card.getView().findViewById(R.id.developmentContainer);
        card.getView().findViewById(button).performClick();
        assertTrue(Host.waitFor(() -> popups.getChildCount() > 0, 3000));
        return popups;
    }

    /** Closes the card and waits for Home's list to show the journal read again from the back end. */
    static void closeCard(FragmentSkillMain card) {
        ClsJournalRslt before = journal();
        card.getView().findViewById(R.id.closeDevelopmentFragmentButton).performClick();
        // The wait needs a new journal object, Home back in the container, the skill list present
        // and its adapter showing all 6 age groups.
        assertTrue(Host.waitFor(() -> journal() != null && journal() != before
                && main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof obnetec.childworld.ui.home.FragmentHome
                && main.getSupportFragmentManager().findFragmentByTag(FragmentSkillList.TAG) != null
                && listView().getExpandableListAdapter() != null
                && listView().getExpandableListAdapter().getGroupCount() == 6, 10000));
    }

    static boolean dialogShown(String message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Looks at every dialog shown so far for an AlertDialog that still shows this message;
            // String.valueOf turns a null message into the text null.
            if (dialog instanceof AlertDialog && dialog.isShowing() && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
                return true;
            }
        }
        return false;
    }

    /** The day cell of the date strip with that day number. */
    static View day(ViewGroup popups, int day) {
        // The date strip is the first child of dateSelector, each cell showing its day number in
        // dayOfTheWeek; null comes back when no cell has that number.
        ViewGroup strip = (ViewGroup) ((ViewGroup) popups.findViewById(R.id.dateSelector)).getChildAt(0);
        for (int i = 0; i < strip.getChildCount(); i++) {
            if (text(strip.getChildAt(i), R.id.dayOfTheWeek).equals(String.valueOf(day))) {
                return strip.getChildAt(i);
            }
        }
        return null;
    }

    /** The marked day of the strip, as "day month year", or null. */
    static String markedDay(ViewGroup popups) {
        ViewGroup strip = (ViewGroup) ((ViewGroup) popups.findViewById(R.id.dateSelector)).getChildAt(0);
        for (int i = 0; i < strip.getChildCount(); i++) {
            // The marked cell is the one whose daySelector is VISIBLE; its number is joined with
            // the month and year labels, for example "20 " plus the month label plus " 2025".
            if (strip.getChildAt(i).findViewById(R.id.daySelector).getVisibility() == View.VISIBLE) {
                return text(strip.getChildAt(i), R.id.dayOfTheWeek) + " " + text(popups, R.id.monthTextView) + " " + text(popups, R.id.yearTextView);
            }
        }
        return null;
    }

    /** Runs the crop screen the card started: Next, the user allows its prompts, its result goes back. */
    static void crop() {
        ShadowActivity.IntentForResult[] crop = new ShadowActivity.IntentForResult[1];
        // Waits for the crop screen the card started for a result.
        assertTrue(Host.waitFor(() -> (crop[0] = shadowOf(main).getNextStartedActivityForResult()) != null, 3000));
        Activity cropper = Host.launch(crop[0].intent);
        cropper.findViewById(R.id.cropImageNextButton).performClick();
        // Next makes the cropper ask for permissions; allowPrompts grants them so it can finish
        // with its result.
        allowPrompts(cropper);
        assertTrue(Host.waitFor(cropper::isFinishing, 5000));
        // Hands the cropper's result to the main screen for the intent that started it.
        shadowOf(main).receiveResult(crop[0].intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    // ------------------------------------------------------------------ the skill list

    @Test
    public void skillListShowsTheAgeGroupsTheRowsAndTheFilter() {
        openSkillList(0);
        ExpandableListView list = listView();
        String[] labels = {"0 - 3 חודשים", "3 - 6 חודשים", "6 - 12 חודשים", "1 - 3 שנים", "3 - 6 שנים", "6 - 18 שנים"};
        // Six age groups, each expanded, with 1, 2, 2, 3, 1 and 0 skills, 9 rows in all.
        int[] counts = {1, 2, 2, 3, 1, 0};
        for (int g = 0; g < 6; g++) {
            assertEquals(labels[g], text(list.getExpandableListAdapter().getGroupView(g, true, null, list), R.id.lblListHeader));
            assertTrue(list.isGroupExpanded(g));
            assertEquals(counts[g], list.getExpandableListAdapter().getChildrenCount(g));
        }
        // the list opens at the child's current age group
        int current = journal().getCurrentAgeGroupingID() - 1;
        assertEquals(list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(current)), list.getFirstVisiblePosition());
        assertEquals(journal().getCurrentAgeGrouping(), text(list.getChildAt(0), R.id.lblListHeader));

        // Group 0's only row is a done skill: the done icon, the regular typeface, no note or
        // camera mark, and in its date view the same text the card shows as category.
        View done = rows(list, 0).get(0);
        assertEquals("מרים ראש בשכיבה על הבטן", text(done, R.id.textViewItemJournalRecordTitle));
        assertEquals("מוטוריקה גסה", text(done, R.id.textViewItemJournalRecordDate));
        assertEquals(R.drawable.tipat_done_yellow, resId(done.findViewById(R.id.mViewStatusIcon).getBackground()));
        assertSame(Typeface.DEFAULT, ((TextView) done.findViewById(R.id.textViewItemJournalRecordTitle)).getTypeface());
        assertEquals(View.INVISIBLE, done.findViewById(R.id.mViewRecordNote).getVisibility());
        assertEquals(View.INVISIBLE, done.findViewById(R.id.mViewRecordCamera).getVisibility());
        assertEquals(View.VISIBLE, row(list, SMILE).findViewById(R.id.mViewRecordNote).getVisibility());
        // Group 3's first row is STEP, still pending: the undone icon and a bold title.
        View pending = rows(list, 3).get(0);
        assertEquals(STEP, text(pending, R.id.textViewItemJournalRecordTitle));
        assertEquals(R.drawable.tipat_undone_yellow, resId(pending.findViewById(R.id.mViewStatusIcon).getBackground()));
        assertSame(Typeface.DEFAULT_BOLD, ((TextView) pending.findViewById(R.id.textViewItemJournalRecordTitle)).getTypeface());

        // a header tap closes its group, another opens it again
        int header = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(current));
        list.performItemClick(null, header, 0);
        assertTrue(Host.waitFor(() -> !list.isGroupExpanded(current), 3000));
        list.performItemClick(null, header, 0);
        assertTrue(Host.waitFor(() -> list.isGroupExpanded(current), 3000));

        // the filter: done, the same again for all, pending, added, notes
        View panel = main.findViewById(R.id.developmentListFilter);
        int[] buttons = {R.id.doneButton, R.id.doneButton, R.id.notDoneButton, R.id.addedButton, R.id.notesButton};
        // The first done press shows 5 rows and pressing done again shows all 9; pending shows 4
        // (5 + 4 = 9), added 0 and notes 1. The panel must open before each press and close after
        // it.
        int[] shown = {5, 9, 4, 0, 1};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(R.id.developmentOpenFilterButton).performClick();
            assertEquals(View.VISIBLE, panel.getVisibility());
            panel.findViewById(buttons[i]).performClick();
            assertEquals(View.INVISIBLE, panel.getVisibility());
            assertEquals("filter " + i, shown[i], countRows(listView()));
        }
        // After the notes filter SMILE, the row with a note, is still listed.
        assertNotNull(row(listView(), SMILE));
    }

    // ------------------------------------------------------------------ the skill card

    @Test
    public void markingASkillDoneSavesItAndTheListReloads() {
        openSkillList(0);
        FragmentSkillMain card = openCard(listView(), STEP);
        View view = card.getView();
        assertEquals("20.09.26", text(view, R.id.updateDateTextView));
        assertEquals("מוטוריקה גסה", text(view, R.id.mTxtViewSkillCategory));
        assertEquals("צעדים ראשונים", text(view, R.id.mTxtViewSkill));
        assertTrue(text(view, R.id.mTxtViewSkillLongDesc).startsWith("הפעוט הולך כמה צעדים"));
        // The note frame is hidden while STEP has no note.
        assertEquals(View.INVISIBLE, view.findViewById(R.id.mViewNoteFrame).getVisibility());
        assertEquals(R.drawable.pic0006, resId(((ImageView) view.findViewById(R.id.mImgViewSkillPic)).getDrawable()));

        // Read once: the server changes this same object, so its fields can be polled afterwards.
        Object onServer = serverSkill(MAYA, "6");
        view.findViewById(R.id.excuteButton).performClick();
        // Waits for both the server's done flag and the button's done background.
        assertTrue(Host.waitFor(() -> (Boolean) field(onServer, "done")
                && resId(view.findViewById(R.id.excuteButton).getBackground()) == R.drawable.dev_done_btn, 5000));
        // Marking done leaves the record's display date as it was.
        assertEquals("20.09.26", field(onServer, "displayDate"));

        // the user filters the list while its records are read again
        synchronized (BackendServer.start()) {
            view.findViewById(R.id.closeDevelopmentFragmentButton).performClick();
            assertTrue(Host.waitFor(() -> journal() == null, 5000));
            main.findViewById(R.id.developmentOpenFilterButton).performClick();
            main.findViewById(R.id.developmentListFilter).findViewById(R.id.doneButton).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        // After the reload the list has 6 groups again and STEP's row shows the done icon.
        assertTrue(Host.waitFor(() -> journal() != null && listView().getExpandableListAdapter().getGroupCount() == 6, 10000));
        assertEquals(R.drawable.tipat_done_yellow, resId(row(listView(), STEP).findViewById(R.id.mViewStatusIcon).getBackground()));
    }

    @Test
    public void aPhotoFromTheCameraIsCroppedSavedAndShared() throws Exception {
        openSkillList(0);
        FragmentSkillMain card = openCard(listView(), STEP);
        card.getView().findViewById(R.id.addImageButton).performClick();
        // The latest dialog offers camera or gallery; item 0 is the camera.
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("צילום תמונה", choose.getListView().getAdapter().getItem(0).toString());
        shadowOf(choose).clickOnItem(0);
        // the camera app writes its picture where the card asked
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        writePicture(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        // RESULT_OK with no data intent, so the picture has to come from the output path the card
        // chose.
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        crop();

        Object onServer = serverSkill(MAYA, "6");
        // Waits until the server's image name starts with this prefix and the card shows a
        // BitmapDrawable.
        assertTrue(Host.waitFor(() -> ((String) field(onServer, "image")).startsWith("a1b2c3d4e5f60718")
                && ((ImageView) card.getView().findViewById(R.id.mImgViewSkillPic)).getDrawable() instanceof BitmapDrawable, 5000));
        // Adding a photo also marks the skill done on the server.
        assertTrue((Boolean) field(onServer, "done"));
        String image = (String) field(onServer, "image");

        // the share popup and the e-mail carry the record's own photo
        ViewGroup share = openPopup(card, R.id.addShareButton);
        assertTrue(((ImageView) share.findViewById(R.id.mImgViewChildPic)).getDrawable() instanceof BitmapDrawable);
        share.findViewById(R.id.emailShareButton).performClick();
        // The e-mail button starts a chooser whose EXTRA_INTENT holds the e-mail; its stream is
        // the file named by the server's image field in the app's folder under external storage.
        Intent email = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "renleTix/ChildWorld/" + image)),
                email.getParcelableExtra(Intent.EXTRA_STREAM));

        // the list marks the record's photo once the card closes
        closeCard(card);
        // After close and reload, STEP's row shows the camera mark.
        assertEquals(View.VISIBLE, row(listView(), STEP).findViewById(R.id.mViewRecordCamera).getVisibility());
    }

    @Test
    public void aPhotoFromTheGalleryIsCroppedAndSaved() throws Exception {
        // DeviceMediaStore.install runs before the screens open; the test later inserts an image
        // item and writes a picture to the path in the item's first column.
        DeviceMediaStore.install();
        openSkillList(0);
        FragmentSkillMain card = openCard(listView(), SMILE);
        card.getView().findViewById(R.id.addImageButton).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult gallery = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // the gallery answers with a picture of the media store
        Uri picked = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(picked, null, null, null, null);
        cursor.moveToFirst();
        writePicture(new File(cursor.getString(0)));
        shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        crop();

        // The photo goes to record 2, and the record's note is kept.
        Object onServer = serverSkill(MAYA, "2");
        assertTrue(Host.waitFor(() -> ((String) field(onServer, "image")).startsWith("a1b2c3d4e5f60718")
                && ((ImageView) card.getView().findViewById(R.id.mImgViewSkillPic)).getDrawable() instanceof BitmapDrawable, 5000));
        assertEquals("חיוך ראשון לאבא", field(onServer, "note"));
    }

    @Test
    public void aNoteHasAtMost100CharactersAndIsSaved() {
        openSkillList(0);
        FragmentSkillMain card = openCard(listView(), SMILE);
        ViewGroup popup = openPopup(card, R.id.addNoteButton);
        TextView field = popup.findViewById(R.id.mEditTxtControlNote);
        // closing refers to the popup container so the lambdas below can check that it empties.
        ViewGroup closing = popup;
        assertEquals("חיוך ראשון לאבא", field.getText().toString());
        // 101 characters set at once: the field keeps 100 and the over-length alert shows.
        field.setText(new String(new char[101]).replace('\0', 'א'));
        assertEquals(100, field.getText().length());
        assertTrue(dialogShown("לא ניתן להקליד יותר מ 100 תווים"));

        field.setText("חיוך גדול לאבא ולאמא");
        // The save must update the server's note and the card's note text, and empty the popup
        // container.
        popup.findViewById(R.id.devSendNoteButton).performClick();
        Object onServer = serverSkill(MAYA, "2");
        assertTrue(Host.waitFor(() -> "חיוך גדול לאבא ולאמא".equals(field(onServer, "note"))
                && "חיוך גדול לאבא ולאמא".equals(text(card.getView(), R.id.mTxtViewSkillNote)) && closing.getChildCount() == 0, 5000));
        // Saving a note leaves the record's display date as it was.
        assertEquals("15.11.25", field(onServer, "displayDate"));
        assertEquals(View.VISIBLE, card.getView().findViewById(R.id.mViewNoteFrame).getVisibility());

        // hiding the keyboard closes the popup without a save
        openPopup(card, R.id.addNoteButton);
        ((TextView) popup.findViewById(R.id.mEditTxtControlNote)).setText("לא נשמר");
        // A pre-IME back key-up on the note field, as when the keyboard is hidden, closes the
        // popup; no progress shows, so no save started.
        popup.findViewById(R.id.mEditTxtControlNote).dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(Host.waitFor(() -> closing.getChildCount() == 0, 3000));
        assertFalse(card.isProgressVisible());

        // Back closes an open popup first, then the card
        openPopup(card, R.id.addNoteButton);
        // With a popup open, the first back closes only the popup and the card stays in the
        // container.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(Host.waitFor(() -> closing.getChildCount() == 0, 3000));
        assertSame(card, main.getSupportFragmentManager().findFragmentById(R.id.container));
        ClsJournalRslt before = journal();
        // The second back closes the card; the reloaded journal still has the note saved above,
        // not the unsaved text.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(Host.waitFor(() -> journal() != null && journal() != before, 5000));
        assertEquals("חיוך גדול לאבא ולאמא", journal().getRecord_List().stream()
                .filter(r -> r.getRecordTitle().equals(SMILE)).findFirst().get().getRecordNote());
    }

    @Test
    public void aDateIsPickedBetweenTheBirthDateAndToday() {
        openSkillList(0);
        FragmentSkillMain card = openCard(listView(), SMILE);
        ViewGroup popup = openPopup(card, R.id.addDateButton);
        // The strip opens with today marked in the current month.
        LocalDate today = LocalDate.now();
        assertEquals(today.getDayOfMonth() + " " + text(popup, R.id.monthTextView) + " " + today.getYear(), markedDay(popup));

        // back to the month of birth: the day before the birth is not taken, the birth day is
        int months = (today.getYear() - 2025) * 12 + today.getMonthValue() - 8;
        for (int i = 0; i < months; i++) {
            popup.findViewById(R.id.prevMonthButton).performClick();
        }
        assertEquals("אוגוסט", text(popup, R.id.monthTextView));
        assertEquals("2025", text(popup, R.id.yearTextView));
        // Day 20 is taken; day 19, one day earlier, is refused and day 20 stays marked.
        day(popup, 20).performClick();
        assertEquals("20 אוגוסט 2025", markedDay(popup));
        day(popup, 19).performClick();
        assertEquals("20 אוגוסט 2025", markedDay(popup));
        // from its 31st, the next month is September and the previous one August again
        day(popup, 31).performClick();
        popup.findViewById(R.id.nextMonthButton).performClick();
        assertEquals("ספטמבר", text(popup, R.id.monthTextView));
        popup.findViewById(R.id.prevMonthButton).performClick();
        assertEquals("אוגוסט", text(popup, R.id.monthTextView));
        day(popup, 20).performClick();

        // nor is a day after today
        for (int i = 0; i <= months; i++) {
            popup.findViewById(R.id.nextMonthButton).performClick();
        }
        day(popup, 1).performClick();

        // Update saves the marked date: the server and the card both show it, and the note is
        // kept.
        popup.findViewById(R.id.devDateSelectorUpdateButton).performClick();
        Object onServer = serverSkill(MAYA, "2");
        assertTrue(Host.waitFor(() -> "20.08.25".equals(field(onServer, "displayDate"))
                && "20.08.25".equals(text(card.getView(), R.id.updateDateTextView)), 5000));
        assertEquals("חיוך ראשון לאבא", field(onServer, "note"));
    }

    @Test
    public void aSaveTheServerRefusesShowsItsError() {
        openSkillList(0);
        FragmentSkillMain card = openCard(listView(), STEP);
        // meanwhile the record is gone from the child's journal on the server
        synchronized (BackendServer.start()) {
            ((List<?>) field(serverChild(MAYA), "records")).remove(serverSkill(MAYA, "6"));
        }
        card.getView().findViewById(R.id.excuteButton).performClick();
        assertTrue(Host.waitFor(() -> dialogShown("הרשומה לא נמצאה"), 5000));
        assertEquals("סמן כבוצע", text(card.getView(), R.id.excuteButton));
    }

    @Test
    public void theCardOpensFromTheJournalTabToo() {
        // The card opens from Home's journal list instead of the skill list; openCard only uses
        // the adapter and item clicks, so either list works.
        main = openMainScreen(0);
        assertTrue(Host.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("FragmentJournalList") != null, 10000));
        ExpandableListView journalList = main.getSupportFragmentManager().findFragmentByTag("FragmentJournalList").getView().findViewById(R.id.listView);
        FragmentSkillMain card = openCard(journalList, SMILE);
        assertEquals("חיוך חברתי", text(card.getView(), R.id.mTxtViewSkill));
        assertEquals("חיוך ראשון לאבא", text(card.getView(), R.id.mTxtViewSkillNote));
        assertEquals("15.11.25", text(card.getView(), R.id.updateDateTextView));
    }

    // ------------------------------------------------------------------ sharing a skill

    @Test
    public void aSkillIsSharedByEmailSmsWhatsAppAndFacebook() throws Exception {
        DeviceMediaStore.install();
        // The SMS share is expected to target this default package; the Facebook token is cleared
        // so the first share needs a sign-in.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.android.messaging");
        AccessToken.setCurrentAccessToken(null);
        openSkillList(0);
        FragmentSkillMain card = openCard(listView(), SMILE);
        ViewGroup share = openPopup(card, R.id.addShareButton);
        // Record 2 has no photo, so the share popup shows the stock picture resource.
        assertEquals(R.drawable.pic0002, resId(((ImageView) share.findViewById(R.id.mImgViewChildPic)).getDrawable()));

        share.findViewById(R.id.emailShareButton).performClick();
        // E-mail goes through a chooser; the wrapped intent carries the subject, the skill text
        // and a media store item whose file decodes as a bitmap.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("חברתי-רגשי", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("חיוך חברתי", email.getStringExtra(Intent.EXTRA_TEXT));
        Uri picture = email.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(BitmapFactory.decodeFile(mediaPath(picture)));

        share.findViewById(R.id.smsShareButton).performClick();
        Intent[] sms = new Intent[1];
        // The SMS intent is polled for up to 5 s, since it may be started after background work.
        assertTrue(Host.waitFor(() -> (sms[0] = shadowOf(main).getNextStartedActivity()) != null, 5000));
        assertEquals("com.android.messaging", sms[0].getPackage());
        assertEquals("חיוך חברתי", sms[0].getStringExtra(Intent.EXTRA_TEXT));
        assertNotNull(BitmapFactory.decodeFile(mediaPath(sms[0].getParcelableExtra(Intent.EXTRA_STREAM))));
        // a full device keeps no picture: the text goes alone
        DeviceMediaStore.full = true;
        share.findViewById(R.id.smsShareButton).performClick();
        assertTrue(Host.waitFor(() -> (sms[0] = shadowOf(main).getNextStartedActivity()) != null, 5000));
        assertEquals("חיוך חברתי", sms[0].getStringExtra(Intent.EXTRA_TEXT));
        DeviceMediaStore.full = false;

        // WhatsApp: a toast while it is not installed, then the share goes to it
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        share.findViewById(R.id.whatsAppShareButton).performClick();
        assertEquals("Whatsapp have not been installed.", ShadowToast.getTextOfLatestToast());
        ComponentName whatsApp = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(whatsApp);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("image/*");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(whatsApp, send);
        share.findViewById(R.id.whatsAppShareButton).performClick();
        Intent toWhatsApp = shadowOf(main).getNextStartedActivity();
        assertEquals("com.whatsapp", toWhatsApp.getPackage());
        assertEquals("חיוך חברתי", toWhatsApp.getStringExtra(Intent.EXTRA_TEXT));
        assertNotNull(toWhatsApp.getParcelableExtra(Intent.EXTRA_STREAM));

        // Facebook: the user signs in once, then the skill's picture is shared, each answering
        // through the activity result
        share.findViewById(R.id.facebookShareButton).performClick();
        // Each facebookAnswers runs the Facebook screen the app started and returns its result:
        // first the sign-in, after which the token holds user_posts, then the share, which ends in
        // the success toast.
        facebookAnswers();
        AccessToken token = AccessToken.getCurrentAccessToken();
        assertTrue(token.getPermissions().contains("user_posts"));
        SharePhotoContent shared = ShareDialog.getLastShownContent();
        Bitmap stock = BitmapFactory.decodeResource(main.getResources(), R.drawable.pic0002);
        // The shared photo has the stock picture's width.
        assertEquals(stock.getWidth(), shared.getPhotos().get(0).getBitmap().getWidth());
        facebookAnswers();
        assertEquals("Share Success", ShadowToast.getTextOfLatestToast());
        // A second share reuses the same token and shows new content.
        share.findViewById(R.id.facebookShareButton).performClick();
        facebookAnswers();
        assertSame(token, AccessToken.getCurrentAccessToken());
        assertNotSame(shared, ShareDialog.getLastShownContent());
    }

    /** The Facebook screen that the app started answers, and its result comes back to the main screen. */
    private static void facebookAnswers() {
        // Waits up to 5 s for the screen main starts; it must be FacebookActivity, and
        // backWithResult returns its result to main.
        Activity facebook = Host.follow(main, 5000);
        assertTrue(String.valueOf(facebook), facebook instanceof FacebookActivity);
        Host.backWithResult(facebook, main);
    }

    /** The file behind a media store item. */
    static String mediaPath(Uri item) {
        // The cursor's first column holds the file path; try-with-resources closes the cursor.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(item, null, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }
}
