/*
 * Gathers constants for networking, permission requests and character sets: a base URL, connect
 * and read timeouts written as 6 * 1000 and 10 * 1000, a key string, a success marker, and the
 * English and Hebrew alphabets. GRAPH_VALUES and RESPONSE_VALUE_SUCCESS are not final, so any code
 * can reassign them.
 */
package obnetec.childworld.api;

public class ApiConstants {

    public static final String BASE_URL = "http://api.duckduckgo.com";

    public static String GRAPH_VALUES = "GraphValuesResult";

    public static final int HTTP_CONNECT_TIMEOUT = 6 * 1000;
    public static final int HTTP_READ_TIMEOUT = 10 * 1000;

    public static final String DISCLAMER_DISPLAYED   = "disclamer_displayed";
    public static final String ENGLISH_AND_NUMBERS   = "abcdefghijklmnopqrstuvwxyz1234567890";
    public static final String HEBREW                = "אבגדהוזחטיכלמנסעפצקרשתךףםןץ";
    public static String RESPONSE_VALUE_SUCCESS     = "success";
    /**
     * The four permission request codes are distinct (1 to 4), so a permission result callback can
     * tell which request it answers.
     */
    public static final int PERMISSIONS_REQUEST_CAMERA          = 0x0000001;
    public static final int PERMISSIONS_WRITE_EXTERNAL_STORAGE  = 0x0000002;
    public static final int PERMISSIONS_READ_EXTERNAL_STORAGE   = 0x0000003;
    public static final int PERMISSIONS_CALL_PHONE              = 0x0000004;
}
