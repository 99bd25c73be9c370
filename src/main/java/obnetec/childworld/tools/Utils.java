package obnetec.childworld.tools;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import obnetec.childworld.R;
import obnetec.childworld.session.SessionDataManager;

/**
 * General static helpers: dialogs, keyboard, dates, bitmaps, files and the device id.
 */
public class Utils {

    private static final String TAG = "Utils";

    /**
     * Default-preferences key that records the medical disclaimer as approved.
     */
    private static final String KEY_DISCLAIMER_APPROVED = "disclaimer_approved";

    /**
     * Date format shown to the user and sent to the server as a record date. It is the format of
     * BirthDateToDisplay, which ControlDateSelector parses.
     */
    private static final String APP_DATE_FORMAT = "dd.MM.yy";

    /**
     * A null view (no focused view) is ignored.
     */
    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Built but not shown; the caller shows and dismisses it.
     */
    public static ProgressDialog createProgressDialog(Context context) {
        return SessionDataManager.getProgressDialog(context);
    }

    /**
     * Height in pixels of the system status bar, or 0 when the platform defines none.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Message with one OK button. The listener may be null; the dialog then just closes. It can
     * only be closed by its button, because callers continue their flow from there.
     */
    public static void showDialog(Context context, String message, DialogInterface.OnClickListener onOk) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(context.getResources().getString(R.string.approval), onOk)
                .show();
    }

    /**
     * Titled message with one button carrying the given text.
     */
    public static void showDialog(Context context, String title, String message, String buttonText, DialogInterface.OnClickListener onButton) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(buttonText, onButton)
                .show();
    }

    /**
     * Message with a positive and a negative button, each with the given text and listener.
     */
    public static void showPossitiveNegativeDialog(Context context, String message, String positiveText, String negativeText,
                                                   DialogInterface.OnClickListener onPositive, DialogInterface.OnClickListener onNegative) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveText, onPositive)
                .setNegativeButton(negativeText, onNegative)
                .show();
    }

    /**
     * The device id sent as UDID: Settings.Secure.ANDROID_ID.
     */
    public static String getUdid(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Text of the first element named tag, or "" when there is none, it is empty or has child
     * elements, or the body is not well-formed XML (an HTML page, for one).
     */
    public static String parseXmlByTag(String xml, String tag) {
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(xml));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG && tag.equals(parser.getName())) {
                    return parser.nextText();
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            AppLogger.getInstance().d(TAG, "parseXmlByTag " + tag + ": " + e.getMessage());
        }
        return "";
    }

    public static String getDateInAppFormat(Calendar calendar) {
        return new SimpleDateFormat(APP_DATE_FORMAT).format(calendar.getTime());
    }

    /**
     * Draws the view as it is laid out now into a new bitmap of its size.
     */
    public static Bitmap viewToBitmap(Context context, View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    public static int generateViewId() {
        return View.generateViewId();
    }

    /**
     * Shows the medical disclaimer until the user has approved it once. The approval is kept in the
     * default shared preferences.
     */
    public static void showDisclaimerIfNeeded(final Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        if (preferences.getBoolean(KEY_DISCLAIMER_APPROVED, false)) {
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage(context.getResources().getString(R.string.disclaimer_medical))
                .setCancelable(false)
                .setPositiveButton(context.getResources().getString(R.string.approval), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        preferences.edit().putBoolean(KEY_DISCLAIMER_APPROVED, true).apply();
                    }
                })
                .show();
    }

    /**
     * A copy of the bitmap drawn with the given alpha (0 transparent to 255 opaque).
     */
    public static Bitmap makeTransparent(Bitmap src, int alpha) {
        Bitmap transparentBitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(transparentBitmap);
        Paint paint = new Paint();
        paint.setAlpha(alpha);
        canvas.drawBitmap(src, 0, 0, paint);
        return transparentBitmap;
    }

    /**
     * PNG bytes of the bitmap as one line of Base64, without a "data:" prefix.
     */
    public static String encodeTobase64(Bitmap image) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Writes the text as UTF-8, replacing the file. True when it was written.
     */
    public static boolean saveToFile(String path, String content) {
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(new File(path)), "UTF-8")) {
            writer.write(content);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Offers the HTML file to the apps that can send it, such as email.
     */
    public static void sendAttachment(Context context, String filePath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/html");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
        context.startActivity(Intent.createChooser(intent, null));
    }
}
