/*
 * Drives a cold start through the splash screen. The device is prepared for the splash activity,
 * and the splash is launched by a main intent that names its class. Whatever it opens next must be
 * the login screen.
 */
package obnetec.childworld;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import obnetec.childworld.host.Host;
import obnetec.childworld.ui.ActivitySplash;
import obnetec.childworld.ui.login.ActivityLogin;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashChecksTheVersionAndOpensTheLoginScreen() {
        Host.prepareDevice(ActivitySplash.class);
        Activity splash = Host.launch(new Intent(Intent.ACTION_MAIN).setClassName("obnetec.childworld", ActivitySplash.class.getName()));
        // Waits up to 15000 ms for the activity the splash starts; if none comes this is null, and
        // the assertion message prints it.
        Activity next = Host.follow(splash, 15000);
        assertTrue(String.valueOf(next), next instanceof ActivityLogin);
        assertTrue(splash.isFinishing());
    }
}
