// Stands in for the open-source swipe-card view whose names the code uses (Swipecards'
// com.lorentzos.flingswipe.SwipeFlingAdapterView, not on Maven Central): written anew here with
// just the members this app calls.
package obnetec.childworld.flingswipe;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;

/**
 * A stack of swipe cards over an Adapter. Adapter item 0 is the top card, with up to
 * MAX_VISIBLE - 1 of the following items stacked under it. The top card follows the finger; let
 * go further than a quarter of the stack's width to the left or the right, it flies off on that
 * side and the fling listener is told (removeFirstObjectInAdapter, then onLeftCardExit or
 * onRightCardExit with the card's item). A shorter drag brings it back, a tap calls
 * onItemClicked. The stack is built again whenever the adapter reports a change.
 * <p>
 * Cards get FrameLayout.LayoutParams (size, margins and layout_gravity are honoured).
 */
public class SwipeFlingAdapterView extends AdapterView<Adapter> {

    private static final int MAX_VISIBLE = 4;
    // onAdapterAboutToEmpty is called when the adapter holds this many items or fewer
    private static final int MIN_ADAPTER_STACK = 6;
    // rotation of the top card when dragged a whole stack width
    private static final float ROTATION_DEGREES = 15f;
    private static final int RETURN_DURATION = 200;
    private static final int EXIT_DURATION = 250;

    private Adapter mAdapter;
    private AdapterDataSetObserver mDataSetObserver;

    /**
     * Set when the adapter changed; the next layout pass then builds the stack again.
     */
    private boolean mStackChanged;

    private onFlingListener mFlingListener;
    private OnItemClickListener mOnItemClickListener;

    /**
     * The top card, and the adapter position it shows.
     */
    private View mActiveCard;
    private int mActivePosition;

    /**
     * The touch handler of the top card; null while the stack is empty. CardsAdapter hands it
     * the touches that land on a card's scrolling text.
     */
    FlingCardListener flingCardListener;

    public SwipeFlingAdapterView(Context context) {
        super(context);
    }

    public SwipeFlingAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeFlingAdapterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public Adapter getAdapter() {
        return mAdapter;
    }

    /**
     * Setting the same adapter again is allowed: the old observer is dropped first.
     */
    @Override
    public void setAdapter(Adapter adapter) {
        if (mAdapter != null && mDataSetObserver != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
            mDataSetObserver = null;
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mDataSetObserver = new AdapterDataSetObserver();
            mAdapter.registerDataSetObserver(mDataSetObserver);
        }
        mStackChanged = true;
        requestLayout();
    }

    /**
     * @return the top card, or null when the stack is empty.
     */
    @Override
    public View getSelectedView() {
        return mActiveCard;
    }

    @Override
    public void setSelection(int position) {
        throw new UnsupportedOperationException("Not supported");
    }

    public void setFlingListener(onFlingListener flingListener) {
        this.mFlingListener = flingListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            measureCard(getChildAt(i));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mAdapter == null) {
            return;
        }
        if (mStackChanged) {
            layoutChildren(0, mAdapter.getCount());
        } else {
            for (int i = 0; i < getChildCount(); i++) {
                positionCard(getChildAt(i));
            }
        }
    }

    /**
     * Builds the stack now from the adapter: the card of startingIndex on top, the next ones
     * under it, up to MAX_VISIBLE cards. The top card is asked for last, so after a full build
     * the adapter's last getView is for position startingIndex.
     */
    public void layoutChildren(int startingIndex, int adapterCount) {
        mStackChanged = false;
        removeAllViewsInLayout();
        mActiveCard = null;
        flingCardListener = null;
        int lastIndex = Math.min(adapterCount, startingIndex + MAX_VISIBLE) - 1;
        for (int position = lastIndex; position >= startingIndex; position--) {
            addCard(mAdapter.getView(position, null, this));
        }
        if (getChildCount() > 0) {
            setTopView(startingIndex);
        }
        if (mFlingListener != null && adapterCount <= MIN_ADAPTER_STACK) {
            mFlingListener.onAdapterAboutToEmpty(adapterCount);
        }
        invalidate();
    }

    /**
     * Adds a card on top of the ones already added, measured and placed at once, because
     * layoutChildren may run outside a layout pass.
     */
    private void addCard(View card) {
        ViewGroup.LayoutParams lp = card.getLayoutParams();
        if (lp == null) {
            lp = generateDefaultLayoutParams();
        } else if (!checkLayoutParams(lp)) {
            lp = generateLayoutParams(lp);
        }
        addViewInLayout(card, -1, lp, true);
        measureCard(card);
        positionCard(card);
    }

    private void measureCard(View card) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) card.getLayoutParams();
        int widthSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin, lp.width);
        int heightSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY),
                getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin, lp.height);
        card.measure(widthSpec, heightSpec);
    }

    /**
     * Places a card by its layout_gravity, as a FrameLayout would (top start when none is given).
     */
    private void positionCard(View card) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) card.getLayoutParams();
        int width = card.getMeasuredWidth();
        int height = card.getMeasuredHeight();
        int gravity = lp.gravity == FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY ? Gravity.TOP | Gravity.START : lp.gravity;
        int absoluteGravity = Gravity.getAbsoluteGravity(gravity, getLayoutDirection());

        int childLeft;
        switch (absoluteGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.CENTER_HORIZONTAL:
                childLeft = getPaddingLeft() + (getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - width) / 2
                        + lp.leftMargin - lp.rightMargin;
                break;
            case Gravity.RIGHT:
                childLeft = getMeasuredWidth() - getPaddingRight() - width - lp.rightMargin;
                break;
            default:
                childLeft = getPaddingLeft() + lp.leftMargin;
                break;
        }

        int childTop;
        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.CENTER_VERTICAL:
                childTop = getPaddingTop() + (getMeasuredHeight() - getPaddingTop() - getPaddingBottom() - height) / 2
                        + lp.topMargin - lp.bottomMargin;
                break;
            case Gravity.BOTTOM:
                childTop = getMeasuredHeight() - getPaddingBottom() - height - lp.bottomMargin;
                break;
            default:
                childTop = getPaddingTop() + lp.topMargin;
                break;
        }
        card.layout(childLeft, childTop, childLeft + width, childTop + height);
    }

    /**
     * The last child drawn is the top card; only it follows touches.
     */
    private void setTopView(int position) {
        mActiveCard = getChildAt(getChildCount() - 1);
        mActivePosition = position;
        flingCardListener = new FlingCardListener(mActiveCard, mAdapter.getItem(position));
        mActiveCard.setOnTouchListener(flingCardListener);
    }

    @Override
    public FrameLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new FrameLayout.LayoutParams(getContext(), attrs);
    }

    @Override
    protected FrameLayout.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        if (p instanceof MarginLayoutParams) {
            return new FrameLayout.LayoutParams((MarginLayoutParams) p);
        }
        return new FrameLayout.LayoutParams(p);
    }

    @Override
    protected FrameLayout.LayoutParams generateDefaultLayoutParams() {
        return new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof FrameLayout.LayoutParams;
    }

    private class AdapterDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            mStackChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            mStackChanged = true;
            requestLayout();
        }
    }

    /**
     * Drags the top card. It reads raw screen coordinates, so it can also be handed touches that
     * landed on a view inside the card.
     */
    class FlingCardListener implements View.OnTouchListener {
        private final View mCard;
        private final Object mDataObject;
        private final int mTouchSlop;
        private float mDownX;
        private float mDownY;
        // where the card was when the touch began (it may still be on its way back)
        private float mStartX;
        private float mStartY;
        // a touch is in progress
        private boolean mTracking;
        // the touch moved further than a tap may
        private boolean mDragging;
        // the card is flying off; it takes no more touches
        private boolean mExiting;

        FlingCardListener(View card, Object dataObject) {
            this.mCard = card;
            this.mDataObject = dataObject;
            this.mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (mExiting) {
                return true;
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mCard.animate().cancel();
                    startTracking(event);
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (!mTracking) {
                        startTracking(event);
                    }
                    float dx = event.getRawX() - mDownX;
                    float dy = event.getRawY() - mDownY;
                    if (!mDragging && Math.hypot(dx, dy) > mTouchSlop) {
                        mDragging = true;
                        requestDisallowInterceptTouchEvent(true);
                    }
                    if (mDragging) {
                        float x = mStartX + dx;
                        mCard.setTranslationX(x);
                        mCard.setTranslationY(mStartY + dy);
                        mCard.setRotation(getWidth() > 0 ? ROTATION_DEGREES * x / getWidth() : 0);
                        if (mFlingListener != null) {
                            mFlingListener.onScroll(getScrollProgress(x));
                        }
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    mTracking = false;
                    if (!mDragging) {
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onItemClicked(mActivePosition, mDataObject);
                        }
                    } else {
                        float distance = mStartX + event.getRawX() - mDownX;
                        if (distance < -getThreshold()) {
                            exit(true);
                        } else if (distance > getThreshold()) {
                            exit(false);
                        } else {
                            returnToCenter();
                        }
                    }
                    mDragging = false;
                    break;

                case MotionEvent.ACTION_CANCEL:
                    mTracking = false;
                    if (mDragging) {
                        returnToCenter();
                    }
                    mDragging = false;
                    break;
            }
            return true;
        }

        private void startTracking(MotionEvent event) {
            mDownX = event.getRawX();
            mDownY = event.getRawY();
            mStartX = mCard.getTranslationX();
            mStartY = mCard.getTranslationY();
            mTracking = true;
            mDragging = false;
        }

        /**
         * A card counts as flung when let go further than this from the middle.
         */
        private float getThreshold() {
            return getWidth() / 4f;
        }

        /**
         * -1 at the left threshold, 1 at the right one, 0 in the middle.
         */
        private float getScrollProgress(float dx) {
            float threshold = getThreshold();
            if (threshold <= 0) {
                return 0;
            }
            return Math.max(-1f, Math.min(1f, dx / threshold));
        }

        private void returnToCenter() {
            mCard.animate()
                    .translationX(0)
                    .translationY(0)
                    .rotation(0)
                    .setInterpolator(new DecelerateInterpolator())
                    .setDuration(RETURN_DURATION);
            if (mFlingListener != null) {
                mFlingListener.onScroll(0);
            }
        }

        /**
         * Flies the card off on one side, then tells the listener.
         */
        private void exit(final boolean left) {
            mExiting = true;
            float distance = getWidth() + mCard.getWidth();
            mCard.animate()
                    .translationX(left ? -distance : distance)
                    .setInterpolator(new DecelerateInterpolator())
                    .setDuration(EXIT_DURATION)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            if (mFlingListener != null) {
                                mFlingListener.removeFirstObjectInAdapter();
                                if (left) {
                                    mFlingListener.onLeftCardExit(mDataObject);
                                } else {
                                    mFlingListener.onRightCardExit(mDataObject);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * The host's side of the stack.
     */
    public interface onFlingListener {
        /**
         * The top card has left the stack: the adapter should drop its first item and notify.
         */
        void removeFirstObjectInAdapter();

        void onLeftCardExit(Object dataObject);

        void onRightCardExit(Object dataObject);

        /**
         * The stack was built while the adapter held MIN_ADAPTER_STACK items or fewer.
         */
        void onAdapterAboutToEmpty(int itemsInAdapter);

        /**
         * The top card is being dragged: -1 (at the left threshold) to 1 (at the right one).
         */
        void onScroll(float scrollProgressPercent);
    }

    public interface OnItemClickListener {
        void onItemClicked(int itemPosition, Object dataObject);
    }
}
