/*
 * Plays a fade-in or fade-out on a view, using the fade animations loaded from resources. Each
 * call loads a fresh animation, attaches the listener and starts it at once; the latest one is
 * kept in the shared static field.
 */
package obnetec.childworld.ui.animation;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import obnetec.childworld.R;

public class FadeAnimation {

	public static Animation animation;

	public static void fadeIn(final Context context, final View view,
			final Animation.AnimationListener listener, long duration) {
		animation = AnimationUtils.loadAnimation(context, R.anim.fade_in);
		animation.setAnimationListener(listener);
		// A duration of -1 or lower keeps the duration defined in the resource; 0 or more
		// overrides it.
		if (duration > -1)
			animation.setDuration(duration);
		view.startAnimation(animation);
	}

	public static void fadeOut(final Context context, final View view,
			final Animation.AnimationListener listener, long duration) {
		animation = AnimationUtils.loadAnimation(context, R.anim.fade_out);
		animation.setAnimationListener(listener);
		if (duration > -1)
			animation.setDuration(duration);
		view.startAnimation(animation);

	}

}
