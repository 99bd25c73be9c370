/*
 * Plays a zoom-in or zoom-out animation, loaded from resources, on a view. The listener is
 * attached before the animation starts.
 */
package obnetec.childworld.ui.animation;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import obnetec.childworld.R;

public class ZoomAnimation {

	/**
	 * Holds the most recently loaded zoom animation, which is replaced on each call.
	 */
	public static Animation animation;

	public static void zoomInAnimation(final Context context, final View view,
			final Animation.AnimationListener listener) {
		animation = AnimationUtils.loadAnimation(context, R.anim.zoom_in);
		animation.setAnimationListener(listener);
		view.startAnimation(animation);
	}

	public static void zoomOutAnimation(final Context context, final View view,
			final Animation.AnimationListener listener) {
		animation = AnimationUtils.loadAnimation(context, R.anim.zoom_out);
		animation.setAnimationListener(listener);
		view.startAnimation(animation);
	}

}
