/*
 * Compound view that inflates layout_badge into itself, holding an image button and a count badge.
 * init reads the optional Badge attributes to set the maximum count, the button drawable, the text
 * colour, the badge fill and the padding. setBadge caps the count and hides the badge for counts
 * of zero or below. Clicks on the badge layout are forwarded to the button, and setOnClickListener
 * attaches to the button, so one listener serves both areas.
 */
package obnetec.childworld.custom;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import obnetec.childworld.R;

public class BadgeView extends RelativeLayout {

    private ImageView mButton;
    private RelativeLayout mBadgeLayout;
    private TextViewBadge mTextCount;
    /**
     * Last value passed to setBadge, already capped at mMaxCount.
     */
    private int mBadgeCount = 0;
    /**
     * Upper bound for the displayed count. The badgeValueMax attribute can override it.
     */
    private int mMaxCount = 999;

    public BadgeView(Context context) {
        super(context);
        init(context, null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BadgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Inflation must come first, because the findViewById calls below look up views from
        // layout_badge.
        inflate(getContext(), R.layout.layout_badge, this);
        mTextCount = (TextViewBadge) findViewById(R.id.text_count);
        mButton = (ImageView) findViewById(R.id.button_badge);
        mBadgeLayout = (RelativeLayout) findViewById(R.id.badge_layout);

        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.Badge);
            mMaxCount = ta.getInt(R.styleable.Badge_badgeValueMax, mMaxCount);

            Drawable drawableButton = ta.getDrawable(R.styleable.Badge_badgeButton);
            if (drawableButton != null) {
                mButton.setBackground(drawableButton);
            }

            ColorStateList textColor = ta.getColorStateList(R.styleable.Badge_badgeTextColor);
            if (textColor != null) {
                mTextCount.setTextColor(textColor);
            }

            ColorStateList bgColor = ta.getColorStateList(R.styleable.Badge_badgeBackground);
            // The cast requires the badge's background to be a ShapeDrawable. Only the default
            // colour of the list is applied, so state-specific colours are not used.
            if (bgColor != null) {
                ((ShapeDrawable) mTextCount.getBackground()).getPaint().setColor(bgColor.getDefaultColor());
            }

            // Read as a plain int and applied as pixels, with no dp conversion. Zero or a negative
            // value keeps the layout's own padding.
            int paddingPixels = ta.getInt(R.styleable.Badge_badgePadding, 0);
            if (paddingPixels > 0) {
                mBadgeLayout.setPadding(paddingPixels, paddingPixels, paddingPixels, paddingPixels);
            }

            // The TypedArray is released here, and nothing reads ta after this point.
            ta.recycle();
        }

        mBadgeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards to mButton, so whatever listener setOnClickListener installed also
                // fires for taps on the badge area.
                mButton.callOnClick();
            }
        });
    }

    public void setBadge(int badgeCount) {
        // With the default maximum, setBadge(1500) shows 999, while setBadge(0) or setBadge(-3)
        // hides the text. Visibility is decided from the raw argument.
        mBadgeCount = (badgeCount <= mMaxCount ? badgeCount : mMaxCount);

        if (badgeCount > 0) {
            mTextCount.setVisibility(VISIBLE);
            mTextCount.setText(String.valueOf(mBadgeCount));
        } else {
            mTextCount.setVisibility(GONE);
        }
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        mButton.setOnClickListener(l);
    }

}
