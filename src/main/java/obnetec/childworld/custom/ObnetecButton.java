/*
 * Button that applies the app font through UIUtils.assignFont in every constructor. The
 * isInEditMode check skips loading asset fonts inside the layout editor preview.
 */
package obnetec.childworld.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

@SuppressWarnings("unused")
public class ObnetecButton extends Button {

    public ObnetecButton(Context context) {
        super(context);

        if (!isInEditMode()) {
            UIUtils.assignFont(this);
        }
    }

    public ObnetecButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode()) {
            UIUtils.assignFont(this);
        }
    }

    public ObnetecButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (!isInEditMode()) {
            UIUtils.assignFont(this);
        }
    }
}
