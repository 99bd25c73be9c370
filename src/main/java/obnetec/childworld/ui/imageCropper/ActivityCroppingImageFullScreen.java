/*
 * Shows a picture at full-screen size, rotated by the "imageDegree" extra, and lets the user
 * confirm or cancel. Confirming returns the unchanged "imageUri" with result code 203, and
 * cancelling just finishes.
 */
package obnetec.childworld.ui.imageCropper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import obnetec.childworld.R;
import obnetec.childworld.tools.ImagesFileManager;

public class ActivityCroppingImageFullScreen extends AppCompatActivity implements View.OnClickListener {
    Uri imageUri;
    private Button nextBtn;
    private Button cancelBtn;
    private ImageView mChildImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.cropping_full_screen_activity);

        nextBtn = (Button) findViewById(R.id.cropImageFullScreenNextButton);
        cancelBtn = (Button) findViewById(R.id.cropImageFullScreenCancelButton);
        mChildImage = (ImageView)findViewById(R.id.cropImageFullScreen);
        nextBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);

        // Sizes the image view to the whole display so the picture fills the screen.
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(width,height);
        mChildImage.setLayoutParams(imageParams);

        imageUri = getIntent().getParcelableExtra("imageUri");
        final int degree = getIntent().getIntExtra("imageDegree",0);
        // `onCreate` already runs on the UI thread, so this block runs at once and the bitmap is
        // decoded before `onCreate` returns.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clears any layout background so only the loaded picture shows.
                mChildImage.setBackground(null);
                Bitmap originalImage = ImagesFileManager.getRotateImageUriAsBitmap(getApplicationContext(), degree, imageUri);
                mChildImage.setImageBitmap(originalImage);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cropImageFullScreenNextButton:
                doNextButtonClick();
                break;
            case R.id.cropImageFullScreenCancelButton:
                finish();
                break;
        }
    }

    /**
     * Returns the same URI that came in. It is set on the parent when one exists, so code 203
     * reaches the starter.
     */
    public void doNextButtonClick(){
        Intent cropingReturn = new Intent();
        cropingReturn.putExtra("imageUri", imageUri);
        if(getParent() == null)
            setResult(203,cropingReturn);
        else
            getParent().setResult(203,cropingReturn);
        finish();
    }

}
