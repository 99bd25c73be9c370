package obnetec.childworld.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import de.greenrobot.event.EventBus;
import obnetec.childworld.api.classes.Records.ClsRecord;
import obnetec.childworld.api.login.PreloginHelper;
import obnetec.childworld.eventbus.events.OnGeneralResultUpdate;
import obnetec.childworld.eventbus.events.OnGetCustomerInfoReturn;
import obnetec.childworld.eventbus.events.OnProxyError;
import obnetec.childworld.host.Catcher;
import obnetec.childworld.host.Host;
import obnetec.childworld.session.SessionDataManager;
import obnetec.childworld.ui.login.ActivityLogin;

@RunWith(RobolectricTestRunner.class)
public class GatewayAndServicesTest {


    private ActivityLogin loginScreen() {
        Host.prepareDevice(ActivityLogin.class);
        return (ActivityLogin) Host.launch(new Intent().setClassName("obnetec.childworld", ActivityLogin.class.getName()));
    }

    @Test
    public void gatewayLoginWithTheRightPasswordBringsTheCustomer() {
        ActivityLogin login = loginScreen();
        Catcher<OnGetCustomerInfoReturn> catcher = new Catcher<>(OnGetCustomerInfoReturn.class);
        EventBus.getDefault().register(catcher);
        new PreloginHelper(login, "0", Host.USER_ID, Host.PASSWORD, "").run();
        assertTrue(Host.waitFor(() -> catcher.got.get() != null, 10000));
        assertTrue(catcher.got.get().getClsCustomerInfo().getResult());
        assertEquals(2, catcher.got.get().getClsCustomerInfo().getArrLstMembers().size());
        EventBus.getDefault().unregister(catcher);
    }

    @Test
    public void gatewayLoginWithAWrongPasswordShowsTheUserDetailsError() {
        ActivityLogin login = loginScreen();
        new PreloginHelper(login, "0", Host.USER_ID, "wrong1", "").run();
        Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("שגיאה בהזנת פרטי משתמש", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void anAddedVaccinationRecordComesBackInTheJournal() {
        Host.openMainScreen(0);
        assertTrue(Host.waitFor(() -> vaccinations() != null, 10000));
        int before = vaccinations().size();
        Catcher<OnGeneralResultUpdate> added = new Catcher<>(OnGeneralResultUpdate.class);
        EventBus.getDefault().register(added);
        AppNetRequests.getInstance().AddVaccinationRecord("MMRV", "01.02.24", "note", "");
        assertTrue(Host.waitFor(() -> added.got.get() != null, 10000));
        EventBus.getDefault().unregister(added);
        AppNetRequests.getInstance().getAllRecordsResult();
        assertTrue(Host.waitFor(() -> vaccinations() != null && vaccinations().size() == before + 1, 10000));
        boolean found = false;
        for (ClsRecord record : vaccinations()) {
            found |= "note".equals(record.getRecordNote()) && "MMRV".equals(record.getVaccineGroupCode());
        }
        assertTrue(found);
    }

    /** The journal's vaccinations, or null while the app (re)loads the journal on its own threads. */
    private static List<ClsRecord> vaccinations() {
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
        AppNetRequests.getInstance().changeSelectedFamilyMember(7);
        assertTrue(Host.waitFor(() -> catcher.got.get() != null, 10000));
        assertEquals("הילד לא נמצא", catcher.got.get().getError());
        EventBus.getDefault().unregister(catcher);
    }
}
