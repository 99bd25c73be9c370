/*
 * WebView whose setHtml wraps a body fragment in a right-to-left page. The page's style block
 * loads the regular and bold Open Sans Hebrew faces from the app assets.
 */
package obnetec.childworld.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ObnetecWebView extends WebView {

    private final String HTML_FOR_CUSTOM_FONT = "" +
            "  <style type=\"text/css\"> \n" +
            "   @font-face { \n" +
            "   font-family: regularFont; \n" +
            "   src: url(\"file:///android_asset/fonts/OpenSansHebrew-Regular.ttf\") \n" +
            "   } \n" +
            "   @font-face { \n" +
            "   font-family: boldFont; \n" +
            "   src: url(\"file:///android_asset/fonts/OpenSansHebrew-Bold.ttf\") \n" +
            "   } \n" +
            "   body { \n" +
            "       font-family: regularFont; \n" +
            "       font-size: medium; \n" +
            "   } \n" +
            "   b { \n" +
            "       font-family: boldFont; \n" +
            "       font-size: medium; \n" +
            "   } \n" +
            "   p { \n" +
            "       font-family: regularFont; \n" +
            "       font-size: medium; \n" +
            "   } \n" +
            "  </style> \n";

    public ObnetecWebView(Context context) {
        super(context);
    }

    public ObnetecWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObnetecWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setHtml(String html) {
        // The fragment is placed unchanged between the body tags. The data is declared as UTF-8
        // text/html, and a null history URL is passed.
        this.loadDataWithBaseURL(
                "",
                "<html dir=\"rtl\"> <head>" + HTML_FOR_CUSTOM_FONT + "</head><body>" + html + "</body> </html>", "text/html", "UTF-8", null);
    }

}
