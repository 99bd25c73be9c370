/*
 * Provides one process-wide Logger through the holder idiom: Holder is initialized on the first
 * getInstance call, which runs create once. AppChildWorld.app must be set by then.
 */
package obnetec.childworld.tools;

import android.content.Context;
import android.os.Environment;

import com.galvovik.logger.Logger;

import obnetec.childworld.AppChildWorld;

public class AppLogger {

    private static class Holder {
        private static Logger INSTANCE = create();

        private static Logger create() {

            Context context = AppChildWorld.app;
            String state = Environment.getExternalStorageState();
            String path = "";

            // Uses the app's external files directory when external storage is mounted, otherwise
            // the internal files directory. Any exception while resolving the path is swallowed,
            // and the logger is built with the path value set before the exception.
            try {
                if (Environment.MEDIA_MOUNTED.equals(state))
                    path = context.getExternalFilesDir(null).getAbsolutePath();
                else   // internal only
                    path = context.getFilesDir().getAbsolutePath();
            } catch (Exception e) {
            }

            // create logger
            Logger logger = new Logger(context.getPackageName(), path);
            logger.setLoggerLevel(Logger.VERBOSE);

            return logger;
        }
    }


    //////////////////////////////////////////////////////////////////


    public static Logger getInstance() {

        return Holder.INSTANCE;
    }


    //////////////////////////////////////////////////////////////////


    private AppLogger() {
    }
}
