package obnetec.childworld.interfaces;

/**
 * Lets a record form ask its container fragment to close.
 */
public interface CloseFragmentListener {
    void closeFragmentCallback();
}
