/*
 * Starts a rotation on a view around its own centre, with an optional interpolator, a listener and
 * a choice to keep the final angle.
 */
package obnetec.childworld.ui.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;

public class RotationAnimation {

	public static void rotateAnimation(float degree, float toDegree, int duration, View rotatingView, Animation.AnimationListener listener, Interpolator intrp, boolean fillAfter)
	{
		
				// The pivot comes from the current width and height, so a view that has not been
				// laid out yet (size 0) rotates around its top-left corner.
				RotateAnimation rot = new RotateAnimation(degree, toDegree,
				        rotatingView.getWidth()/2,
				        rotatingView.getHeight()/2);
				if (intrp != null){
					rot.setInterpolator(intrp);
				}
				rot.setFillAfter(fillAfter);
				rot.setDuration(duration);
				rot.setAnimationListener(listener);
				rotatingView.startAnimation(rot);
	}
}
