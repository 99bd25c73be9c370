/*
 * Shows a family member's growth record as two tabs, one for weight and one for height, each
 * hosted in a child fragment inside a shared container, with a sliding selector bar and
 * highlighted value labels. The record passed to setClsRecord picks the starting tab in
 * onCreateView, and animateBarSelector toggles tabs by calling setWeightView or setHeightView,
 * which swap the child fragment and recolour the labels. The date switcher reports a list index
 * that replaces the shared record and refreshes both the active child and the texts from
 * setMesureText. The share button captures the container as a bitmap, slides in a share control
 * and, through the Facebook SDK, logs in if needed before opening a photo share dialog. The graph
 * button starts a graph activity from the tab, the member's sex and the shown value.
 */
package obnetec.childworld.ui.growth;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.List;

import obnetec.childworld.ActivityChildWorldMain;
import obnetec.childworld.AppChildWorld;
import obnetec.childworld.R;
import obnetec.childworld.api.classes.Records.ClsRecord;
import obnetec.childworld.custom.ObnetecTextView;
import obnetec.childworld.eventbus.events.OnGrowthMeasurementGraphArrived;
import obnetec.childworld.interfaces.OnGrowthDateChangeListener;
import obnetec.childworld.session.SessionDataManager;
import obnetec.childworld.tools.Utils;
import obnetec.childworld.ui.FragmentBase;
import obnetec.childworld.ui.animation.SlideAnimation;

public class FragmentGrowthMain extends FragmentBase
        implements View.OnClickListener,
        OnGrowthDateChangeListener, ControlGrowthShare.ShareDialogListener {
    public static final String TAG = "FragmentGrowthMain";
    private View rootView;
    private ImageButton mCloseButton;
    private AppChildWorld mApp;
    private View mSelectorView;
    private View mSelectorViewSlider;
    private View mLorelPagerContainer;
    private ImageButton mGraphButton;
    private FragmentGrowthWeight mFragmentGrowthWeight = null;
    private FragmentGrowthHeight mFragmentGrowthHeight = null;
    /**
     * Holds the active tab: width is set by setWeightView and selects the weight list and graph,
     * and height is set by setHeightView and selects the height ones.
     */
    private currentDisplay mCurrentDisplay = currentDisplay.width;
    private ObnetecTextView mTxtViewGrowthWeightPercentageLabel;
    private ObnetecTextView mTxtViewGrowthWeightPercentageValue;
    private View mWeightDivider;
    private ObnetecTextView mTxtViewGrowthWeightLabel;
    private ObnetecTextView mTxtViewGrowthWeightValue;
    private ObnetecTextView mTxtViewGrowthHeightPercentageLabel;
    private ObnetecTextView mTxtViewGrowthHeightPercentageValue;
    private View mHeightDivider;
    private ObnetecTextView mTxtViewGrowthHeightLabel;
    private ObnetecTextView mTextViewHeightValue;
    private CustomGrowthDateSwitcher mCustomGrowthDateSwitcher;
    /**
     * The record shown now, shared by the texts, the child fragments and the tab checks in
     * onClick. It must be set through setClsRecord before onCreateView runs, because onCreateView
     * reads it at once.
     */
    private ClsRecord mClsRecord;
    /**
     * Half the screen width in pixels, the distance the selector bar moves to reach the height
     * tab. For example, a 1080-pixel-wide display gives 540.
     */
    private int tabWith;
    private RelativeLayout mViewGrowthContainer;
    private CallbackManager callbackManager;
    /**
     * Bitmap captured by doShareButtonClick and later read by publishFeedDialog, so a share always
     * posts the most recent capture.
     */
    private Bitmap mGrowthBitmap = null;
    private LoginManager loginManager;
    private ImageButton mImgBtnGrowthShare;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_growth_main, container, false);
        mApp = (AppChildWorld) getActivity().getApplicationContext();
        mCloseButton = rootView.findViewById(R.id.closeGrowthFragmentButton);
        mSelectorView = rootView.findViewById(R.id.selectorView);
        mViewGrowthContainer = rootView.findViewById(R.id.mViewGrowthContainer);
        mSelectorViewSlider = rootView.findViewById(R.id.selectorViewSlider);
        setFragmentPrev("FragmentGrowthMain");

        Point point = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(point);
        tabWith = point.x / 2;
        mCloseButton.setOnClickListener(this);
        mSelectorViewSlider.setOnClickListener(this);
        mLorelPagerContainer = rootView.findViewById(R.id.lorel_fragment_growth_main_pager_container);
        mGraphButton = rootView.findViewById(R.id.showGraphButton);
        mImgBtnGrowthShare = rootView.findViewById(R.id.mImgBtnGrowthShare);

        mTxtViewGrowthWeightPercentageLabel = rootView.findViewById(R.id.mTxtViewGrowthWeightPercentageLabel);
        mTxtViewGrowthWeightPercentageValue = rootView.findViewById(R.id.mTxtViewGrowthWeightPercentageValue);

        mWeightDivider = rootView.findViewById(R.id.weightDivider);

        mTxtViewGrowthWeightLabel = rootView.findViewById(R.id.mTxtViewGrowthWeightLabel);
        mTxtViewGrowthWeightValue = rootView.findViewById(R.id.mTxtViewGrowthWeightValue);

        mTxtViewGrowthHeightPercentageLabel = rootView.findViewById(R.id.mTxtViewGrowthHeightPercentageLabel);
        mTxtViewGrowthHeightPercentageValue = rootView.findViewById(R.id.mTxtViewGrowthHeightPercentageValue);

        mHeightDivider = rootView.findViewById(R.id.heightDivider);

        mTxtViewGrowthHeightLabel = rootView.findViewById(R.id.textViewFrgmentGrowthMainHeightLabel);
        mTextViewHeightValue = rootView.findViewById(R.id.textViewFrgmentGrowthMainHeightValue);

        mCustomGrowthDateSwitcher = rootView.findViewById(R.id.mGrowthDateSwitcher);

        mGraphButton.setOnClickListener(this);
        mImgBtnGrowthShare.setOnClickListener(this);

        mCustomGrowthDateSwitcher.setOnGrowthDateChangeListener(this);
        // Picks the first tab. With a height value, mCurrentDisplay is set to width so that
        // animateBarSelector flips to the height tab. With only a weight value, setWeightView is
        // called directly. With neither, animateBarSelector flips from the current value, which
        // starts as width and therefore shows the height tab.
        if (!mClsRecord.getHeight().isEmpty()) {
            mCurrentDisplay = currentDisplay.width;
            animateBarSelector();
        } else if (!mClsRecord.getWeight().isEmpty()) {
            mCurrentDisplay = currentDisplay.height;
            setWeightView();
        } else {
            animateBarSelector();
        }

        setMesureText(mClsRecord);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The share button stays hidden until a graph result exists. Only in that case does the
        // fragment subscribe to the event bus, so that onEvent can reveal the button when the
        // graph arrives.
        if (mApp.getClsGraphRslt() == null) {
            mImgBtnGrowthShare.setVisibility(View.GONE);
            EventBus.getDefault().register(this);
        } else {
            mImgBtnGrowthShare.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The translucent background is applied 300 ms after the view exists rather than at once.
        // closeFragment clears it again before the fragment slides out.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                rootView.findViewById(R.id.growthContentLayout).setBackgroundResource(R.drawable.black_trans);
            }
        }, 300);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unsubscribes so no graph event reaches this fragment while it is paused; onResume
        // subscribes again when needed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook login and share dialogs report back through the callback manager.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    //event for growth date switcher
    @Override
    public void selectedDateChangedCallback(int record) {
        // record is an index into the member's weight list while the weight tab shows, and into
        // the height list otherwise. The chosen record replaces the shared one and is passed to
        // the child fragment created for that tab.
        if (mCurrentDisplay == currentDisplay.width) {
            mClsRecord = SessionDataManager.getChangeSelectedFamilyMember().getMemberResults().getGrowthMemberWeightResult().get(record);
            mFragmentGrowthWeight.setRecord(this.mClsRecord);
        } else {
            mClsRecord = SessionDataManager.getChangeSelectedFamilyMember().getMemberResults().getGrowthMemberHeightResult().get(record);
            mFragmentGrowthHeight.setRecord(this.mClsRecord);
        }

        setMesureText(mClsRecord);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.closeGrowthFragmentButton:
                closeFragment();
                break;

            case R.id.selectorViewSlider:
                // Refuses to switch to a tab whose value is empty in the current record. An empty
                // weight blocks leaving the height tab, and an empty height blocks leaving the
                // weight tab; otherwise the tabs toggle.
                if ((mClsRecord.getWeight().isEmpty() && mCurrentDisplay == currentDisplay.height) ||
                        (mClsRecord.getHeight().isEmpty() && mCurrentDisplay == currentDisplay.width))
                    break;
                animateBarSelector();
                break;
            case R.id.showGraphButton:
                showGraph();
                break;
            case R.id.mImgBtnGrowthShare:
                doShareButtonClick();
                break;
        }
    }

    @Override
    public void onFacebookShareClick() {
        // A new callback manager is created on every share click, and onActivityResult forwards to
        // whichever one was created last. The login and share callbacks are therefore registered
        // on that same manager.
        FacebookSdk.sdkInitialize(ActivityChildWorldMain.getInstance());

        callbackManager = CallbackManager.Factory.create();
        // With a current token the share dialog opens straight away. Otherwise a login with the
        // "user_posts" read permission runs first, and only its success path opens the dialog; a
        // cancel or an error ends the flow silently.
        if (AccessToken.getCurrentAccessToken() != null) { // already logged in
            publishFeedDialog();
        } else {
            loginManager = LoginManager.getInstance();
            loginManager.registerCallback(callbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            publishFeedDialog();
                        }

                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onError(FacebookException exception) {
                        }
                    });
            // Defining permissions for the Login request
            List<String> permissionNeeds = Arrays.asList("user_posts");
            loginManager.logInWithReadPermissions(this, permissionNeeds);

        }

    }

    private void doShareButtonClick() {

        // Both tabs capture the same container, which holds whichever child fragment is shown, so
        // the bitmap is the visible weight or height page.
        if (mCurrentDisplay == currentDisplay.width) {
            mGrowthBitmap = Utils.viewToBitmap(getContext(), mLorelPagerContainer);
        } else {
            mGrowthBitmap = Utils.viewToBitmap(getContext(), mLorelPagerContainer);
        }

        // The container's background is cleared after the capture, so the bitmap still includes
        // it.
        mLorelPagerContainer.setBackground(null);
        final ControlGrowthShare controlGrowthShare = new ControlGrowthShare(getActivity());
        controlGrowthShare.setOnFacebookShareListener(this);
        controlGrowthShare.setGrowth(mGrowthBitmap);

        // The share control is added to mViewGrowthContainer, and isControlOpen reports it as open
        // from this point until closeControl's animation ends.
        mViewGrowthContainer.addView(controlGrowthShare);
        SlideAnimation.slideInBottom(getActivity(), mViewGrowthContainer, new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // At animation start the control is given the container's width while keeping its
                // own height, so it spans the container as it slides in from the bottom.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mViewGrowthContainer.getLayoutParams().width,
                        controlGrowthShare.getLayoutParams().height);
                controlGrowthShare.setLayoutParams(layoutParams);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });

    }

    private void showGraph() {
        Intent i = new Intent(ActivityChildWorldMain.getInstance(), ActivityGrowthGraph.class);

        // The graph type follows the member's sex and the shown tab. The current measure is parsed
        // from the value text that setMesureText last wrote (shownMeasure).
        if (SessionDataManager.getCustomerInfo().getArrLstMembers().getSelectedMember().isMale()) {
            if (mCurrentDisplay == currentDisplay.height) {
                i.putExtra("type", CanvasView.GraphType.BoysHeight);
                i.putExtra("currentMeasure", shownMeasure(mTextViewHeightValue));
                i.putExtra("MeasureDate", mCustomGrowthDateSwitcher.getCurrentDate());
            } else {
                i.putExtra("type", CanvasView.GraphType.BoysWeight);
                i.putExtra("currentMeasure", shownMeasure(mTxtViewGrowthWeightValue));
                i.putExtra("MeasureDate", mCustomGrowthDateSwitcher.getCurrentDate());
            }
        } else {
            if (mCurrentDisplay == currentDisplay.height) {
                i.putExtra("type", CanvasView.GraphType.GirlsHeight);
                i.putExtra("currentMeasure", shownMeasure(mTextViewHeightValue));
                i.putExtra("MeasureDate", mCustomGrowthDateSwitcher.getCurrentDate());
            } else {
                i.putExtra("type", CanvasView.GraphType.GirlsWeight);
                i.putExtra("currentMeasure", shownMeasure(mTxtViewGrowthWeightValue));
                i.putExtra("MeasureDate", mCustomGrowthDateSwitcher.getCurrentDate());
            }
        }
        ActivityChildWorldMain.getInstance().startActivity(i);
    }

    /**
     * The shown value as a number; the "- -" of a missing value gives -1, which marks no point on
     * the chart (as the journal report's charts).
     */
    private float shownMeasure(ObnetecTextView value) {
        String text = value.getText().toString();
        // Text other than the placeholder must parse as a float. For example, "12.5" gives 12.5f,
        // and "- -" gives -1.
        return text.equals("- -") ? -1 : Float.parseFloat(text);
    }

    /**
     * Toggles the tab. From the weight tab (width) it shows height and moves the bar by tabWith;
     * from the height tab it shows weight and moves the bar back to 0.
     */
    private void animateBarSelector() {

        int moveValue = 0;
        Rect rect = new Rect();
        mSelectorView.getGlobalVisibleRect(rect);
        if (mCurrentDisplay == currentDisplay.width) {
            moveValue = setHeightView();
        } else {
            setWeightView();
        }

        // Animates translationX to moveValue over 200 ms, and setupStartValues takes the bar's
        // current translation as the start. With a 540-pixel tabWith the bar slides from 0 to 540,
        // or from 540 back to 0.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this.mSelectorView, "translationX", moveValue);
        animator.setDuration(200);
        animator.setupStartValues();
        animator.start();
    }

    private void setWeightView() {
        // Points the date switcher at the index of the shared record within the weight list before
        // the weight fragment is built.
        mCustomGrowthDateSwitcher.setCurrentRecordIndex(SessionDataManager.getChangeSelectedFamilyMember().
                getMemberResults().getGrowthMemberWeightResult(), mClsRecord);
        mCurrentDisplay = currentDisplay.width;
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right);
        mFragmentGrowthWeight = new FragmentGrowthWeight();
        mFragmentGrowthWeight.setRecord(mClsRecord);
        // Only the height fragment from an earlier switch is removed. The new weight fragment is
        // added to the same container with a right-side slide and pushed onto the back stack.
        if (mFragmentGrowthHeight != null)
            transaction.remove(mFragmentGrowthHeight);
        transaction.add(R.id.lorel_fragment_growth_main_pager_container, mFragmentGrowthWeight);
        transaction.addToBackStack(null).commit();
        setWeightShow();
    }

    private int setHeightView() {
        // Mirrors setWeightView for the height list, sliding from the left. It returns tabWith as
        // the selector's target offset for animateBarSelector.
        mCustomGrowthDateSwitcher.setCurrentRecordIndex(SessionDataManager.getChangeSelectedFamilyMember().
                getMemberResults().getGrowthMemberHeightResult(), mClsRecord);
        mCurrentDisplay = currentDisplay.height;
        int moveValue = tabWith;
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left);
        mFragmentGrowthHeight = new FragmentGrowthHeight();
        mFragmentGrowthHeight.setRecord(mClsRecord);
        if (mFragmentGrowthWeight != null)
            transaction.remove(mFragmentGrowthWeight);
        transaction.add(R.id.lorel_fragment_growth_main_pager_container, mFragmentGrowthHeight);
        transaction.addToBackStack(null).commit();
        setHeightShow();
        return moveValue;
    }

    /**
     * Marks the weight tab as active: all weight labels, values and the divider turn white and the
     * height ones turn dark purple-blue. setHeightShow does the reverse.
     */
    private void setWeightShow() {
        mTxtViewGrowthWeightPercentageLabel.setTextColor(getResources().getColor(R.color.white));
        mTxtViewGrowthWeightPercentageValue.setTextColor(getResources().getColor(R.color.white));

        mWeightDivider.setBackgroundColor(getResources().getColor(R.color.white));

        mTxtViewGrowthWeightLabel.setTextColor(getResources().getColor(R.color.white));
        mTxtViewGrowthWeightValue.setTextColor(getResources().getColor(R.color.white));

        mTxtViewGrowthHeightPercentageLabel.setTextColor(getResources().getColor(R.color.obnetec_purple_blue_dark));
        mTxtViewGrowthHeightPercentageValue.setTextColor(getResources().getColor(R.color.obnetec_purple_blue_dark));

        mHeightDivider.setBackgroundColor(getResources().getColor(R.color.obnetec_purple_blue_dark));

        mTxtViewGrowthHeightLabel.setTextColor(getResources().getColor(R.color.obnetec_purple_blue_dark));
        mTextViewHeightValue.setTextColor(getResources().getColor(R.color.obnetec_purple_blue_dark));
    }

    private void setHeightShow() {
        mTxtViewGrowthWeightPercentageLabel.setTextColor(getResources().getColor(R.color.obnetec_purple_blue_dark));
        mTxtViewGrowthWeightPercentageValue.setTextColor(getResources().getColor(R.color.obnetec_purple_blue_dark));

        mWeightDivider.setBackgroundColor(getResources().getColor(R.color.obnetec_purple_blue_dark));

        mTxtViewGrowthWeightLabel.setTextColor(getResources().getColor(R.color.obnetec_purple_blue_dark));
        mTxtViewGrowthWeightValue.setTextColor(getResources().getColor(R.color.obnetec_purple_blue_dark));

        mTxtViewGrowthHeightPercentageLabel.setTextColor(getResources().getColor(R.color.white));
        mTxtViewGrowthHeightPercentageValue.setTextColor(getResources().getColor(R.color.white));

        mHeightDivider.setBackgroundColor(getResources().getColor(R.color.white));

        mTxtViewGrowthHeightLabel.setTextColor(getResources().getColor(R.color.white));
        mTextViewHeightValue.setTextColor(getResources().getColor(R.color.white));
    }

    //FacebookShare
    protected void publishFeedDialog() {

        ShareDialog shareDialog = new ShareDialog(this);

        // Nothing happens when the dialog cannot show photo content. Otherwise the share result is
        // reported by a toast, and an error also prints its stack trace.
        if (ShareDialog.canShow(SharePhotoContent.class)) {
            shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    Toast.makeText(ActivityChildWorldMain.getInstance(), "Share Success", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancel() {
                    Toast.makeText(ActivityChildWorldMain.getInstance(), "Share Cancelled", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(FacebookException error) {
                    Toast.makeText(ActivityChildWorldMain.getInstance(), error.getMessage(), Toast.LENGTH_LONG).show();
                    error.printStackTrace();
                }
            });

            // Wraps the bitmap captured in doShareButtonClick as the single photo of the post.
            SharePhoto packPhoto = new SharePhoto.Builder()
                    .setBitmap(mGrowthBitmap)
                    .build();

            SharePhotoContent content = new SharePhotoContent.Builder()
                    .addPhoto(packPhoto)
                    .build();

            shareDialog.show(content);

        }
    }

    public void closeControl() {

        // The control views are removed only when the slide-out ends. isControlOpen therefore
        // stays true during the animation and becomes false afterwards.
        SlideAnimation.slidOutBottom(getContext(), mViewGrowthContainer, new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mViewGrowthContainer.removeAllViews();
                mViewGrowthContainer.requestLayout();
            }
        });
    }

    public void setMesureText(ClsRecord clsRecord) {

        // Empty values show "- -", which shownMeasure turns into -1. Weight and height are checked
        // with isEmpty, while the percentiles use TextUtils.isEmpty, which also treats null as
        // empty.
        mTxtViewGrowthWeightValue.setText(clsRecord.getWeight().isEmpty() ? "- -" : clsRecord.getWeight());
        mTxtViewGrowthWeightPercentageValue.setText(TextUtils.isEmpty(clsRecord.getWeightPercentile()) ? "- -" : clsRecord.getWeightPercentile());
        mTextViewHeightValue.setText(clsRecord.getHeight().isEmpty() ? "- -" : clsRecord.getHeight());
        mTxtViewGrowthHeightPercentageValue.setText(!TextUtils.isEmpty(clsRecord.getHeightPercentile()) ? clsRecord.getHeightPercentile() : "- -");
    }

    public void closeFragment() {

        // Hides the soft keyboard and clears the translucent background before this fragment is
        // removed with a bottom slide.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mCloseButton.getWindowToken(), 0);
        rootView.findViewById(R.id.growthContentLayout).setBackground(null);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
        transaction.remove(this);
        transaction.addToBackStack(null).commit();
    }

    /**
     * The event bus calls this by its name and event type when a growth graph arrives. The button
     * change is posted to the UI thread because the event may be delivered on another thread.
     */
    @SuppressWarnings("unused")
    public void onEvent(OnGrowthMeasurementGraphArrived arguments) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mImgBtnGrowthShare.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Tab state read by onCreateView, onClick, the date callback, sharing and showGraph.
     */
    enum currentDisplay {
        width,
        height
    }

    //region setters&getters
    public void setClsRecord(ClsRecord clsRecord) {
        // Must be called before the view is created, because onCreateView and setMesureText read
        // this record without a null check.
        mClsRecord = clsRecord;
    }

    public boolean isControlOpen() {
        // True while the share control added by doShareButtonClick is still in the container.
        return mViewGrowthContainer.getChildCount() > 0;
    }
//endregion
}
