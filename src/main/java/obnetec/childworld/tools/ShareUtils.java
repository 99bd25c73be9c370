package obnetec.childworld.tools;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Telephony;
import android.widget.Toast;

/**
 * Shares a bitmap by email, SMS or WhatsApp. The bitmap is put in the shared gallery through
 * ImagesFileManager.getImageUri and attached by that content URI.
 */
public class ShareUtils {

    /**
     * Any exception, such as a failed gallery insert, is only printed.
     */
    public static void doShareEmail(Context context, Bitmap image, String subject, String text) {
        try {
            Intent intEmail = new Intent(Intent.ACTION_SEND);
            intEmail.putExtra(Intent.EXTRA_SUBJECT, subject);
            intEmail.putExtra(Intent.EXTRA_TEXT, text);
            intEmail.setType("image/*");
            intEmail.putExtra(Intent.EXTRA_STREAM, ImagesFileManager.getImageUri(context, image));

            context.startActivity(Intent.createChooser(intEmail, "Send Email"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restricted to the device's default SMS app.
     */
    public static void doShareSms(Context context, Bitmap image, String subject, String text) {
        try {
            Uri uri = ImagesFileManager.getImageUri(context, image);

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.setType("image/jpeg");
            shareIntent.setPackage(Telephony.Sms.getDefaultSmsPackage(context));

            context.startActivity(shareIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restricted to WhatsApp; if it is not installed, a short toast says so.
     */
    public static void doShareWhatsApp(Context context, Bitmap image, String subject, String text) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        try {
            shareIntent.putExtra(Intent.EXTRA_STREAM, ImagesFileManager.getImageUri(context, image));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        shareIntent.setType("image/jpeg");
        shareIntent.setPackage("com.whatsapp");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);

        try {
            context.startActivity(shareIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "Whatsapp have not been installed.", Toast.LENGTH_SHORT).show();
        }
    }
}
