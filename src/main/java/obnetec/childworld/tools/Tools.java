package obnetec.childworld.tools;

import android.content.Context;

import obnetec.childworld.custom.UIUtils;

/**
 * Small general helpers.
 */
public class Tools {

    /**
     * dp to pixels, rounded as UIUtils.getDPInPixels rounds, so results compare equal to view sizes
     * given in dp.
     */
    public static int getDpPixels(Context context, int dp) {
        return UIUtils.getDPInPixels(context, dp);
    }

    /**
     * Takes any CharSequence, so a String or a StringBuffer.
     */
    public static boolean isNullOrEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
