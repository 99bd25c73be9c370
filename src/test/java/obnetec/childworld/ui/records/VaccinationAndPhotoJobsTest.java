package obnetec.childworld.ui.records;

import static obnetec.childworld.ui.records.JournalJobsTest.openMain;
import static obnetec.childworld.ui.records.JournalJobsTest.rows;
import static obnetec.childworld.ui.records.JournalJobsTest.settle;
import static obnetec.childworld.ui.records.JournalJobsTest.shown;
import static obnetec.childworld.ui.records.JournalJobsTest.tapRow;
import static obnetec.childworld.ui.records.JournalJobsTest.text;
import static obnetec.childworld.ui.records.JournalJobsTest.waitForFragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import obnetec.childworld.R;
import obnetec.childworld.host.Host;
import obnetec.childworld.ui.vaccination.FragmentVaccinationMain;

/**
 * The vaccination tab of the home panel and a vaccination's screen, and the child's photo, run
 * from the home screen against the back-end stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class VaccinationAndPhotoJobsTest {

    @Test
    public void vaccinationTabListsAndFiltersVaccinationsAndShowsOne() {
        FragmentActivity main = openMain("מאיה");
        main.findViewById(R.id.buttonFragmentHomeVaccination).performClick();
        AlertDialog disclaimer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.disclaimer_medical), shadowOf(disclaimer).getMessage().toString());
        disclaimer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        View tab = waitForFragment(main, "Vaccination_Fragment").getView();
        ExpandableListView list = tab.findViewById(R.id.listView);
        List<String> all = rows(list);
        assertEquals(10, all.size());
        assertTrue(all.contains("רוטה | 21.10.25"));

        tab.findViewById(R.id.vaccinationOpenFilterButton).performClick();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.vaccinationListFilter).getVisibility());
        tab.findViewById(R.id.notDoneButton).performClick();
        assertEquals("[צהבת A | 20.02.27, צהבת A | 20.08.27]", rows(list).toString());

        tapRow(list, "צהבת A | 20.02.27");
        Fragment screen = shown(main);
        assertTrue(String.valueOf(screen), screen instanceof FragmentVaccinationMain);
        View view = screen.getView();
        assertEquals("צהבת A", text(view, R.id.mTxtViewVaccinationTitle));
        assertTrue(shadowOf((android.webkit.WebView) view.findViewById(R.id.mTxtViewVaccinationLongDesc))
                .getLastLoadDataWithBaseURL().data.contains("<b>צהבת נגיפית A</b>"));
        assertEquals(View.VISIBLE, view.findViewById(R.id.mTxtViewVaccinationSideEffectsTitle).getVisibility());
        assertEquals("כאב קל במקום ההזרקה.", text(view, R.id.mTxtViewVaccinationSideEffects));
        assertEquals(View.GONE, view.findViewById(R.id.mViewVacciantionNoteFrame).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.mImgViewVaccinationChildPic).getVisibility());
    }

    @Test
    public void vaccinationScreenReadsMoreAddsToTheCalendarAndAsksTheNurse() {
        FragmentActivity main = openMain("מאיה");
        ExpandableListView journal = waitForFragment(main, "FragmentJournalList").getView().findViewById(R.id.listView);
        // a browser is installed on the device
        android.content.pm.ResolveInfo browser = new android.content.pm.ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.Browser";
        Intent mmrvPage = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://www.example.org/vaccines/mmrv"));
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(mmrvPage, browser);

        tapRow(journal, "MMRV (חצבת, חזרת, אדמת, אבעבועות רוח) | 25.08.26");
        View done = shown(main).getView();
        done.findViewById(R.id.mBtnVaccinationReadMore).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://www.example.org/vaccines/mmrv", opened.getDataString());
        // a note is only for a vaccination the parent reported
        done.findViewById(R.id.mBtnVaccinationAddNote).performClick();
        assertDialog(main, main.getString(R.string.vaccination_can_not_add_note_no_member));
        done.findViewById(R.id.mBtnVaccinationClose).performClick();
        settle(1000);

        tapRow(journal, "צהבת A | 20.02.27");
        View pending = shown(main).getView();
        pending.findViewById(R.id.mBtnVaccinationReadMore).performClick();
        assertDialog(main, main.getString(R.string.no_extra_info_message));
        pending.findViewById(R.id.mBtnVaccinationAddNote).performClick();
        assertDialog(main, main.getString(R.string.vaccination_can_not_add_note));

        pending.findViewById(R.id.mBtnVaccinationAddToCalendar).performClick();
        Intent event = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, event.getAction());
        assertEquals("vnd.android.cursor.item/event", event.getType());
        assertEquals("צהבת A", event.getStringExtra(android.provider.CalendarContract.Events.TITLE));

        pending.findViewById(R.id.mBtnVaccinationSendQuestion).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.contact_nurse_dialog), shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(500);
        Fragment nurse = shown(main);
        assertTrue(String.valueOf(nurse), nurse instanceof obnetec.childworld.ui.contactNurse.FragmentSendQuestionToNurse);
        Host.type(nurse.getView().findViewById(R.id.editTextFragmentSendQuestionToNurseMessageText), "האם אפשר לדחות את החיסון בשבוע?");
        nurse.getView().findViewById(R.id.mBtnSendQuestionToNurse).performClick();
        assertTrue(Host.waitFor(() -> main.getString(R.string.contact_nurse_send_message_success)
                .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 20000));
        // the question's result is not this vaccination's: it stays pending
        assertEquals(2, pendingVaccinations());
    }

    @Test
    public void noteOnAVaccinationTheParentReportedIsSavedAndTheJournalReloaded() {
        FragmentActivity main = openMain("נועם");
        ExpandableListView journal = waitForFragment(main, "FragmentJournalList").getView().findViewById(R.id.listView);
        tapRow(journal, "שפעת | 10.11.24");
        FragmentVaccinationMain screen = (FragmentVaccinationMain) shown(main);
        View view = screen.getView();
        assertEquals("חיסון שפעת במרפאה", text(view, R.id.mTxtViewVaccinationNote));
        view.findViewById(R.id.mBtnVaccinationAddNote).performClick();
        settle(1000);
        assertTrue(screen.isControlOpen());
        assertEquals("חיסון שפעת במרפאה", text(view, R.id.mEditTxtControlNote));
        Host.type(view.findViewById(R.id.mEditTxtControlNote), "חיסון שפעת במרפאה, בלי חום אחריו");
        view.findViewById(R.id.devSendNoteButton).performClick();
        assertTrue(Host.waitFor(() -> {
            settle(100);
            return !screen.isControlOpen();
        }, 20000));
        assertEquals("חיסון שפעת במרפאה, בלי חום אחריו", text(view, R.id.mTxtViewVaccinationNote));

        // closing reloads the journal from the back end, which kept the note
        List<obnetec.childworld.api.classes.Records.ClsRecord> before = records();
        view.findViewById(R.id.mBtnVaccinationClose).performClick();
        assertTrue(Host.waitFor(() -> records() != before, 20000));
        boolean saved = false;
        for (obnetec.childworld.api.classes.Records.ClsRecord r : records()) {
            saved |= "חיסון שפעת במרפאה, בלי חום אחריו".equals(r.getRecordNote());
        }
        assertTrue(saved);
    }

    static List<obnetec.childworld.api.classes.Records.ClsRecord> records() {
        return obnetec.childworld.session.SessionDataManager.getChangeSelectedFamilyMember().getMemberResults().getAllMemberResult();
    }

    static int pendingVaccinations() {
        return obnetec.childworld.session.SessionDataManager.getChangeSelectedFamilyMember().getMemberResults()
                .getRecordListWithFilter(obnetec.childworld.api.classes.Records.RecordFilterEnum.Pending,
                        obnetec.childworld.api.classes.Records.RecordTypesEnum.Vaccination).size();
    }

    static void assertDialog(FragmentActivity main, String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }
}
