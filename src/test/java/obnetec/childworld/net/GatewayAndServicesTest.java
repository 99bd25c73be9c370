package obnetec.childworld.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackendServer;
import de.greenrobot.event.EventBus;
import obnetec.childworld.api.classes.Records.ClsRecord;
import obnetec.childworld.api.login.PreloginHelper;
import obnetec.childworld.eventbus.events.OnFAQDataArrived;
import obnetec.childworld.eventbus.events.OnGeneralResultUpdate;
import obnetec.childworld.eventbus.events.OnGetCustomerInfoReturn;
import obnetec.childworld.eventbus.events.OnProxyError;
import obnetec.childworld.host.Catcher;
import obnetec.childworld.host.Host;
import obnetec.childworld.session.SessionDataManager;
import obnetec.childworld.ui.login.ActivityLogin;

@RunWith(RobolectricTestRunner.class)
public class GatewayAndServicesTest {


    /**
     * Prepares the device with ActivityLogin as the running task's top activity, then launches the
     * login screen by class name without going through the splash screen; the tests hand the
     * activity to the request helpers.
     */
    private ActivityLogin loginScreen() {
        Host.prepareDevice(ActivityLogin.class);
        return (ActivityLogin) Host.launch(new Intent().setClassName("obnetec.childworld", ActivityLogin.class.getName()));
    }

    /**
     * Runs the prelogin on its own rather than through the login button, so only the gateway
     * request and the event it posts are under test.
     */
    @Test
    public void gatewayLoginWithTheRightPasswordBringsTheCustomer() {
        ActivityLogin login = loginScreen();
        // The catcher's got field stays null until an OnGetCustomerInfoReturn arrives; waitFor
        // below polls it.
        Catcher<OnGetCustomerInfoReturn> catcher = new Catcher<>(OnGetCustomerInfoReturn.class);
        EventBus.getDefault().register(catcher);
        new PreloginHelper(login, "0", Host.USER_ID, Host.PASSWORD, "").run();
        assertTrue(Host.waitFor(() -> catcher.got.get() != null, 10000));
        assertTrue(catcher.got.get().getClsCustomerInfo().getResult());
        // The back end's data gives the Host.USER_ID account two children, so the member list
        // holds exactly 2.
        assertEquals(2, catcher.got.get().getClsCustomerInfo().getArrLstMembers().size());
        EventBus.getDefault().unregister(catcher);
    }

    @Test
    public void gatewayLoginWithAWrongPasswordShowsTheUserDetailsError() {
        ActivityLogin login = loginScreen();
        new PreloginHelper(login, "0", Host.USER_ID, "wrong1", "").run();
        // The dialog's text is read from the standard android.R.id.message view and compared with
        // the exact message the app shows for wrong user details.
        Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("שגיאה בהזנת פרטי משתמש", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void anAddedVaccinationRecordComesBackInTheJournal() {
        // Tile 0 makes the first child the selected family member, whose journal vaccinations()
        // reads.
        Host.openMainScreen(0);
        assertTrue(Host.waitFor(() -> vaccinations() != null, 10000));
        // The count is taken only after the journal has loaded, so it is the baseline for the same
        // member's list: with 3 records before, the last wait ends only at 4.
        int before = vaccinations().size();
        Catcher<OnGeneralResultUpdate> added = new Catcher<>(OnGeneralResultUpdate.class);
        EventBus.getDefault().register(added);
        // The date is in the same day.month.two-digit-year form the journal shows, and the note
        // "note" is what the search below looks for.
        AppNetRequests.getInstance().AddVaccinationRecord("MMRV", "01.02.24", "note", "");
        // The journal is reloaded only after the add has answered, so the reload cannot overtake
        // the add.
        assertTrue(Host.waitFor(() -> added.got.get() != null, 10000));
        EventBus.getDefault().unregister(added);
        // While the reload replaces the member's results, vaccinations() can return null; the
        // condition below treats that as not yet.
        AppNetRequests.getInstance().getAllRecordsResult();
        assertTrue(Host.waitFor(() -> vaccinations() != null && vaccinations().size() == before + 1, 10000));
        boolean found = false;
        // Every record is checked, and |= keeps found true once any record has both the note and
        // the group code.
        for (ClsRecord record : vaccinations()) {
            found |= "note".equals(record.getRecordNote()) && "MMRV".equals(record.getVaccineGroupCode());
        }
        assertTrue(found);
    }

    /** The journal's vaccinations, or null while the app (re)loads the journal on its own threads. */
    private static List<ClsRecord> vaccinations() {
        // A null anywhere along this chain (no selected member, no results, no list yet) throws
        // NullPointerException, which is turned into null so waiting conditions read a reloading
        // journal as not ready.
        try {
            return SessionDataManager.getChangeSelectedFamilyMember().getMemberResults().getVaccinationMemberResult();
        } catch (NullPointerException cleared) {
            return null;
        }
    }

    @Test
    public void anErrorMessageReplyPostsAProxyError() {
        Host.openMainScreen(0);
        Catcher<OnProxyError> catcher = new Catcher<>(OnProxyError.class);
        EventBus.getDefault().register(catcher);
        // Asks to switch to member 7, which the back end's data for this account does not hold;
        // its error-message reply is expected to arrive as OnProxyError carrying the back end's
        // own text.
        AppNetRequests.getInstance().changeSelectedFamilyMember(7);
        assertTrue(Host.waitFor(() -> catcher.got.get() != null, 10000));
        assertEquals("הילד לא נמצא", catcher.got.get().getError());
        EventBus.getDefault().unregister(catcher);
    }

    @Test
    public void aMalformedReplyIsAFailedResultAndEndsNoThreadWithAnException() {
        Host.openMainScreen(0);
        // Letting the main screen's own requests finish first keeps the scripted replies below for
        // the test's calls.
        Host.settled(10000);
        List<Throwable> crashes = new java.util.concurrent.CopyOnWriteArrayList<>();
        // The device's handler is kept and put back in finally, so later tests in this JVM run
        // with it again.
        Thread.UncaughtExceptionHandler device = Thread.getDefaultUncaughtExceptionHandler();
        // on a device an exception that ends a thread ends the app
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            for (String call : new String[]{"WSJournal/AddVaccinationRecord", "WSJournal/GetVaccinationTypes",
                    "WSCommonQuestions/GetFAQs", "WSJournal/GetJournalReport"}) {
                // Each of the four calls gets one scripted reply that stops inside an unclosed
                // element, so parsing fails on every one of them.
                BackendServer.start().answerNext(call, "<ClsBase><Result>tr");
            }
            Catcher<OnGeneralResultUpdate> added = new Catcher<>(OnGeneralResultUpdate.class);
            EventBus.getDefault().register(added);
            AppNetRequests.getInstance().AddVaccinationRecord("MMRV", "01.02.24", "note", "");
            AppNetRequests.getInstance().getVaccinationTypes();
            AppNetRequests.getInstance().getFaqs();
            AppNetRequests.getInstance().getJournalReport(RuntimeEnvironment.getApplication());
            assertTrue(Host.waitFor(() -> added.got.get() != null, 10000));
            EventBus.getDefault().unregister(added);
            // A parse failure is expected to come back as an event with a false result, not as no
            // event.
            assertFalse(added.got.get().getResult().getResult());
            // The other three calls post nothing the test waits for, so it waits for all request
            // threads to end before reading crashes.
            Host.settled(10000);
            // Comparing with "[]" puts any caught exceptions into the failure message.
            assertEquals("[]", crashes.toString());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(device);
        }
    }

    @Test
    public void twoCookiesWithAttributesTakenIntoAnEmptyStoreKeepTheSession() {
        Host.openMainScreen(0);
        Host.settled(10000);
        // \w+ takes the session cookie's value up to the first separator, such as ';', so group()
        // is "DSID=<value>" alone.
        java.util.regex.Matcher dsid = java.util.regex.Pattern.compile("DSID=\\w+").matcher(AppNetRequests.getCookies());
        assertTrue(dsid.find());
        // the login screen empties the store; the next reply's cookies fill it
        AppNetRequests.setCookies(new StringBuffer());
        // The scripted reply carries two cookie values, each with a path attribute, the session
        // cookie second; the store starts empty, so both have to be taken from this reply.
        BackendServer.start().answerNext("WSJournal/GetVaccinationTypes", "<ClsVaccinationTypeListRslt><Result>true</Result></ClsVaccinationTypeListRslt>",
                "lang=he; path=/", dsid.group() + "; path=/");
        AppNetRequests.getInstance().getVaccinationTypes();
        assertTrue(Host.waitFor(() -> AppNetRequests.getCookies().length() > 0, 10000));
        // The FAQ request can succeed only if the cookies taken from the previous reply carry the
        // session on to the back end; its OnFAQDataArrived event is the proof.
        Catcher<OnFAQDataArrived> faqs = new Catcher<>(OnFAQDataArrived.class);
        EventBus.getDefault().register(faqs);
        AppNetRequests.getInstance().getFaqs();
        assertTrue(Host.waitFor(() -> faqs.got.get() != null, 10000));
        EventBus.getDefault().unregister(faqs);
    }
}
