package obnetec.childworld.interfaces;

/**
 * Called by ActivityBase once the write-external-storage permission is held.
 */
public interface OnWriteExternalPremissionListener {
    void writeExternalCallBack();
}
