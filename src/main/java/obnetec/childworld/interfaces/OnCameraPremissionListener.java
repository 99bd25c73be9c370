package obnetec.childworld.interfaces;

/**
 * Called by ActivityBase once the camera permission is held.
 */
public interface OnCameraPremissionListener {
    void openCameraCallBack();
}
