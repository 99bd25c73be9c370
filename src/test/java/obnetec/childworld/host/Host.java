package obnetec.childworld.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.Collections;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import obnetec.childworld.R;
import obnetec.childworld.ui.login.ActivityLogin;
import obnetec.childworld.ui.wellcome.ActivityWelcome;

/**
 * The host's part of a device, for the start command and the tests: the back-end stand-in runs,
 * the device has an ANDROID_ID and a running task list, and started activities are launched.
 */
public final class Host {

    private Host() {
    }

    /** The parent account of the back end's data, with two children. */
    public static final String USER_ID = "123456782";
    public static final String PASSWORD = "Aa123456";

    private static final java.util.List<org.robolectric.android.controller.ActivityController<?>> launched = new java.util.ArrayList<>();

    /**
     * Starts the back end with its data fresh and sets the device's parts. The app starts as in a new
     * process: the activities of an earlier run in this JVM are gone and the session's statics empty.
     */
    public static void prepareDevice(Class<? extends Activity> topActivity) {
        prepareDevice(topActivity, true);
    }

    /**
     * As prepareDevice(topActivity), or, with freshBackend false, a later start of the app on the
     * same device: the back end keeps what it holds (sessions, device registrations, passwords).
     */
    public static void prepareDevice(Class<? extends Activity> topActivity, boolean freshBackend) {
        for (org.robolectric.android.controller.ActivityController<?> controller : launched) {
            for (Runnable step : new Runnable[]{controller::pause, controller::stop, controller::destroy}) {
                try {
                    step.run();
                } catch (RuntimeException ignored) {
                    // a step the activity had already gone through
                }
            }
        }
        launched.clear();
        // the old process's requests finish, and what they handed to the main thread runs, before it ends
        settled(10000);
        for (int i = 0; i < 20; i++) {
            try {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
                break;
            } catch (RuntimeException ignored) {
                // the old process's screens are gone
            }
        }
        obnetec.childworld.net.AppNetRequests.setCookies(new StringBuffer());
        obnetec.childworld.net.AppNetRequests.setSecurityToken("");
        obnetec.childworld.net.AppNetURLs.getInstance().NewJuniper(false);
        obnetec.childworld.session.SessionDataManager.setCustomerInfo(null);
        obnetec.childworld.session.SessionDataManager.setChangeSelectedFamilyMember(null);
        obnetec.childworld.session.SessionDataManager.setNotificationClicked(false);
        obnetec.childworld.session.SessionDataManager.setPendingMessageGuid("");
        obnetec.childworld.session.SessionDataManager.clearMessage();
        obnetec.childworld.App.kidSelected = false;
        obnetec.childworld.App.loginWithFingerprint = false;
        BackendServer server = BackendServer.start();
        if (freshBackend) {
            server.reset();
        }
        Context context = RuntimeEnvironment.getApplication();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // a phone's screen is in touch mode
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // install-time permissions and the package's signature, as an installed app has them
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.INTERNET, android.Manifest.permission.USE_FINGERPRINT);
        PackageInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
        info.signatures = new Signature[]{new Signature("0102030405060708")};
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // the device's key store; its keys outlive the process, so it is replaced only when it came
        // from another sandbox's classes
        if (!(java.security.Security.getProvider(keystore.AndroidKeyStoreStandIn.NAME) instanceof keystore.AndroidKeyStoreStandIn)) {
            java.security.Security.removeProvider(keystore.AndroidKeyStoreStandIn.NAME);
            java.security.Security.addProvider(new keystore.AndroidKeyStoreStandIn());
        }
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.numActivities = 1;
        task.topActivity = new ComponentName(context, topActivity);
        task.baseActivity = task.topActivity;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    /** Runs the main looper until the app's request threads (its own threads and AsyncTasks) have finished. */
    public static boolean settled(long timeoutMs) {
        return waitFor(() -> !requestsRunning(), timeoutMs);
    }

    /** Whether one of the app's request threads (its own threads and AsyncTasks) is still at work. */
    public static boolean requestsRunning() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.isAlive() && (thread.getName().startsWith("Thread-") || thread.getName().startsWith("AsyncTask"))
                    && thread.getState() == Thread.State.RUNNABLE) {
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper until the condition holds, while the app's threads talk to the back end. */
    public static boolean waitFor(Callable<Boolean> condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return true;
                }
                Thread.sleep(20);
            }
            shadowOf(Looper.getMainLooper()).idle();
            return condition.call();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits for the activity to start another one, and launches that one as the system would. */
    public static Activity follow(final Activity from, long timeoutMs) {
        final Intent[] next = new Intent[1];
        waitFor(() -> {
            next[0] = shadowOf(from).getNextStartedActivity();
            if (next[0] != null && next[0].getComponent() == null) {
                // not an app screen (a permission prompt, another app): the system's part
                System.out.println("asked the system for " + next[0]);
                next[0] = null;
            }
            return next[0] != null;
        }, timeoutMs);
        if (next[0] == null) {
            return null;
        }
        // the new screen comes up, then the old one pauses and stops, and ends if it had finished, as
        // the system does (here in an order that leaves no moment with neither screen listening)
        Activity shown = launch(next[0]);
        for (org.robolectric.android.controller.ActivityController<?> controller : launched) {
            if (controller.get() == from) {
                controller.pause().stop();
                if (from.isFinishing()) {
                    controller.destroy();
                }
            }
        }
        return shown;
    }

    /** The controller that drives a launched screen's lifecycle, as the system does. */
    public static org.robolectric.android.controller.ActivityController<?> controllerOf(Activity activity) {
        for (org.robolectric.android.controller.ActivityController<?> controller : launched) {
            if (controller.get() == activity) {
                return controller;
            }
        }
        return null;
    }

    /** The screen on top has finished: it ends and the one below comes back, as the system does. */
    public static void back(Activity finished, Activity below) {
        back(finished, below, false);
    }

    /** As back, and the one below had started the finished one for a result: it gets that result as it comes back. */
    public static void backWithResult(Activity finished, Activity below) {
        back(finished, below, true);
    }

    private static void back(Activity finished, Activity below, boolean result) {
        for (org.robolectric.android.controller.ActivityController<?> controller : launched) {
            if (controller.get() == finished) {
                controller.pause().stop().destroy();
            }
        }
        for (org.robolectric.android.controller.ActivityController<?> controller : launched) {
            if (controller.get() == below) {
                controller.restart();
                if (result) {
                    shadowOf(below).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
                }
                controller.resume();
            }
        }
    }

    /** Types into a ControlEditTextWithHint (or any view holding an EditText) as a user would. */
    public static void type(View field, String text) {
        findEditText(field).setText(text);
    }

    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Logs in on the login screen and returns the screen that opens (ActivityWelcome), or null. */
    public static Activity login(ActivityLogin login, String id, String password) {
        type(login.findViewById(R.id.customControlEditTextWithHintActivityLoginUserId), id);
        type(login.findViewById(R.id.customControlEditTextWithHintActivityLoginUserPassword), password);
        login.findViewById(R.id.buttonActivityLoginDoLogin).performClick();
        return follow(login, 15000);
    }

    /** From a fresh device: the launcher's way to the login screen, the login, and the child's tile. */
    public static Activity openMainScreen(int childIndex) {
        prepareDevice(obnetec.childworld.ui.ActivitySplash.class);
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity login = follow(launch(launcher), 15000);
        ActivityWelcome welcome = (ActivityWelcome) login((ActivityLogin) login, USER_ID, PASSWORD);
        ViewGroup tiles = welcome.findViewById(R.id.lolinActivityWelcomeScrollContainer);
        java.util.List<View> buttons = new java.util.ArrayList<>();
        collect(tiles, R.id.childSelectButton, buttons);
        buttons.get(childIndex).performClick();
        return follow(welcome, 15000);
    }

    private static void collect(View view, int id, java.util.List<View> out) {
        if (view.getId() == id && view.getVisibility() == View.VISIBLE && ((View) view.getParent()).isShown()) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, out);
            }
        }
    }

    /** Launches the activity an intent names through its whole start (create, start, resume, visible). */
    @SuppressWarnings("unchecked")
    public static Activity launch(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            org.robolectric.android.controller.ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            launched.add(controller);
            return controller.setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }
}
