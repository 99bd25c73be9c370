/*
 * Drives the home screen's collapsible top bar and the draggable bottom panel, using measured view
 * sizes and property animators. `setUpInitialPositions` places the panel at its collapsed spot
 * once the views have been laid out. `processOnTouch` then drags the panel by its top and, on
 * release, calls `animateBottomPannel`, which snaps it fully up or down. View tags carry shared
 * state between calls. A "1" tag on the child picture and nickname buttons locks the top-bar
 * toggle. The title bar's "open"/"close" tag records the last toggle, and the panel's
 * "open"/"close" tag records where it settled.
 */
package obnetec.childworld.ui.home;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import obnetec.childworld.ActivityChildWorldMain;
import obnetec.childworld.R;
import obnetec.childworld.tools.FrameLayoutAnimHelper;
import obnetec.childworld.tools.LinearLayoutAnimHelper;
import obnetec.childworld.tools.Tools;

public class HomeAnimationHelper {
    private Context _context;


    /**
     * Only ANIMATING and READY are assigned in this class. While ANIMATING, `processOnTouch`
     * ignores every event until a snap animation ends.
     */
    public enum State {ABOUT_TO_ANIMATE, ANIMATING, READY, TRACKING, FLYING};
    private State mState = State.READY;
    /**
     * Pixel offset subtracted from the toolbar height wherever the collapsed panel position is
     * worked out, and added to the main content height at setup.
     */
    int _topDelta;

    private FrameLayoutAnimHelper mFrameLayoutAnimHelperUpperContainer;
    private FrameLayoutAnimHelper mFrameLayoutAnimHelperButtonContainer;

    private RelativeLayout mPartialSelectChildTitleBarMainContainer;
    private LinearLayout openBottomContainer;
    private LinearLayout middleContentContainer;
    private LinearLayout toolbarContainer;
    private FrameLayout buttonContainer;
    private FrameLayout mainContentContainer;

    private View _rootView;
    /**
     * Finger y from the last ACTION_DOWN, or from the last pointer at ACTION_UP. MOVE deltas are
     * measured against it.
     */
    private int touchedPointY = 0;
    /**
     * Holds the last MOVE delta in pixels. Negative means the finger went up. It is reset to 0 on
     * ACTION_DOWN.
     */
    private int speed = 0;
    /**
     * Release speed, in pixels per move event, above which the panel snaps by direction instead of
     * by position.
     */
    private final int SPEED_LIMIT_TO_ANIMATE = 20;


    /**
     * Looks up the containers once. The root must hold each id with the cast layout type, or the
     * constructor throws.
     */
    public HomeAnimationHelper (Context context, View homeRootView, int topDelta){
        _context = context;
        _topDelta = topDelta;
        _rootView = homeRootView;
        mPartialSelectChildTitleBarMainContainer = (RelativeLayout)homeRootView.findViewById(R.id.partialSelectChildTitleBarMainContainer);
        openBottomContainer = (LinearLayout)homeRootView.findViewById(R.id.openBottomContainer);
        middleContentContainer = (LinearLayout)homeRootView.findViewById(R.id.middleContentContainer);
        toolbarContainer = (LinearLayout)homeRootView.findViewById(R.id.toolbarContainer);
        buttonContainer = (FrameLayout)homeRootView.findViewById(R.id.buttonContainer);
        mainContentContainer = (FrameLayout) homeRootView.findViewById(R.id.mainContentContainer);
    }

    /**
     * Gives "open" or "close" once a snap animation has finished, and whatever tag the layout set
     * before that.
     */
    public Object getButtonContainerTag()
    {
        return buttonContainer.getTag();
    }
    /**
     * Toggles the title bar between 190dp and 66dp over 300ms. The middle container is resized and
     * the panel moved by the same difference, so content below stays in place.
     */
    public void animateTopBarWithDependensies()
    {
        // Animating height for topBar and height for middleContentContainer
        ImageButton childPicture =  (ImageButton)_rootView.findViewById(R.id.imgBtnBarHomeChildPicture);
        Button childNickName = (Button)_rootView.findViewById(R.id.childPickerButton);
        // Both tags must already be non-null. A "1" means a toggle is running, so a second call
        // returns without starting another.
        if (childPicture.getTag().equals("1") || childNickName.getTag().equals("1"))
            return;
        childPicture.setTag("1");
        childNickName.setTag("1");
        int maxTopBarHeight = 190;
        int minTopBarHeight = 66;
        int maxMiddleMarginTop = 100;
        int miniMiddleMarginTop = 40;

        // Converts dp to pixels. At density 2 the bar runs between 380px and 132px, a difference
        // of 248px.
        maxTopBarHeight = Tools.getDpPixels(_context, maxTopBarHeight);
        minTopBarHeight = Tools.getDpPixels(_context, minTopBarHeight);
        maxMiddleMarginTop = Tools.getDpPixels(_context, maxMiddleMarginTop);
        miniMiddleMarginTop = Tools.getDpPixels(_context, miniMiddleMarginTop);
        AnimatorSet animator = new AnimatorSet();

        ObjectAnimator anim1;
        ObjectAnimator anim2;
        ObjectAnimator anim3;

        //Animating top bar
        if (mPartialSelectChildTitleBarMainContainer.getHeight() != minTopBarHeight && mPartialSelectChildTitleBarMainContainer.getHeight() >= maxTopBarHeight) {
            // Will make layout smaller
            mPartialSelectChildTitleBarMainContainer.setTag("close");
            // Shrinks the bar when it is at full height or taller, and tags it "close". With the
            // numbers above, the middle container grows by 248px.
            anim1 = ObjectAnimator.ofInt(getUpperContainer(), "height", maxTopBarHeight, minTopBarHeight);
            int middleTopDpMargin = middleContentContainer.getHeight();
            anim2 = ObjectAnimator.ofInt(new FrameLayoutAnimHelper(middleContentContainer), "height", middleTopDpMargin, middleTopDpMargin + (maxTopBarHeight - minTopBarHeight));

            // Animating buttonContainer
            // Get the top of the buttonContainer
            int y = buttonContainer.getTop();
            // If the panel sits above the collapsed line (root height minus toolbar and bar
            // heights), it snaps to the top. Otherwise it moves down by the bar's height change.
            if (y < (_rootView.getHeight() - (toolbarContainer.getHeight() + mPartialSelectChildTitleBarMainContainer.getHeight()))) {
                y = 0;
            }
            else {
                y += (maxTopBarHeight - minTopBarHeight);
            }
            anim3 = ObjectAnimator.ofInt(getButtonContainer(), "top", buttonContainer.getTop(), y);
        }
        else{
            mPartialSelectChildTitleBarMainContainer.setTag("open");
            // Any other height, including a partly animated one, counts as collapsed. The bar is
            // then grown from its minimum and tagged "open", and the middle container loses the
            // difference.
            anim1 = ObjectAnimator.ofInt(getUpperContainer(), "height", minTopBarHeight, maxTopBarHeight);
            int middleTopDpMargin = middleContentContainer.getHeight();
            anim2 = ObjectAnimator.ofInt(new FrameLayoutAnimHelper(middleContentContainer), "height", middleTopDpMargin, middleTopDpMargin - (maxTopBarHeight - minTopBarHeight));
            // Animating buttonContainer
            // Get the top of the buttonContainer

            int y = buttonContainer.getTop();
            // A panel top within the expanded bar's height goes to 0. Any lower top moves up by
            // the difference.
            if (y < maxTopBarHeight)
                y = 0;
            else
            {
                y -= (maxTopBarHeight - minTopBarHeight);
            }
            anim3 = ObjectAnimator.ofInt(getButtonContainer(), "top", buttonContainer.getTop(), y);
        }

        anim1.setupStartValues();
        // All three animations share one 300ms run, so the bar, middle content and panel move in
        // step.
        animator.playTogether(anim1, anim2, anim3);
        animator.setDuration(300);
        animator.start();

        animator.addListener( new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator){
            }

            @Override
            public void onAnimationEnd(Animator animator){
                // Releases the lock taken above once the run ends.
                childPicture.setTag("0");
                childNickName.setTag("0");
            }

            @Override
            public void onAnimationCancel(Animator animator){}

            @Override
            public void onAnimationRepeat(Animator animator){}
        });
    }

    /**
     * Reads measured heights, so it gives meaningful positions only after layout. The main content
     * height grows by `_topDelta`.
     */
    public void setUpInitialPositions()
    {
        mainContentContainer.getLayoutParams().height = mainContentContainer.getHeight() + _topDelta;

        int height = middleContentContainer.getHeight() - toolbarContainer.getHeight();

        // Only when the middle container is taller than the toolbar is it shrunk by the toolbar
        // height and the panel placed at its collapsed top.
        if (height > 0) {
            LinearLayoutAnimHelper linearLayoutAnimHelper = new LinearLayoutAnimHelper(middleContentContainer);
            linearLayoutAnimHelper.setHeight(height);
            // For example, root 1920, toolbar 200, `_topDelta` 50 and bar 132 give a top of 1920 −
            // (150 + 132) = 1638.
            getButtonContainer().setTop(_rootView.getHeight() - ((toolbarContainer.getHeight() - _topDelta) + mPartialSelectChildTitleBarMainContainer.getHeight()));
        }

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) openBottomContainer.getLayoutParams();
        // Pushes the bottom content down by the toolbar height less `_topDelta`, matching the
        // panel's offset.
        layoutParams.setMargins(0, toolbarContainer.getHeight() - _topDelta, 0, 0);
        openBottomContainer.setLayoutParams(layoutParams);
    }

    // Lazy
    private FrameLayoutAnimHelper getButtonContainer()
    {
        // Creates one helper per container on first use and reuses it for later animators and drag
        // updates.
        if (mFrameLayoutAnimHelperButtonContainer == null)
        {
            mFrameLayoutAnimHelperButtonContainer = new FrameLayoutAnimHelper(buttonContainer);
        }
        return mFrameLayoutAnimHelperButtonContainer;
    }

    private FrameLayoutAnimHelper getUpperContainer()
    {
        if (mFrameLayoutAnimHelperUpperContainer == null)
        {
            mFrameLayoutAnimHelperUpperContainer = new FrameLayoutAnimHelper(mPartialSelectChildTitleBarMainContainer);
        }
        return mFrameLayoutAnimHelperUpperContainer;
    }

    /**
     * Settles the panel after a release. `last` is the finger y from ACTION_UP.
     */
    public void animateBottomPannel(int last) {
        // If last is below the the limit then go to bottom
        int minHeight = 0;
        // An "open" bar is collapsed first, and the panel's collapsed position is then computed
        // with the 66dp bar height.
        if (mPartialSelectChildTitleBarMainContainer.getTag().toString().startsWith("open")) {
            minHeight = Tools.getDpPixels(_context, 66); //Shrink to very buttom.
            animateTopBarWithDependensies();
        }

        // A fast upward release (speed below −20) opens the panel, and a fast downward one (20 or
        // more) closes it. Otherwise the position decides. With last = 150, a top of 250 is under
        // 300 and not 0, so the panel opens. A top of 0 or 300 closes it.
        if (speed < -SPEED_LIMIT_TO_ANIMATE) {
            startOpenFromBottomAnimation();
        }
        else if (speed >= SPEED_LIMIT_TO_ANIMATE) {
            // Moving to close position
            startCloseToBottomAnimation(minHeight);
        }
        else
        {
            // Check if the moved view is close to top of the view, if close open (top) ELSE (bottom)
            if (buttonContainer.getTop() < last * 2 && buttonContainer.getTop() != 0)
            {
                if (buttonContainer.getTop() < last * 2)
                {
                    // moving up
                    startOpenFromBottomAnimation();
                }

            }
            else
            {
                // Moving to close position
                startCloseToBottomAnimation(minHeight);
            }
        }
    }

    /**
     * Animates the panel top to the collapsed line over 300ms, then marks it READY and tags it
     * "close".
     */
    public void startCloseToBottomAnimation(int minHeight)
    {
        mState = State.ANIMATING;
        openBottomContainer.clearAnimation();

        int fromY = buttonContainer.getTop();
        int toY;
        // A `minHeight` of 0 falls back to the bar's current height.
        if (minHeight == 0)
            minHeight = mPartialSelectChildTitleBarMainContainer.getHeight(); //If the main page caller has no top bar.
        // Same formula as in setup. With `minHeight` 132 and the earlier numbers, the result is
        // 1638.
        toY = _rootView.getHeight() - ((toolbarContainer.getHeight() - _topDelta) + minHeight);
        ObjectAnimator anim3 = ObjectAnimator.ofInt(getButtonContainer(), "top",fromY, toY);
        anim3.setupStartValues();
        anim3.setDuration(300);
        anim3.start();
        anim3.addListener( new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator){
            }

            @Override
            public void onAnimationEnd(Animator animator){
                mState = State.READY;
                buttonContainer.setTag("close");
            }

            @Override
            public void onAnimationCancel(Animator animator){}

            @Override
            public void onAnimationRepeat(Animator animator){}

        });
    }

    /**
     * Animates the panel top to 0 over 300ms, then marks it READY and tags it "open".
     */
    public void startOpenFromBottomAnimation()
    {
        mState = State.ANIMATING;
        openBottomContainer.clearAnimation();
        int fromY = buttonContainer.getTop();
        int toY = 0;
        ObjectAnimator anim3 = ObjectAnimator.ofInt(getButtonContainer(), "top", fromY , toY);
        anim3.setupStartValues();
        anim3.setDuration(300);
        anim3.start();
        anim3.addListener( new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator){
            }
            @Override
            public void onAnimationEnd(Animator animator){
                mState = State.READY;
                buttonContainer.setTag("open");
            }

            @Override
            public void onAnimationCancel(Animator animator){}

            @Override
            public void onAnimationRepeat(Animator animator){}
        });
    }

    /**
     * Touch handler for the panel. DOWN records the start, MOVE drags with clamping, and UP hands
     * off to the snap logic. Only handled MOVE events return true.
     */
    public boolean processOnTouch(View v, MotionEvent event)
    {
        if (mState == State.ANIMATING)
        {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP)
        {
            // On UP the touched view's tag must be a non-null String, or the cast or `startsWith`
            // throws.
            String tag = (String)v.getTag();
            int minHeight = _rootView.getHeight() + toolbarContainer.getHeight() - mPartialSelectChildTitleBarMainContainer.getHeight();
            // Snaps when the view's tag starts with "true" or the panel is away from the top. A
            // panel already at 0 with any other tag is left alone.
            if ((tag.startsWith("true")) || buttonContainer.getTop() != 0)
            {
                // Uses the last pointer's y as the `last` argument for the position test.
                touchedPointY = (int)event.getY(event.getPointerCount()-1);
                // Posts the snap through the main activity instance so the animators start on the
                // UI thread.
                ActivityChildWorldMain.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        animateBottomPannel(touchedPointY);
                    }
                });
            }
        }
        else if(event.getAction() == MotionEvent.ACTION_DOWN)
        {
            touchedPointY = (int)event.getY();
            speed = 0;
            // Stops any running view animation on the bottom content before a new drag starts.
            openBottomContainer.clearAnimation();
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            try {
                // The delta is taken against the DOWN point, and `speed` keeps it for the release
                // check.
                int deltaY = (int) (event.getY() - touchedPointY);
                speed = deltaY;
                int newY = buttonContainer.getTop() + deltaY;
                FrameLayoutAnimHelper frameLayoutAnimHelper = getButtonContainer();
                // Clamps the new top between 0 and root height minus bar and toolbar heights. For
                // example, with root 1920, bar 132 and toolbar 200, the limit is 1588.
                if ((newY + toolbarContainer.getHeight()) > _rootView.getHeight() - mPartialSelectChildTitleBarMainContainer.getHeight())
                {
                    frameLayoutAnimHelper.setTop(_rootView.getHeight() - (mPartialSelectChildTitleBarMainContainer.getHeight() + toolbarContainer.getHeight()));
                }
                else if (newY < 0)
                    frameLayoutAnimHelper.setTop(0);
                else
                    frameLayoutAnimHelper.setTop(newY);
                // Consumes the move so the drag keeps receiving events. Any exception falls
                // through to return false.
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
         return false;
    }


}
