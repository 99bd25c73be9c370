/*
 * TextView that applies the app font through UIUtils.assignFont, except in the layout editor, and
 * ellipsizes overflowing text at the end. The ellipsize call sits outside the edit-mode check, so
 * previews show it too.
 */
package obnetec.childworld.custom;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressWarnings("unused")
public class ObnetecTextView extends TextView {
	public ObnetecTextView(Context context) {
		super(context);

		if (!isInEditMode())
			UIUtils.assignFont(this);
		this.setEllipsize(TextUtils.TruncateAt.END);
	}

	public ObnetecTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		if (!isInEditMode())
			UIUtils.assignFont(this);
		this.setEllipsize(TextUtils.TruncateAt.END);
	}

	public ObnetecTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		if (!isInEditMode())
			UIUtils.assignFont(this);
		this.setEllipsize(TextUtils.TruncateAt.END);
	}
}
