package obnetec.childworld.interfaces;

/**
 * Called by ActivityBase once the call-phone permission is held.
 */
public interface OnCallPhonePremissionListener {
    void callPhoneCallBack();
}
