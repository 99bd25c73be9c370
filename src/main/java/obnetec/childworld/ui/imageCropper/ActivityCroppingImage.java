/*
 * Lets the user crop a picture to a fixed aspect ratio, as a rectangle or an oval, and returns the
 * saved file path. `onCreate` reads the request from intent extras, loads the rotated bitmap into
 * the crop view and detects faces off the main thread. When faces are found, a search button
 * cycles the crop frame through them, scaled from bitmap to file coordinates. Next runs the
 * camera, write and read permission callbacks in turn; the last one starts `CropImageTask`, which
 * crops, saves and finishes with result code 202.
 */
package obnetec.childworld.ui.imageCropper;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.util.List;
import java.util.concurrent.Callable;

import obnetec.childworld.ActivityBase;
import obnetec.childworld.R;
import obnetec.childworld.interfaces.OnCameraPremissionListener;
import obnetec.childworld.interfaces.OnReadExternalPremissionListener;
import obnetec.childworld.interfaces.OnWriteExternalPremissionListener;
import obnetec.childworld.session.SessionDataManager;
import obnetec.childworld.tools.ImagesFileManager;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ActivityCroppingImage extends ActivityBase implements View.OnClickListener, OnCameraPremissionListener, OnWriteExternalPremissionListener, OnReadExternalPremissionListener {
    Uri imageUri;
    int width;
    int height;
    boolean isOval;
    int degree;
    private Button nextBtn;
    private Button cancelBtn;
    private Button mSearchButton;
    private CropImageView mCropImageView;
    private List<Rect> mFaces;
    /**
     * Ratio of file pixels to displayed-drawable pixels, set when an image URI finishes loading.
     * Integer division makes it 0 when the drawable is larger than the file.
     */
    private int mScaleX = 1;
    private int mScaleY = 1;
    /**
     * Index of the face the next search click shows. It wraps around the face list.
     */
    private int mFaceIndex = 0;
    private ActivityCroppingImage mContext;
    Bitmap cropped;
    String roundImageName;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Base name for the oval image file, which is saved as "R" + name + ".png".
        roundImageName = getIntent().getStringExtra("ImageName");
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.cropping_activity);
        imageUri = getIntent().getParcelableExtra("imageUri");
        // Used both as the crop aspect ratio and as the output size for rectangle crops. Each
        // defaults to 300.
        width = getIntent().getIntExtra("CropWidth", 300);
        height = getIntent().getIntExtra("CropHeight",300);
        isOval = getIntent().getBooleanExtra("IsOval",false);
        degree = getIntent().getIntExtra("imageDegree",0);

        mCropImageView = (CropImageView) findViewById(R.id.cropImageView);
        mCropImageView.setCropShape( (isOval)?CropImageView.CropShape.OVAL : CropImageView.CropShape.RECTANGLE);
        mCropImageView.setAspectRatio(width,height);
        mCropImageView.setFixedAspectRatio(true);
        mCropImageView.setShowProgressBar(true);

        nextBtn = (Button) findViewById(R.id.cropImageNextButton);
        cancelBtn = (Button) findViewById(R.id.cropImageCancelButton);
        mSearchButton = (Button) findViewById(R.id.cropImageSearchButton);
        // Reads the photo's orientation so the bitmap is shown upright before cropping.
        int imageOrientation = ImagesFileManager.getCameraPhotoOrientation(this, imageUri);
        Bitmap originalImage = ImagesFileManager.getRotateImageUriAsBitmap(getApplicationContext(), imageOrientation, imageUri);
        mCropImageView.setImageBitmap(originalImage);
        if (originalImage != null)
        {
            final FaceDetect faceDetect = new FaceDetect(this,originalImage);
            // Face detection runs on a new thread. The result is delivered on the main thread,
            // where the button is revealed and the faces are stored.
            Observable.fromCallable(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return faceDetect.detectFace();
                }
            }).subscribeOn(Schedulers
                    .newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean hasFace) {
                            if (hasFace)
                            {
                                mSearchButton.setVisibility(View.VISIBLE);
                                mFaces = faceDetect.getFaceList();
                            }
                        }
                    });
        }
        // Records the file-to-display scale used to map face rectangles. For example, a
        // 4000px-wide file shown as a 1000px drawable gives 4.
        mCropImageView.setOnSetImageUriCompleteListener(new CropImageView.OnSetImageUriCompleteListener() {
            @Override
            public void onSetImageUriComplete(CropImageView view, Uri uri, Exception error) {
                Point outDimensions = new Point();
                getImageSize(uri, outDimensions);;
                Drawable d = ((ImageView) view.findViewById(R.id.ImageView_image)).getDrawable();
                int w = d.getIntrinsicWidth();
                int h = d.getIntrinsicHeight();
                mScaleX = (outDimensions.x/w);
                mScaleY = (outDimensions.y/h);
            }
        });

        mSearchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cycles the crop rectangle through the detected faces
                if (mFaces != null && mFaces.size() > 0 && mScaleX > 0)
                {
                    mCropImageView.setAutoZoomEnabled(false);
                    mCropImageView.resetCropRect();
                    if (mFaces.size() > 1) {
                        // Wraps the index, so with 3 faces clicks show 0, 1, 2 and then 0 again.
                        mFaceIndex = mFaceIndex % mFaces.size();
                    }
                    else {
                        mFaceIndex = 0;
                    }
                    Rect faceRect = new Rect();
                    // Multiplies each face edge by the matching axis scale before it becomes the
                    // crop frame.
                    faceRect.left = mFaces.get(mFaceIndex).left * mScaleX;
                    faceRect.top = mFaces.get(mFaceIndex).top * mScaleY;
                    faceRect.right = mFaces.get(mFaceIndex).right * mScaleX;
                    faceRect.bottom = mFaces.get(mFaceIndex).bottom * mScaleY;
                    mCropImageView.setCropRect(faceRect);
                    mFaceIndex++;
                }
            }
        });
        // Only oval crops keep the footer visible; for rectangles it is hidden but still takes
        // space.
        if (isOval)
            mCropImageView.setCropShape(CropImageView.CropShape.OVAL);
        else
            findViewById(R.id.croppingImageFooter).setVisibility(View.INVISIBLE);

        nextBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cropImageCancelButton:
                finish();
                break;
            case R.id.cropImageNextButton:
                doNextButtonClick();
                break;
        }
    }

    /**
     * Starts the permission chain. `openCameraCallBack`, `writeExternalCallBack` and
     * `readExternalCallBack` each trigger the next step, ending in the crop task.
     */
    public void doNextButtonClick(){
        checkCameraPermission(mContext);
    }

    /**
     * Crops on the UI thread in `onPreExecute`, saves and sets the result in the background, and
     * dismisses the progress dialog afterwards.
     */
    public class CropImageTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog dialog;

        @Override
        protected Void doInBackground(Void... params) {
            Intent cropingReturn = new Intent();
            // Oval crops get a fixed file name. Rectangle crops pass null and leave the naming to
            // the file manager.
            String imageName = (isOval) ? "R" + roundImageName + ".png"  : null;
            String croppedImagePath = ImagesFileManager.saveImage(cropped, imageName);
            cropingReturn.putExtra("ImagePath", croppedImagePath);

            // Sets the result on the parent activity when there is one, so the code 202 and path
            // reach whoever started the group.
            if(getParent() == null)
                setResult(202,cropingReturn);
            else
                getParent().setResult(202,cropingReturn);
            finish();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = SessionDataManager.getProgressDialog(mContext);
            dialog.show();
            if (isOval) {
                // Ovals are cropped at the view's own size and then masked. Rectangles are cropped
                // straight to `width` by `height`.
                cropped = CropImage.toOvalBitmap(mCropImageView.getCroppedImage());
            }
            else {
                cropped = mCropImageView.getCroppedImage(width, height);
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
        }
    }

    /**
     * Decodes only the file header (`inJustDecodeBounds`), so the size is read without loading
     * pixels.
     */
    private void getImageSize(Uri imagePath, Point outDimensions){
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(ImagesFileManager.getRealPathFromURI(this, imagePath), options);
        outDimensions.x=  options.outWidth;
        outDimensions.y =  options.outHeight;
        String imageType = options.outMimeType;
    }

    @Override
    public void openCameraCallBack() {
        checkWriteExternalPermission(mContext);
    }

    @Override
    public void writeExternalCallBack() {
        checkReadExternalPermission(mContext);
    }

    @Override
    public void readExternalCallBack() {
        new CropImageTask().execute();
    }

}
