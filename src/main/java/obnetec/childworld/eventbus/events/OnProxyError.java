/*
 * Holds one error string set at construction and returned by getError.
 */
package obnetec.childworld.eventbus.events;

public class OnProxyError {

    public String getError() {
        return mError;
    }

    public OnProxyError(String error) {
        mError = error;
    }

    private String mError;
}
