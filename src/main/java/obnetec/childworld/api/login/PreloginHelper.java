/*
 * Runs a form login against a portal on its own thread. On success it calls getCustomerInfo(un,
 * cod) on the shared AppNetRequests instance, which also holds the session cookies. The
 * constructors strip leading zeros from un, store the credentials in static fields and build a
 * URL-encoded body. run() then either skips HTTP when the host resource contains "test" or calls
 * DoLogin. DoLogin chains up to three requests through getHttpWebResponse, following each redirect
 * by hand and stopping with an error dialog when a step fails. All requests share one static
 * connection and stream set, which close() releases.
 */
package obnetec.childworld.api.login;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import obnetec.childworld.ActivityBase;
import obnetec.childworld.R;
import obnetec.childworld.net.AppNetRequests;
import obnetec.childworld.net.AppNetURLs;
import obnetec.childworld.tools.Tools;
import obnetec.childworld.tools.Utils;

/**
 * Performs the login sequence against the login portal on a background thread.
 */
public class PreloginHelper extends Thread {

    /**
     * The credentials are static, so each new PreloginHelper overwrites the values that getUn,
     * getUp and getCod return for the whole process.
     */
    private static String un = "";
    private static String up = "";
    private static String cod = "";
    Context context;
    /**
     * Built once by a constructor and sent with every request in DoLogin. It is never empty,
     * because both builders start it with tz_offset=.
     */
    private StringBuffer dataToSend = null;
    /**
     * Set only by the SSO constructor; it makes DoLogin stop after one request to the first URL.
     */
    private Boolean newSSO = false;

    private String referer = "https://m.portal.example/dana-na/auth/url_UHp5EymAXTifBCQt/welcome.cgi";
    private String mCookies = "";
    /**
     * Filled by DoLogin from a string resource chosen by the IsNewJuniper() flag. It stays null
     * until then, so getCookies needs DoLogin to have set it first.
     */
    String mFirstUrl;
    private String sid;



    /**
     * Handed to AppNetRequests.setSecurityToken at the start of every DoLogin.
     */
    private String mDanaInfo = ",DanaInfo=.aoonlrjEtwkswq,";

    /**
     * Gets un without leading zeros.
     *
     * @return the un
     */
    public static String getUn() {
        // Strips leading zeros on every call and writes the result back to the static field:
        // "00123" becomes "123".
        while (un.startsWith("0")) {
            un = un.substring(1);
        }
        return un;
    }

    /**
     * Gets up.
     *
     * @return the up
     */
    public static String getUp() {
        // Upper-cases only on read. The stored value, and the password encoded into the body, keep
        // their original case.
        return up.toUpperCase();
    }

    /**
     * Gets cod.
     *
     * @return the cod
     */
    public static String getCod() {
        return cod;
    }

    public PreloginHelper(Context context, String _cod, String _un, String _up, String _sid) {
        this.context = context;
        dataToSend = new StringBuffer();

        // Same stripping as in getUn, done before the body is built, so the username field is sent
        // without leading zeros.
        while (_un.startsWith("0")) {
            _un = _un.substring(1);
        }

        un = _un;
        up = _up;
        cod = _cod;
        sid = _sid;

        // Must run after the fields above are set, because the body reads the static cod, un and
        // up.
        AddDataForBody();
    }

    public PreloginHelper(Context context, String _cod, String _un, String _cookies, String _danaInfo, Boolean _sso) {
        this.context = context;
        // Sets the shared flag on AppNetURLs that DoLogin later reads to pick its base URLs.
        newSSO = true;
        AppNetURLs.getInstance().NewJuniper(true);

        dataToSend = new StringBuffer();

        while (_un.startsWith("0")) {
            _un = _un.substring(1);
        }

        un = _un;
        cod = _cod;
        mCookies = _cookies + ";";

        AddDataForBodySSO();
    }

    /**
     * The SSO body carries no credentials, only tz_offset and realm.
     */
    private void AddDataForBodySSO() {
        dataToSend.append("tz_offset=");

        dataToSend.append("&realm=Online-Mobile");
    }

    private void AddDataForBody() {
        dataToSend.append("tz_offset=");

        dataToSend.append("&IDCode=").append(Uri.encode(cod));
        // username joins cod and un with '-': cod "1" and un "234" give "1-234". Values are
        // URL-encoded, so a password holding '&', '=', '+' or a space reaches the server as typed.
        dataToSend.append("&username=").append(Uri.encode(cod + "-" + un));
        dataToSend.append("&password=").append(Uri.encode(up));

        dataToSend.append("&realm=Online-Mobile");
    }

    /**
     * Outcome of one exchange. result starts at 404, so a request that throws before a status is
     * read looks like HTTP_NOT_FOUND, and DoLogin treats that as an error.
     */
    private static class HttpWebResponse {
        String cookies;
        String body; // for valid responses
        String location; // for redirect
        int result = HttpURLConnection.HTTP_NOT_FOUND; // response status code
    }

    /**
     * Shared by every call of getHttpWebResponse. Each call replaces http_connect, and close()
     * releases whichever connection and streams are stored at that moment.
     */
    static InputStream http_is;
    static OutputStream http_os;
    static HttpURLConnection http_connect;

    /**
     * Closes each resource in its own try, so one failing close does not skip the rest, then nulls
     * the fields so a repeated close() does nothing.
     */
    private static void close() {
        try {
            if (http_is != null)
                http_is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (http_os != null)
                http_os.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (http_connect != null)
                http_connect.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        http_connect = null;
        http_is = null;
        http_os = null;
        Runtime.getRuntime().gc();
        System.gc();
    }

    @Override
    public void run() {

        if (context.getResources().getString(R.string.host).contains("test")) {
            // for pushing the logInCookies into appNetRequest instance (to be send with the request to get fragment's data)
            AppNetRequests.getInstance().getCustomerInfo(un, cod);
        } else {
            DoLogin();
        }
    }

    /**
     * @param url        The root url to send request to (including request parameters if exist).
     * @param cookies    Cookies to be append to request.
     * @param data       Data (Body) as POST parameters, null or empty data is sent with GET method.
     * @param referer    Referer to be append to request.
     *
     */
    private static HttpWebResponse getHttpWebResponse(String url, String cookies, StringBuffer data, String referer) {

        // Returned on every path, even after an exception. Fields that were not reached keep their
        // defaults: result 404, the others null.
        HttpWebResponse response = new HttpWebResponse();
        try {
            URL requestUrl = new URL(url);
            // open a URL connection to the Servlet not connected yet
            http_connect = (HttpURLConnection) requestUrl.openConnection();
            if (!Tools.isNullOrEmpty(data)) { //  POST
                http_connect.setRequestMethod("POST");
            } else {  //  GET
                http_connect.setRequestMethod("GET");
            }
            // With redirects off, a 302 reaches the caller together with its location header,
            // which DoLogin follows itself.
            http_connect.setInstanceFollowRedirects(false); // needed to determine login errors
            http_connect.setDoInput(true); // true if we want to read server's response
            http_connect.setDoOutput(true); // true if we want to write parameters
            http_connect.setRequestProperty("User-Agent", AppNetRequests.USER_AGENT);
            http_connect.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            http_connect.setRequestProperty("Http-version", "HTTP/1.1");
            http_connect.setRequestProperty("Cache-Control", "no-cache");
            http_connect.setRequestProperty("connection", "Keep-Alive");
            if (!Tools.isNullOrEmpty(data)) { //  POST
                // Counted in UTF-8 bytes, matching the bytes written to the stream below.
                http_connect.setRequestProperty("Content-Length", String.valueOf(data.toString().getBytes("UTF-8").length));
            }
            if (!Tools.isNullOrEmpty(referer)) {
                http_connect.setRequestProperty("Referer", referer);
            }
            http_connect.setConnectTimeout(30000);
            // Cookies passed in go to AppNetRequests first. The header then sends whatever buffer
            // that shared instance holds, not the argument itself.
            if (!Tools.isNullOrEmpty(cookies)) {
                AppNetRequests.getInstance().setOnStartOfCookies(cookies);
            }
            http_connect.setRequestProperty("cookie", AppNetRequests.getInstance().getCookies().toString());

            if (!Tools.isNullOrEmpty(data)) { //  POST
                http_os = http_connect.getOutputStream();
                http_os.write(data.toString().getBytes("UTF-8"));
                http_os.flush();
            }

            response.result = http_connect.getResponseCode();
            response.location = http_connect.getHeaderField("location");
            response.cookies = getAllCookiesFromHeader(http_connect);
            // Seeds the shared cookie buffer only while it is empty. After that, later responses'
            // cookies reach callers only through response.cookies.
            if (AppNetRequests.getInstance().getCookies().toString().isEmpty()) {
                AppNetRequests.setCookies(new StringBuffer(response.cookies));
            }

            if (response.result == HttpURLConnection.HTTP_OK) {
                byte[] buffer = new byte[512];
                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                http_is = http_connect.getInputStream();

                int bytesRead;
                while ((bytesRead = http_is.read(buffer)) != -1) {
                    // A short read writes just bytesRead bytes. A full read writes the whole
                    // 512-byte buffer, which then holds exactly bytesRead bytes.
                    if (bytesRead < 512) {
                        baos.write(buffer, 0, bytesRead);
                    } else {
                        baos.write(buffer);
                    }
                    buffer = new byte[512];
                }
                // An empty 200 response leaves body null rather than an empty string.
                if (baos.size() > 0) {
                    response.body = new String(baos.toByteArray(),"UTF-8");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * copy each cookie appearing in the response header (only the first 15 header fields are checked)
     */
    private static String getAllCookiesFromHeader(HttpURLConnection http_connect) {

        // Joins each set-cookie header value found at indexes 0 to 14, adding "; " after each one.
        // Values "a=1; Path=/" and "b=2" give "a=1; Path=/; b=2; ".
        StringBuffer cookies = new StringBuffer();
        String cookie_name = "set-cookie";
        try {
            int i = 0;
            while (i <= 14) {
                String key = http_connect.getHeaderFieldKey(i);

                // The key match ignores case. The null check skips index 0, whose key
                // HttpURLConnection reports as null for the status line.
                if (key != null && key.equalsIgnoreCase(cookie_name)) {
                    cookies.append(http_connect.getHeaderField(i));
                    cookies.append("; ");
                }
                i++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cookies.toString();
    }

    /**
     * Sends one request to mFirstUrl with mCookies and the body, and only logs the status and
     * location. getHttpWebResponse may still store the cookies in AppNetRequests.
     */
    public void getCookies() {
        HttpWebResponse response = getHttpWebResponse(mFirstUrl, mCookies, dataToSend, referer);
        Log.d("LOGIN",response.result + ", "+response.location);
    }
    /**
     * sending informatiom to url, read the response and send the next url according to the response.
     */
    public void DoLogin() {


        // The IsNewJuniper() flag chooses the first URL's resource; the SSO constructor turns that
        // flag on.
        if(AppNetURLs.getInstance().IsNewJuniper())
        mFirstUrl = context.getResources().getString(R.string.get_base_url_new_juniper);
        else
            mFirstUrl = context.getResources().getString(R.string.get_base_url);

        AppNetRequests.getInstance().setSecurityToken(mDanaInfo);

        // SSO path: one request, then getCustomerInfo without checking the response status.
        if(newSSO){
            getCookies();
            AppNetRequests.getInstance().getCustomerInfo(un, cod);
            return;
        }
        // Step 1 posts the body to the first URL; mCookies is then replaced by this response's
        // cookies.
        HttpWebResponse logInResponse = getHttpWebResponse(mFirstUrl, mCookies, dataToSend, referer);
        mCookies = logInResponse.cookies;
        // Goes on only after a 302 or when any location header came back. Otherwise it hides
        // progress, releases the connection and shows the general error on the UI thread.
        if (!(logInResponse.result == HttpURLConnection.HTTP_MOVED_TEMP || logInResponse.location != null)) {

            ((ActivityBase) context).showProgress(false);
            close();
            ((ActivityBase) context).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Utils.showDialog(context, context.getResources().getString(R.string.error_general), null);
                }
            });
            return;
        }

        String baseUrl;
        if(AppNetURLs.getInstance().IsNewJuniper())
            baseUrl = context.getResources().getString(R.string.get_base_url_new_juniper);
            else
        baseUrl = context.getResources().getString(R.string.get_base_url);

        // A location that does not contain the base URL gets it prefixed: "/auth/welcome.cgi"
        // becomes base URL + "/auth/welcome.cgi".
        if (logInResponse.location.indexOf(baseUrl) < 0) {
            logInResponse.location = baseUrl+ logInResponse.location;
        }
        // String.replace swaps every occurrence, so ".../welcome.cgi" becomes ".../login.cgi".
        logInResponse.location = logInResponse.location.replace("welcome", "login");
        // Step 2 posts the same body to that address, and mCookies again takes only this
        // response's cookies.
        HttpWebResponse response = getHttpWebResponse(logInResponse.location, mCookies, dataToSend, referer);
        mCookies = response.cookies;
        // A 404 here also covers a request that threw, since HttpWebResponse.result starts at 404.
        if (response.result == HttpURLConnection.HTTP_NOT_FOUND) {
            ((ActivityBase) context).showProgress(false);
            close();
            ((ActivityBase) context).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Utils.showDialog(context, context.getResources().getString(R.string.error_general), null);
                }
            });
            return;
        }

        // No redirect, or a location holding "p=failed" after its first character, ends with the
        // hard-coded message below rather than the general error.
        if (response.location == null || response.location.indexOf("p=failed") > 0) {
            ((ActivityBase) context).showProgress(false);
            close();
            ((ActivityBase) context).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Utils.showDialog(context, "שגיאה בהזנת פרטי משתמש", null);
                }
            });
            return;
        }

        // Same base URL prefixing as in step 1, but without the welcome-to-login rewrite.
        if (response.location.indexOf(baseUrl) < 0) {
            response.location = baseUrl + response.location;
        }

        // Step 3 sends response.cookies rather than mCookies, and its own cookies are appended to
        // mCookies instead of replacing them.
        HttpWebResponse currUrlResponse = getHttpWebResponse(response.location, response.cookies, dataToSend, referer);
        mCookies += currUrlResponse.cookies;

        // A 302 to a location containing "main.wgx" ends with getCustomerInfo and close(). Every
        // other step-3 outcome reaches the same two calls below.
        if (currUrlResponse.result == HttpURLConnection.HTTP_MOVED_TEMP && currUrlResponse.location != null && currUrlResponse.location.indexOf("main.wgx") >= 0) {

            // for pushing the logInCookies into appNetRequest instance (to be send with the request to get fragment's data)
            if (currUrlResponse.location != null) {
                AppNetRequests.getInstance().getCustomerInfo(un, cod);
            }
            close();
            return;

        }

        AppNetRequests.getInstance().getCustomerInfo(un, cod);
        close();
    }
}
