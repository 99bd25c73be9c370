/*
 * Runs Google Play Services face detection on one bitmap and keeps each detected face's bounds as
 * a Rect. The constructor only stores the context and bitmap, and detectFace must run before
 * getFaceList. getFaceList returns null until a detection finds at least one face, and a failed or
 * empty detection leaves an earlier list unchanged.
 */
package obnetec.childworld.ui.imageCropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;

import java.util.ArrayList;
import java.util.List;

public class FaceDetect {

    private Context mContext;
    private Bitmap mBitmap;

    private List<Rect> mFaceList;


    /**
     * C'tor
     */
    public FaceDetect(Context context, Bitmap bitmap) {
        this.mContext = context;
        this.mBitmap = bitmap;
    }

    /**
     * Uses the Google Vision API for face detection.
     * It creates a FaceDetector and collects the bounds of every detected face.
     *
     * @return true if operational, and a face was detected, and false otherwise.
     */
    public boolean detectFace() {
        FaceDetector.Builder faceDetectorBuilder = new FaceDetector.Builder(mContext);
        FaceDetector detector = faceDetectorBuilder.setTrackingEnabled(false).setMode(FaceDetector.ACCURATE_MODE).build();

        // A detector that is not operational is still released, and false is returned without
        // touching mFaceList.
        if (!detector.isOperational()) {
            detector.release();
            return false;
        }

        Frame frame = new Frame.Builder().setBitmap(mBitmap).build();
        SparseArray<Face> faces = detector.detect(frame);
        // The detector is released right after detect; the returned SparseArray still holds the
        // results.
        detector.release();

        if (faces.size() == 0) {
            return false;
        }

        // Each successful call builds a fresh list, replacing earlier results.
        mFaceList=new ArrayList<>();

        for (int i = 0; i < faces.size(); i++) {
            Face face = faces.valueAt(i);
            // The float top-left position and size are truncated separately, so x=10.7 and
            // width=50.6 give left 10 and right 60.
            int left = (int) (face.getPosition().x);
            int top = (int) face.getPosition().y;
            int right = left + (int) face.getWidth();
            int bottom = top + (int) face.getHeight();
            mFaceList.add(new Rect(left, top, right, bottom));
        }

        return true;
    }

    public List<Rect> getFaceList() {
        return mFaceList;
    }
}
