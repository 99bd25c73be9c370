/*
 * Two Robolectric tests of the application object. The first parses an XML vaccination-type reply
 * with the app's own parser creator and posts the types on the default EventBus. It then checks
 * that the application keeps their descriptions in reply order. The second saves the two
 * favourites settings, clears them, saves and loads again, and expects empty strings back.
 */
package obnetec.childworld;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.stanfy.gsonxml.GsonXmlBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;

import de.greenrobot.event.EventBus;
import obnetec.childworld.api.classes.Vaccination.ClsVaccinationTypeListRslt;
import obnetec.childworld.eventbus.events.OnVaccinationTypesArrived;
import obnetec.childworld.host.Host;
import obnetec.childworld.net.AppNetRequests;
import obnetec.childworld.ui.login.ActivityLogin;

@RunWith(RobolectricTestRunner.class)
public class AppChildWorldTest {

    @Test
    public void applicationStartsAndKeepsTheVaccinationTypesThatArrive() {
        // The assertion below ties this instance to the static AppChildWorld.app, so the event
        // posted later reaches the same object the last assertion reads.
        AppChildWorld app = (AppChildWorld) RuntimeEnvironment.getApplication();
        assertSame(app, AppChildWorld.app);

        String reply = "<ClsVaccinationTypeListRslt><Result>true</Result><VaccinationType_List>"
                + "<VaccinationType><VaccineID>1</VaccineID><VaccineDescription>HBV</VaccineDescription></VaccinationType>"
                + "<VaccinationType><VaccineID>2</VaccineID><VaccineDescription>DTaP</VaccineDescription></VaccinationType>"
                + "<VaccinationType><VaccineID>3</VaccineID><VaccineDescription>MMRV</VaccineDescription></VaccinationType>"
                + "</VaccinationType_List></ClsVaccinationTypeListRslt>";
        // The reply goes through the parser creator the app's requests use, so element names map
        // to fields the same way as for a real server reply.
        ClsVaccinationTypeListRslt parsed = new GsonXmlBuilder().setXmlParserCreator(AppNetRequests.getParserCreator())
                .create().fromXml(reply, ClsVaccinationTypeListRslt.class);
        // No looper idling comes between the post and the check, so the test needs the types to be
        // stored by the time post returns.
        EventBus.getDefault().post(new OnVaccinationTypesArrived(parsed.getVaccinationType_List()));

        // The expected order is the order of the VaccinationType elements in the reply.
        assertArrayEquals(new String[]{"HBV", "DTaP", "MMRV"}, app.getArrLstVaccinationTypes().toArrayString());
    }

    @Test
    public void clearedFavoritesStayClearedOnceSavedAndLoaded() {
        // The login screen is up before any setting is written or read.
        Host.prepareDevice(ActivityLogin.class);
        Host.launch(new Intent().setClassName("obnetec.childworld", ActivityLogin.class.getName()));
        App.userFavorites = "3,7";
        App.userFavorites2 = "5";
        App.SaveUserSettings();
        App.SaveUserSettings2();
        // One value is cleared to an empty string and the other to null; after saving and loading,
        // both must come back as "".
        App.userFavorites = "";
        App.userFavorites2 = null;
        App.SaveUserSettings();
        App.SaveUserSettings2();
        App.loadUserSettings();
        App.loadUserSettings2();
        assertEquals("", App.userFavorites);
        assertEquals("", App.userFavorites2);
    }
}
