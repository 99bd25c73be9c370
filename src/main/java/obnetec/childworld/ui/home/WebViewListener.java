/*
 * Callbacks for setting a web view's URL and revealing its parts.
 */
package obnetec.childworld.ui.home;

public interface WebViewListener {
    public void setWebViewUrl(String url);
    public void setTransparentBackgroundVisible();
    public void setCloseBtnVisible();
    public void setWebViewVisible();
}
