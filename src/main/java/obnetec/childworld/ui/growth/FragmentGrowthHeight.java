/*
 * Shows a child's height percentile as a plant that grows up from the bottom of a background
 * image, with a centimetre label beside its top. After creating the view it schedules two delayed
 * tasks: at 200 ms it resizes the plant and background using a density-based factor, and at 500 ms
 * it sets the start offset and runs the growth animation. setRecord changes the percentile and
 * animates again from the previous height. setStrawImage chooses one of several plant images
 * according to the percentile.
 */
package obnetec.childworld.ui.growth;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import obnetec.childworld.ActivityChildWorldMain;
import obnetec.childworld.R;
import obnetec.childworld.api.classes.Records.ClsRecord;
import obnetec.childworld.custom.UIUtils;
import obnetec.childworld.ui.animation.SlideAnimation;

public class FragmentGrowthHeight extends Fragment {

    private ImageView mImageViewBackground, mImageViewPlant;

    private TextView mTextViewHeightLabel, mTextViewNoPercentage;

    private View rootView;

    private ClsRecord mClsRecord;

    /**
     * Percentile from 0 to 100 that sets the plant's height; it stays 10 until setRecord supplies
     * a record.
     */
    private float mChildPercentage = 10;
    /**
     * Vertical offset in pixels where the slide-in animation begins; higher values start lower on
     * the screen.
     */
    private float mAnimationStart = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_growth_height, container, false);
        mImageViewPlant = rootView.findViewById(R.id.imageViewFragmentGrowthHeightPlant);
        mImageViewBackground = rootView.findViewById(R.id.imageViewFragmentGrowthHeightBackground);
        mTextViewHeightLabel = rootView.findViewById(R.id.textViewFragmentGrowthHeightHeightLabel);
        mTextViewNoPercentage = rootView.findViewById(R.id.tvNoPercentageMessage);

        // Starts the animation from near the bottom. With a plant height of 1000 px, the bottom
        // space is 30 and the start is 970.
        mImageViewPlant.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The screen may have gone meanwhile (the fragment left its activity).
                if (getActivity() == null)
                    return;
                float pBottomSpace = mImageViewPlant.getHeight() * 0.03f;
                float pGrowthSpace = mImageViewPlant.getHeight();
                mAnimationStart = pGrowthSpace - pBottomSpace;

                growthAnimation();
            }
        }, 500);

        // Gives both images the same size: the background's current size multiplied by getDelta.
        // For example, 400x600 at factor 0.95 becomes 380x570, centred in the FrameLayout parent.
        mImageViewPlant.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null)
                    return;
                float delta = getDelta();

                int mDeltaH = (int) (mImageViewBackground.getHeight() * delta);
                int mDeltaW = (int) (mImageViewBackground.getWidth() * delta);

                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        mDeltaW,
                        mDeltaH);
                layoutParams.gravity = Gravity.CENTER;

                mImageViewPlant.setLayoutParams(layoutParams);
                mImageViewBackground.setLayoutParams(layoutParams);
            }
        }, 200);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Maps the screen's densityDpi to a scale factor. Densities not listed, such as 420 dpi, keep
     * the default 1.3.
     */
    private float getDelta() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        System.out.println("densityDpi: " + displayMetrics.densityDpi);

        int densityDpi = displayMetrics.densityDpi;

        float delta = 1.3f;
        switch (densityDpi) {

            case DisplayMetrics.DENSITY_XHIGH:
                delta = 0.95f;
                break;

            case DisplayMetrics.DENSITY_560:
                delta = 1.2f;
                break;

            case DisplayMetrics.DENSITY_XXHIGH:
                delta = 0.95f;
                break;

            case DisplayMetrics.DENSITY_XXXHIGH:
                delta = 0.95f;
                break;

            case DisplayMetrics.DENSITY_HIGH:
                delta = 0.8f;
                break;
            case DisplayMetrics.DENSITY_LOW:
                delta = 0.8f;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                delta = 0.8f;
                break;

        }

        return delta;
    }

    private void growthAnimation() {
        // A percentile above zero grows the plant. Zero or below hides the plant and label and
        // shows the no-percentage message instead.
        if (mChildPercentage > 0) {
            SlideAnimation.slideInBottom(ActivityChildWorldMain.getInstance(), mImageViewPlant, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    mTextViewHeightLabel.setVisibility(View.INVISIBLE);
                    mTextViewNoPercentage.setVisibility(View.INVISIBLE);
                    setStrawImage();
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (getActivity() == null)
                        return;
                    float pGrowthSpace = mImageViewPlant.getHeight();
                    float pBottomSpace = mImageViewPlant.getHeight() * 0.03f;

                    mImageViewPlant.setVisibility(View.VISIBLE);
                    mTextViewHeightLabel.setVisibility(View.VISIBLE);

                	RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
						mTextViewHeightLabel.getWidth(),
						mTextViewHeightLabel.getHeight());
					// Places the label just right of centre, level with the plant's top. With a
					// height of 1000, a bottom space of 30 and the 50th percentile, the top margin
					// is 970 - 940 * 0.5 - 15dp = 500 px - 15dp.
					relativeParams.setMargins(
							rootView.getWidth() / 2 + 5,
					        (int)(pGrowthSpace - pBottomSpace - (pGrowthSpace - pBottomSpace * 2) * (mChildPercentage / 100) - UIUtils.getDPInPixels(getContext(), 15)),
					        0,
					        0);

                    // Requires mClsRecord to be set; the fragment is still attached (checked above).
                    mTextViewHeightLabel.setText(mClsRecord.getHeight() + " " + getActivity().getResources().getString(R.string.monitoring_centimeter));
                    mTextViewHeightLabel.setLayoutParams(relativeParams);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            }, 1000, mAnimationStart, mChildPercentage);
        } else {
            mTextViewHeightLabel.setVisibility(View.INVISIBLE);
            mImageViewPlant.clearAnimation();

            mImageViewPlant.setVisibility(View.GONE);

            mTextViewNoPercentage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Width in percentile points of each plant image band.
     */
    private float pDelta = 8.0f;

    private void setStrawImage() {
        // Above 48 the image is stage 6. Otherwise the percentile is divided by 8 and truncated,
        // so 0–7.9 gives the empty plant, 20 gives stage 2, and exactly 48 gives stage 6.
        if (mChildPercentage > (pDelta * 6))
            mImageViewPlant.setImageResource(R.drawable.growth_height_plant_6);
        else {
        	int pNumber = (int)(mChildPercentage / pDelta);
        	switch (pNumber) {
                case 0:
                    mImageViewPlant.setImageResource(R.drawable.growth_height_plant_empty);
                    break;
                case 1:
                    mImageViewPlant.setImageResource(R.drawable.growth_height_plant_1);
                    break;
                case 2:
                    mImageViewPlant.setImageResource(R.drawable.growth_height_plant_2);
                    break;
                case 3:
                    mImageViewPlant.setImageResource(R.drawable.growth_height_plant_3);
                    break;
                case 4:
                    mImageViewPlant.setImageResource(R.drawable.growth_height_plant_4);
                    break;
                case 5:
                    mImageViewPlant.setImageResource(R.drawable.growth_height_plant_5);
                    break;
                case 6:
                    mImageViewPlant.setImageResource(R.drawable.growth_height_plant_6);
                    break;
                case 7:
                    mImageViewPlant.setImageResource(R.drawable.growth_height_plant_6);
                    break;
            }
        }
    }

    /**
     * Before the new record replaces the old one, the start offset is computed from the previous
     * percentile, so the plant animates from its old height to the new one. If the view does not
     * exist yet, this only stores the record and leaves the animation to the delayed task in
     * onCreateView.
     */
    public void setRecord(ClsRecord record) {
		if (mImageViewPlant != null) {
			float pBottomSpace = mImageViewPlant.getHeight() * 0.03f;
	        float pGrowthSpace = mImageViewPlant.getHeight();

	        if (mClsRecord == null)
	            mAnimationStart = pGrowthSpace - pBottomSpace;
	        else
	            mAnimationStart = pGrowthSpace - pBottomSpace - (pGrowthSpace - pBottomSpace * 2) * (mChildPercentage / 100);
		}
		
        mClsRecord = record;
        // The record must be non-null, since its percentile is read right away.
        mChildPercentage = mClsRecord.getHeightPercentileF();

		if (mImageViewPlant != null)
			growthAnimation();
    }

}
