package obnetec.childworld.tools;

import android.view.View;
import android.view.ViewGroup;

/**
 * Target for ObjectAnimator properties "height" and "top" on a view. Height goes to the layout
 * params' height. Top goes to the top margin, so the view's parent must honour margins and place
 * the view from its top edge (as a FrameLayout does with top gravity). Both survive later layouts.
 */
public class FrameLayoutAnimHelper {

    private View mView;

    public FrameLayoutAnimHelper(View view) {
        mView = view;
    }

    public int getHeight() {
        return mView.getHeight();
    }

    public void setHeight(int height) {
        mView.getLayoutParams().height = height;
        mView.requestLayout();
    }

    public int getTop() {
        return mView.getTop();
    }

    public void setTop(int top) {
        ((ViewGroup.MarginLayoutParams) mView.getLayoutParams()).topMargin = top;
        mView.requestLayout();
    }
}
