package obnetec.childworld.host;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): the host program that runs the app as a device would. It starts the
 * back-end stand-in, launches the manifest's launcher activity with the manifest's Application under
 * Robolectric, follows the screens it opens until one stays, prints which activity shows and saves
 * a screenshot of it to target/start-screen.png. Run by `mvn -q test-compile exec:exec`.
 */
public final class DeviceHost {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Device.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The device: Robolectric's sandbox with native graphics. */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Device {

        @Test
        public void start() throws Exception {
            Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Host.prepareDevice(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class));
            Activity shown = Host.launch(launcher);
            System.out.println("started " + shown.getClass().getName());
            for (Activity next; (next = Host.follow(shown, 10000)) != null; ) {
                shown = next;
                System.out.println("opened " + shown.getClass().getName());
            }
            System.out.println("showing " + shown.getClass().getName());
            View root = shown.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File out = new File("target/start-screen.png");
            try (FileOutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("screenshot " + out.getAbsolutePath());
        }
    }
}
