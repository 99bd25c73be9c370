/*
 * Loads Open Sans Hebrew typefaces from assets on first use and caches each one in a static field,
 * so all views share one instance per face. assignFont picks a face from the view's tag and
 * current style and then sets it. getDPInPixels converts dp values using the screen density.
 */
package obnetec.childworld.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

public class UIUtils {

    private static Typeface font;
    private static Typeface fontExtraBold;
    private static Typeface fontBold;
    private static Typeface fontItalic;
    private static Typeface fontItalicBold;
    public static final String EXTRA_BOLD = "font_extra_bold";

    public static void assignFont(TextView textView) {
        Context context = textView.getContext();

        Typeface tvFont = getFont(context);

        // With no current typeface, the regular face is used. Otherwise the EXTRA_BOLD tag wins
        // over style. BOLD, ITALIC and BOLD_ITALIC then map to their own faces, and any other
        // style keeps the regular face.
        if (textView.getTypeface() != null) {
            int style = textView.getTypeface().getStyle();

            String tag = (String) textView.getTag();
            if (tag != null && tag.equals(EXTRA_BOLD)) {
                tvFont = getExtraBoldFont(textView.getContext());
            } else if(style == Typeface.BOLD) {
                tvFont = getBoldFont(textView.getContext());
            }  else if(style == Typeface.ITALIC) {
                tvFont = getItalicFont(context);
            }  else if(style == Typeface.BOLD_ITALIC) {
                tvFont = getItalicBoldFont(context);
            }
        }
        textView.setTypeface(tvFont);
    }

    public static Typeface getFont(Context context) {
        // Loaded only on the first call. Later calls return the cached face and ignore context.
        if (font == null) {
            font = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSansHebrew-Regular.ttf");
        }
        return font;
    }

    public static Typeface getBoldFont(Context context) {
        if (fontBold == null) {
            fontBold = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSansHebrew-Bold.ttf");
        }
        return fontBold;
    }

    private static Typeface getExtraBoldFont(Context context) {
        if (fontExtraBold == null) {
            fontExtraBold = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSansHebrew-ExtraBold.ttf");
        }
        return fontExtraBold;
    }

    private static Typeface getItalicFont(Context context) {
        if (fontItalic == null) {
            fontItalic = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSansHebrew-Italic.ttf");
        }
        return fontItalic;
    }

    private static Typeface getItalicBoldFont(Context context) {
        if (fontItalicBold == null) {
            fontItalicBold = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSansHebrew-BoldItalic.ttf");
        }
        return fontItalicBold;
    }

    /**
     * converts any dp to pixels
     * @param context
     * @param dp the DP to convert
     * @return the number of pixels matching the dp in the device's screen
     */
    public static int getDPInPixels(Context context, int dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel. For example, 3 dp at density
        // 2.625 gives 7.875 + 0.5 = 8.375, which becomes 8.
        int pixels = (int) (dp * scale + 0.5f);
        return pixels;
    }

}
