// Stands in for the open-source AnimatedExpandableListView widget whose names the code uses
// (com.idunnololz.widgets, not on Maven Central): written anew here with just the members this
// app calls.
package obnetec.childworld.ui.expandableList;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * An ExpandableListView that can open and close a group with a short animation: the group's
 * child rows fade in or out while the rows under them slide down or up by the height the
 * children take. The expanded state itself changes the way ExpandableListView changes it: an
 * expand at once, a collapse when its animation ends.
 */
public class AnimatedExpandableListView extends ExpandableListView {

    private static final int ANIMATION_DURATION = 200;

    /**
     * The running animation, or null. Only one group animates at a time.
     */
    private ValueAnimator mAnimator;

    public AnimatedExpandableListView(Context context) {
        super(context);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Expands the group now, then animates its child rows in once the list has laid them out.
     *
     * @return true if the group was expanded, false if it already was.
     */
    public boolean expandGroupWithAnimation(final int groupPosition) {
        endAnimation();
        boolean expanded = expandGroup(groupPosition);
        if (expanded) {
            // The children exist only after the next layout, which runs before the next draw.
            getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    getViewTreeObserver().removeOnPreDrawListener(this);
                    if (isGroupExpanded(groupPosition)) {
                        animateGroup(groupPosition, true);
                    }
                    return true;
                }
            });
        }
        return expanded;
    }

    /**
     * Animates the group's visible child rows out, then collapses the group. Without visible
     * children (or before the list is laid out) the group collapses at once.
     *
     * @return true if the group was expanded and is being collapsed, false if it was collapsed.
     */
    public boolean collapseGroupWithAnimation(int groupPosition) {
        endAnimation();
        if (!isGroupExpanded(groupPosition)) {
            return false;
        }
        if (isLayoutRequested() || !animateGroup(groupPosition, false)) {
            collapseGroup(groupPosition);
        }
        return true;
    }

    /**
     * Finishes a running animation at once, including the collapse it ends with.
     */
    private void endAnimation() {
        if (mAnimator != null) {
            mAnimator.end();
        }
    }

    /**
     * Starts the animation of one group over the rows the list shows now.
     *
     * @return false if none of the group's child rows is on screen, so nothing was started.
     */
    private boolean animateGroup(final int groupPosition, final boolean expanding) {
        final List<View> groupRows = new ArrayList<>();
        final List<View> rowsBelow = new ArrayList<>();
        int height = 0;
        int firstPosition = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            View row = getChildAt(i);
            long packed = getExpandableListPosition(firstPosition + i);
            if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_CHILD
                    && getPackedPositionGroup(packed) == groupPosition) {
                groupRows.add(row);
                height += row.getHeight() + getDividerHeight();
            } else if (!groupRows.isEmpty()) {
                rowsBelow.add(row);
            }
        }
        if (groupRows.isEmpty()) {
            return false;
        }

        final int distance = height;
        // The value is how much of the group is shown: 0 to 1 when opening, 1 to 0 when closing.
        mAnimator = ValueAnimator.ofFloat(expanding ? 0f : 1f, expanding ? 1f : 0f);
        mAnimator.setDuration(ANIMATION_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setShown(groupRows, rowsBelow, distance, (Float) animation.getAnimatedValue());
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animation.removeListener(this);
                mAnimator = null;
                setShown(groupRows, rowsBelow, distance, 1f);
                if (!expanding) {
                    collapseGroup(groupPosition);
                }
            }
        });
        // The first frame must not show the rows in their final place.
        setShown(groupRows, rowsBelow, distance, expanding ? 0f : 1f);
        mAnimator.start();
        return true;
    }

    private static void setShown(List<View> groupRows, List<View> rowsBelow, int distance, float shown) {
        for (View row : groupRows) {
            row.setAlpha(shown);
        }
        for (View row : rowsBelow) {
            row.setTranslationY(-distance * (1f - shown));
        }
    }

    /**
     * The adapter base of this list. Subclasses give their child rows through getRealChildView
     * and getRealChildrenCount; the list asks for them through getChildView and getChildrenCount.
     */
    public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

        public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent);

        public abstract int getRealChildrenCount(int groupPosition);

        @Override
        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View row = getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
            // A recycled row may come from a group that was animating.
            row.setAlpha(1f);
            row.setTranslationY(0f);
            return row;
        }

        @Override
        public final int getChildrenCount(int groupPosition) {
            return getRealChildrenCount(groupPosition);
        }
    }
}
