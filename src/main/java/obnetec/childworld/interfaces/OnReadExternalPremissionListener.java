package obnetec.childworld.interfaces;

/**
 * Called by ActivityBase once the read-external-storage permission is held.
 */
public interface OnReadExternalPremissionListener {
    void readExternalCallBack();
}
