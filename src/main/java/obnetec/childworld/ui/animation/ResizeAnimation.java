/*
 * Animates a view's layout size from a start width and height to an end width and height over 300
 * ms by default. Each frame it rewrites the view's layout params and asks for a new layout. The
 * inProcess flag is held for callers and has no effect on the animation.
 */
package obnetec.childworld.ui.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ResizeAnimation extends Animation {
	private View mView;

	private float mToHeight;
	private float mFromHeight;

	private float mToWidth;
	private float mFromWidth;

	private boolean inProcess = false;

	public ResizeAnimation(View v, float fromWidth, float fromHeight,
			float toWidth, float toHeight

	) {
		mToHeight = toHeight;
		mToWidth = toWidth;
		mFromHeight = fromHeight;
		mFromWidth = fromWidth;

		mView = v;

		setDuration(300);
	}

	public boolean isInProcess() {
		return inProcess;
	}

	public void setInProcess(boolean inProcess) {
		this.inProcess = inProcess;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {

		float height = mToHeight;
						float heightNow = mFromHeight ;

						float widthNow = mFromWidth;
						float width = mToWidth;

						ViewGroup.LayoutParams p = mView.getLayoutParams();
						// Linear blend cast to int, which truncates: from 100 to 300 at
						// interpolatedTime 0.5 gives 200, and at 0.333 gives 166. The view must
						// already have layout params, or this call has nothing to write to.
						p.height = (int)((height-heightNow) * interpolatedTime + heightNow);
						p.width = (int)((width-widthNow) * interpolatedTime + widthNow);
						mView.requestLayout();
	}

}
