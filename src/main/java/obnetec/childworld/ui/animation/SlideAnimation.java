/*
 * Slides views in or out at the bottom of the screen. Most entry points play resource animations
 * through the shared static field. One overload builds its own translation, with the end point set
 * as a percentage of the view's height.
 */
package obnetec.childworld.ui.animation;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

import obnetec.childworld.R;

public class SlideAnimation {

	public static Animation animation;

	public static void slideInBottom(final Context context, final View view,
			final Animation.AnimationListener listener) {
		animation = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom);
		animation.setAnimationListener(listener);
		view.startAnimation(animation);
	}
	
	public static void slideInBottom(final Context context, final View view, final Animation.AnimationListener listener,
			int duration,float from, float animPrecent){
		// The margin is 3% of the height. The end Y is height - margin - (height - 2*margin) *
		// percent/100. For a height of 1000 the margin is 30, so 0% ends at 970, 50% ends at 500
		// and 100% ends at 30. The offset is relative to the view's own laid-out position.
		float margin = view.getHeight()*0.03F;
		Animation anim = new TranslateAnimation(0, 0, from,
				view.getHeight() - margin - (view.getHeight() - margin * 2) * (animPrecent/100));
		anim.setAnimationListener(listener);
		anim.setDuration(duration);
		// Fill-after keeps the view drawn at the end offset once the animation finishes.
		anim.setFillAfter(true);
		view.startAnimation(anim);

	}

	public static void slidOutBottom(final Context context, final View view,
			final Animation.AnimationListener listener) {
		animation = AnimationUtils.loadAnimation(context, R.anim.slide_out_bottom);
		animation.setAnimationListener(listener);
		view.startAnimation(animation);

	}
}
