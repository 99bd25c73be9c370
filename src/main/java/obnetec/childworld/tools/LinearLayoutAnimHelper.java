package obnetec.childworld.tools;

import android.widget.LinearLayout;

/**
 * Sets a LinearLayout's height through its layout params, so the height survives later layouts.
 */
public class LinearLayoutAnimHelper {

    private LinearLayout mLinearLayout;

    public LinearLayoutAnimHelper(LinearLayout linearLayout) {
        mLinearLayout = linearLayout;
    }

    public void setHeight(int height) {
        mLinearLayout.getLayoutParams().height = height;
        mLinearLayout.requestLayout();
    }
}
