/*
 * Shows a child's weight percentile by turning a pin image through up to about 181 degrees in step
 * with the percentile, then draws the weight in kilograms as text on a transparent bitmap laid
 * over the pin. onCreateView finds the views and, 200 ms later, scales the pin, background and
 * canvas images by a screen-density factor. setRecord supplies the ClsRecord and its percentile.
 * The animation is started by setRecord once the views exist, and by the delayed resize whenever a
 * record is already held, so the record may arrive before or after the view. A percentile of zero
 * or less hides the pin and shows a message instead.
 */
package obnetec.childworld.ui.growth;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.text.DecimalFormat;

import obnetec.childworld.R;
import obnetec.childworld.api.classes.Records.ClsRecord;
import obnetec.childworld.custom.UIUtils;
import obnetec.childworld.ui.animation.RotationAnimation;

public class FragmentGrowthWeight extends Fragment
{
    private View rootView;
    private Point mCurrentPoint;
    /**
     * Target pin angle in degrees of the last rotation, 1 + percentile * 180 / 100; this value
     * minus 1 becomes the next start angle.
     */
    private float mAnimationTo = 1;
    private TextView mTvNoPercentage;
    private ImageView mImageViewPin;
    private ImageView mImageViewCanvas;
    private ImageView mImageViewBackground;


    /**
     * Percentile from the record, taken as 0 to 100 by the angle formula; before any record
     * arrives, the default 50 only makes onCreateView show the pin rather than the message.
     */
    private float mChildWeightPercent = 50;
    /**
     * Angle in degrees where the next rotation begins: 0 for the first record, otherwise where the
     * pin last stopped.
     */
    private float mAnimationStart = 0;
    /**
     * Length in milliseconds of both the main turn and the settling wobble.
     */
    private int animDuration = 500;

    private ClsRecord mClsRecord;

    public FragmentGrowthWeight()
    {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_growth_width, container, false);
        mImageViewPin = (ImageView) rootView.findViewById(R.id.imageViewFragmentGrowthWidthPin);
        mTvNoPercentage = (TextView) rootView.findViewById(R.id.tvNoPercentageMessage);

        // The first visibility follows whatever percentile is held now; growthAnimation sets both
        // views again later.
        if(mChildWeightPercent > 0)
        {
            mImageViewPin.setVisibility(View.VISIBLE);
            mTvNoPercentage.setVisibility(View.INVISIBLE);
        }
        else
        {
            mImageViewPin.setVisibility(View.INVISIBLE);
            mTvNoPercentage.setVisibility(View.VISIBLE);
        }

        mImageViewBackground = (ImageView) rootView.findViewById(R.id.imageViewFragmentGrowthWidthBackground);
        mImageViewCanvas = (ImageView) rootView.findViewById(R.id.imageViewFragmentGrowthWidthCanvas);

        // Read now, while the activity is attached; the scaling itself waits.
        final float delta = getDelta();

        // The delay lets the pin be laid out first: before layout getWidth and getHeight return 0,
        // and all three images would be sized 0 by 0.
        mImageViewPin.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // The screen may have gone meanwhile (the fragment left its activity).
                if (getActivity() == null)
                    return;
                // Example: a 200 by 200 px pin at the 1.3 default becomes 260 by 260 px; all three
                // images get the same centred size, so the drawn text lines up with the pin.
                int h = (int) (mImageViewPin.getHeight() * delta);
                int w = (int) (mImageViewPin.getWidth() * delta);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
                params.gravity = Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;

                mImageViewPin.setLayoutParams(params);
                mImageViewBackground.setLayoutParams(params);
                mImageViewCanvas.setLayoutParams(params);
                // Started only after resizing, so the canvas bitmap is created at the new size, and
                // only with a record (setRecord), whose weight is drawn at the end.
                if (mClsRecord != null)
                    growthAnimation();
            }
        }, 200);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Get delta value by screen DPI
     *
     * @return float
     */
    private float getDelta()
    {
        // This 1.3 stays for any density not listed below, such as 400 or 420 dpi; DENSITY_560
        // gives 1.2, and xhdpi and above give 1.
        float delta = 1.3f;

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        System.out.println("densityDpi: " + metrics.densityDpi);
        switch (metrics.densityDpi)
        {
            case DisplayMetrics.DENSITY_LOW:
                delta = 0.9f;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                delta = 0.9f;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                delta = 0.9f;
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                delta = 1;
                break;
            case DisplayMetrics.DENSITY_560:
                delta = 1.2f;
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                delta = 1;
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                delta = 1;
                break;
        }

        return delta;
    }

    private void calculateStartPoint()
    {
        // The anchor starts on the canvas's horizontal centre line, one 6.5th of the width from
        // the left edge; it uses the current size, so it must run after layout.
        mCurrentPoint = new Point((int) (mImageViewCanvas.getWidth() / 6.5), mImageViewCanvas.getHeight() / 2);
    }

    /**
     * Draw weight value
     */
    private void drawWeightValue()
    {
        Paint paint = new Paint();
        paint.setColor(Color.TRANSPARENT);
        paint.setStyle(Paint.Style.FILL);
        // Init bitmap and canvas
        Bitmap bitmapCanvas = Bitmap.createBitmap(mImageViewCanvas.getWidth(), mImageViewCanvas.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapCanvas);

        canvas.drawPaint(paint);

        paint.setColor(getResources().getColor(R.color.obnetec_pink));
        paint.setTypeface(UIUtils.getFont(getActivity()));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextSize(getResources().getDimension(R.dimen.obnetec_small_text));

        // Init weight text
        String weightText = mClsRecord.getWeight() + " " + getActivity().getResources().getString(R.string.monitoring_kilograms);

        // Offsets in dp by percentile band move the text off the pin. Below 50 it shifts right and
        // up, from 50 to below 80 it shifts 30 dp left and 2 to 4 dp down, and from 80 up it
        // shifts left and 7 or 9 dp up. The bands are tested in rising order, so 45 takes the < 50
        // branch: +14 dp in x and -3 dp in y.
        if (mChildWeightPercent < 10)
        {
            mCurrentPoint.set(mCurrentPoint.x + UIUtils.getDPInPixels(getContext(), 3), mCurrentPoint.y - UIUtils.getDPInPixels(getContext(), 3));
        } else if (mChildWeightPercent < 20)
        {
            mCurrentPoint.set(mCurrentPoint.x + UIUtils.getDPInPixels(getContext(), 3), mCurrentPoint.y - UIUtils.getDPInPixels(getContext(), 3));
        } else if (mChildWeightPercent < 30)
        {
            mCurrentPoint.set(mCurrentPoint.x + UIUtils.getDPInPixels(getContext(), 5), mCurrentPoint.y - UIUtils.getDPInPixels(getContext(), 3));
        } else if (mChildWeightPercent < 40)
        {
            mCurrentPoint.set(mCurrentPoint.x + UIUtils.getDPInPixels(getContext(), 12), mCurrentPoint.y - UIUtils.getDPInPixels(getContext(), 4));
        } else if (mChildWeightPercent < 50)
        {
            mCurrentPoint.set(mCurrentPoint.x + UIUtils.getDPInPixels(getContext(), 14), mCurrentPoint.y - UIUtils.getDPInPixels(getContext(), 3));
        } else if (mChildWeightPercent < 60)
        {
            mCurrentPoint.set(mCurrentPoint.x - UIUtils.getDPInPixels(getContext(), 30), mCurrentPoint.y + UIUtils.getDPInPixels(getContext(), 2));
        } else if (mChildWeightPercent < 70)
        {
            mCurrentPoint.set(mCurrentPoint.x - UIUtils.getDPInPixels(getContext(), 30), mCurrentPoint.y + UIUtils.getDPInPixels(getContext(), 3));
        } else if (mChildWeightPercent < 80)
        {
            mCurrentPoint.set(mCurrentPoint.x - UIUtils.getDPInPixels(getContext(), 30), mCurrentPoint.y + UIUtils.getDPInPixels(getContext(), 4));
        } else if (mChildWeightPercent < 90)
        {
            mCurrentPoint.set(mCurrentPoint.x - UIUtils.getDPInPixels(getContext(), 20), mCurrentPoint.y - UIUtils.getDPInPixels(getContext(), 7));
        } else
        {
            mCurrentPoint.set(mCurrentPoint.x - UIUtils.getDPInPixels(getContext(), 3), mCurrentPoint.y - UIUtils.getDPInPixels(getContext(), 9));
        }

        // With CENTER alignment the point is the middle of the text's baseline.
        canvas.drawText(weightText, mCurrentPoint.x, mCurrentPoint.y, paint);

        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmapCanvas, bitmapCanvas.getWidth(), bitmapCanvas.getHeight(), true);
        mImageViewCanvas.setImageBitmap(scaledBitmap);
    }

    private void clearWeightValue()
    {
        // Resource 0 removes the drawable, erasing any weight text drawn for an earlier record.
        mImageViewCanvas.setImageResource(0);
    }

    /**
     * Rotates p about (cx, cy) by angle in radians, writing the result into p itself and returning
     * that same object. Because the screen's y axis points down, a positive angle turns clockwise.
     * Example: canvas 650 by 650, start (100, 325), 91 degrees: the offset (-225, 0) becomes about
     * (3.9, -225), giving (328, 100), near the top centre. The int fields truncate, so results are
     * whole pixels.
     */
    private Point getRotatePoint(float cx, float cy, float angle, Point p)
    {
        float s = (float) Math.sin(angle);
        float c = (float) Math.cos(angle);

        // translate point back to origin:
        p.x -= cx;
        p.y -= cy;

        // rotate point
        float xnew = p.x * c - p.y * s;
        float ynew = p.x * s + p.y * c;

        // translate point back:
        p.x = (int) (xnew + cx);
        p.y = (int) (ynew + cy);
        return p;
    }

    public void setRecord(ClsRecord clsRecord)
    {
        // Starting from where the pin now points makes a new record turn from the previous reading
        // rather than from zero: an old percentile of 40 starts the turn at 72 degrees.
        if(mClsRecord == null)
        {
            mAnimationStart = 0;
        }
        else
        {
            mAnimationStart = mChildWeightPercent * 180 / 100;
        }

        mClsRecord = clsRecord;
        mChildWeightPercent = mClsRecord.getWeightPercentileF();

        // Before onCreateView the pin is null, and the delayed resize starts the animation
        // instead.
        if(mImageViewPin!=null)
        growthAnimation();
    }

    private void growthAnimation()
    {
        //Start animation by percent
        if (mChildWeightPercent > 0)
        {
            // A Handler built with no argument binds to the calling thread's Looper; on a thread
            // without one the constructor throws.
            android.os.Handler handler = new android.os.Handler();
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    if (getActivity() == null)
                        return;
                    DecimalFormat df = new DecimalFormat("#.#");
                    // Example: percentile 50 gives 1 + 90 = 91 degrees, and 100 gives 181. The
                    // extra degree is taken back below, so the wobble swings over that 1 degree.
                    mAnimationTo = 1 + mChildWeightPercent * 180 / 100;

                    RotationAnimation.rotateAnimation(mAnimationStart, mAnimationTo, animDuration, mImageViewPin, new Animation.AnimationListener()
                    {
                        @Override
                        public void onAnimationStart(Animation animation)
                        {
                            // Old weight text and the message are hidden while the turn runs; the
                            // pin is also hidden and shown again when the turn ends.
                            mImageViewCanvas.setVisibility(View.INVISIBLE);
                            mTvNoPercentage.setVisibility(View.INVISIBLE);
                            mImageViewPin.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation)
                        {
                            if (getActivity() == null)
                                return;
                            mImageViewPin.setVisibility(View.VISIBLE);
                            mImageViewCanvas.setVisibility(View.VISIBLE);
                            // The next record's turn starts from here, the percentile angle
                            // without the extra degree.
                            mAnimationStart = mAnimationTo - 1;
                            // CycleInterpolator(2f) runs the 1 degree step as two sine cycles, so
                            // the pin rocks around its final angle.
                            RotationAnimation.rotateAnimation(mAnimationStart, mAnimationTo, animDuration, mImageViewPin, null, new CycleInterpolator(2f), true);

                            // The anchor is rebuilt from the fixed start each time, because
                            // getRotatePoint changes it in place and drawWeightValue shifts it
                            // further.
                            calculateStartPoint();
                            mCurrentPoint = getRotatePoint(mImageViewCanvas.getWidth() / 2, mImageViewCanvas.getHeight() / 2, (float) (mAnimationTo * Math.PI / 180), mCurrentPoint);
                            drawWeightValue();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation)
                        {
                        }
                    }, null, true);

                }
            }, 500);
        }
        else
        {
            // For a zero or negative percentile this stops any running turn, drops the pin from
            // the layout, shows the message and erases old weight text.
            mImageViewPin.clearAnimation();
            mImageViewPin.setVisibility(View.GONE);
            mTvNoPercentage.setVisibility(View.VISIBLE);
            clearWeightValue();
        }
    }
}
