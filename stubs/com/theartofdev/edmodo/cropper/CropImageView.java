// Stand-in for com.theartofdev.edmodo.cropper.CropImageView of an image-cropping view library that
// no registry serves. It shows a bitmap scaled to fit the view, keeps a crop rectangle in the
// bitmap's pixel coordinates (dimming what lies outside it, drawn as an oval for the OVAL shape),
// lets a drag move the rectangle, and cuts it out in getCroppedImage. Usable in a layout XML.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CropImageView extends View {

    public enum CropShape {
        RECTANGLE,
        OVAL
    }

    /**
     * Called when an image given by Uri has been loaded. This stand-in is given bitmaps only, so
     * the listener is kept but never called.
     */
    public interface OnSetImageUriCompleteListener {
        void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
    }

    private Bitmap mBitmap;
    // The crop rectangle, in the bitmap's pixel coordinates.
    private final RectF mCropRect = new RectF();
    private CropShape mCropShape = CropShape.RECTANGLE;
    private int mAspectRatioX = 1;
    private int mAspectRatioY = 1;
    private boolean mFixedAspectRatio;
    // Kept only: the progress bar belongs to loading by Uri, and this stand-in never zooms.
    private boolean mShowProgressBar;
    private boolean mAutoZoomEnabled = true;
    private OnSetImageUriCompleteListener mOnSetImageUriCompleteListener;

    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint mDimPaint = new Paint();
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private boolean mDragging;
    private float mLastX;
    private float mLastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDimPaint.setColor(0x99000000);
        mBorderPaint.setColor(Color.WHITE);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        resetCropRect();
    }

    public void setCropShape(CropShape cropShape) {
        mCropShape = cropShape;
        invalidate();
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        mAspectRatioX = aspectRatioX;
        mAspectRatioY = aspectRatioY;
        resetCropRect();
    }

    public void setFixedAspectRatio(boolean fixedAspectRatio) {
        mFixedAspectRatio = fixedAspectRatio;
        resetCropRect();
    }

    public void setShowProgressBar(boolean showProgressBar) {
        mShowProgressBar = showProgressBar;
    }

    public void setAutoZoomEnabled(boolean autoZoomEnabled) {
        mAutoZoomEnabled = autoZoomEnabled;
    }

    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
        mOnSetImageUriCompleteListener = listener;
    }

    /**
     * Back to the starting rectangle: with a fixed aspect ratio the largest rectangle of that ratio,
     * centred in the image; otherwise the whole image.
     */
    public void resetCropRect() {
        if (mBitmap == null) {
            mCropRect.setEmpty();
        } else {
            float imageWidth = mBitmap.getWidth();
            float imageHeight = mBitmap.getHeight();
            float width = imageWidth;
            float height = imageHeight;
            if (mFixedAspectRatio) {
                height = imageWidth * mAspectRatioY / mAspectRatioX;
                if (height > imageHeight) {
                    height = imageHeight;
                    width = imageHeight * mAspectRatioX / mAspectRatioY;
                }
            }
            mCropRect.set((imageWidth - width) / 2, (imageHeight - height) / 2,
                    (imageWidth + width) / 2, (imageHeight + height) / 2);
        }
        invalidate();
    }

    /**
     * Sets the crop rectangle, in the bitmap's pixel coordinates. With a fixed aspect ratio the
     * shorter side grows to that ratio around the same centre. The rectangle then shrinks, if need
     * be, and moves to lie inside the image.
     */
    public void setCropRect(Rect rect) {
        float imageWidth = mBitmap.getWidth();
        float imageHeight = mBitmap.getHeight();
        float width = rect.width();
        float height = rect.height();
        if (mFixedAspectRatio) {
            if (width * mAspectRatioY > height * mAspectRatioX)
                height = width * mAspectRatioY / mAspectRatioX;
            else
                width = height * mAspectRatioX / mAspectRatioY;
            if (width > imageWidth) {
                height = height * imageWidth / width;
                width = imageWidth;
            }
            if (height > imageHeight) {
                width = width * imageHeight / height;
                height = imageHeight;
            }
        } else {
            width = Math.min(width, imageWidth);
            height = Math.min(height, imageHeight);
        }
        float centerX = rect.exactCenterX();
        float centerY = rect.exactCenterY();
        mCropRect.set(centerX - width / 2, centerY - height / 2, centerX + width / 2, centerY + height / 2);
        moveCropRect(0, 0);
        invalidate();
    }

    /**
     * @return the part of the image inside the crop rectangle, at the image's own resolution, or
     * null when there is no image.
     */
    public Bitmap getCroppedImage() {
        if (mBitmap == null)
            return null;
        Rect rect = new Rect();
        mCropRect.round(rect);
        return Bitmap.createBitmap(mBitmap, rect.left, rect.top, rect.width(), rect.height());
    }

    /**
     * @return the cropped image scaled to reqWidth x reqHeight, or null when there is no image.
     */
    public Bitmap getCroppedImage(int reqWidth, int reqHeight) {
        Bitmap cropped = getCroppedImage();
        if (cropped == null)
            return null;
        return Bitmap.createScaledBitmap(cropped, reqWidth, reqHeight, true);
    }

    // Moves the crop rectangle by (dx, dy) image pixels, then back inside the image.
    private void moveCropRect(float dx, float dy) {
        mCropRect.offset(dx, dy);
        if (mCropRect.left < 0)
            mCropRect.offset(-mCropRect.left, 0);
        if (mCropRect.right > mBitmap.getWidth())
            mCropRect.offset(mBitmap.getWidth() - mCropRect.right, 0);
        if (mCropRect.top < 0)
            mCropRect.offset(0, -mCropRect.top);
        if (mCropRect.bottom > mBitmap.getHeight())
            mCropRect.offset(0, mBitmap.getHeight() - mCropRect.bottom);
    }

    // View pixels per image pixel: the image is scaled to fit the view and centred in it.
    private float getImageScale() {
        return Math.min((float) getWidth() / mBitmap.getWidth(), (float) getHeight() / mBitmap.getHeight());
    }

    // Maps a rectangle in image pixels to view coordinates.
    private RectF toViewRect(RectF imageRect) {
        float scale = getImageScale();
        float left = (getWidth() - mBitmap.getWidth() * scale) / 2;
        float top = (getHeight() - mBitmap.getHeight() * scale) / 2;
        return new RectF(left + imageRect.left * scale, top + imageRect.top * scale,
                left + imageRect.right * scale, top + imageRect.bottom * scale);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null)
            return;
        RectF imageBounds = toViewRect(new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight()));
        RectF cropBounds = toViewRect(mCropRect);
        canvas.drawBitmap(mBitmap, null, imageBounds, mBitmapPaint);

        Path outside = new Path();
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(imageBounds, Path.Direction.CW);
        if (mCropShape == CropShape.OVAL) {
            outside.addOval(cropBounds, Path.Direction.CW);
            canvas.drawPath(outside, mDimPaint);
            canvas.drawOval(cropBounds, mBorderPaint);
        } else {
            outside.addRect(cropBounds, Path.Direction.CW);
            canvas.drawPath(outside, mDimPaint);
            canvas.drawRect(cropBounds, mBorderPaint);
        }
    }

    /**
     * A drag that starts inside the crop rectangle moves it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null)
            return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!toViewRect(mCropRect).contains(event.getX(), event.getY()))
                    return false;
                mDragging = true;
                mLastX = event.getX();
                mLastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragging) {
                    float scale = getImageScale();
                    moveCropRect((event.getX() - mLastX) / scale, (event.getY() - mLastY) / scale);
                    mLastX = event.getX();
                    mLastY = event.getY();
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                return true;
        }
        return mDragging;
    }
}
