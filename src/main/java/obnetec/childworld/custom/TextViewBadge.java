/*
 * TextView that forces a square size equal to its own measured height.
 */
package obnetec.childworld.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewBadge extends TextView {
    public TextViewBadge(Context context) {
        super(context);
    }

    public TextViewBadge(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewBadge(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures normally first, then copies the height into the width. For example, 40x24
        // becomes 24x24, so text wider than the height is clipped.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Assuming height > width
        this.setMeasuredDimension(this.getMeasuredHeight(), this.getMeasuredHeight());
    }
}
