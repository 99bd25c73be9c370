/*
 * A full-screen form for adding a child record: it embeds a growth or vaccination entry fragment
 * in a container and swaps between the two when the record selector changes. It also plays an
 * entry animation on a close button, then slides the form out when the user closes it, presses
 * back or an embedded form reports it is done. The setters must run before the view is created,
 * because onCreateView and init read isFromNavigationDrawer and isGrowth. The static shownInstance
 * points at the live form so code elsewhere can reach it; the exit animation and onDestroyView
 * clear it.
 */
package obnetec.childworld.ui.NewChildRecords;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import obnetec.childworld.R;
import obnetec.childworld.interfaces.CloseFragmentListener;
import obnetec.childworld.interfaces.OnChangeRecord;
import obnetec.childworld.ui.FragmentBase;
import obnetec.childworld.ui.growth.FragmentGrowthList;
import obnetec.childworld.ui.home.FragmentJournalList;
import obnetec.childworld.ui.newChildRecords.ControlSelectRecord;
import obnetec.childworld.ui.newChildRecords.FragmentRecordAddGrowth;
import obnetec.childworld.ui.vaccination.FragmentVaccinationList;

public class FragmentAddNewRecord extends Fragment implements View.OnClickListener, View.OnKeyListener, OnChangeRecord, CloseFragmentListener {
    public static final String TAG = "FragmentAddNewRecord";
    /**
     * Holds the most recently constructed form. It is null once that form has finished its exit or
     * lost its view.
     */
    public static FragmentAddNewRecord shownInstance = null;
    View addItemContainer;
    View contentLayout;
    ImageButton mCloseAddItemFragmentButton;
    View rootView;
    View mCloseButtonLayout;
    Button closeButton;
    ControlSelectRecord mSelectRecord;
    Fragment mFragment;
    boolean isGrowth;
    /**
     * When false, the exit restores the plus button on the list screen named by mFragment's tag,
     * so setFragment must have been called.
     */
    boolean isFromNavigationDrawer = false;
    /**
     * Guards against starting a second exit while the slide-out is running, for example after a
     * close tap followed by a back press.
     */
    boolean startExitAnimation = false;
    // Set by the activity when the web page or the drawer over the form takes a back press.
    public boolean backTakenAbove = false;


    public FragmentAddNewRecord() {
        // Each new instance becomes the shown one. It is cleared when the exit animation ends, or
        // when the view goes without it (onDestroyView).
        shownInstance = this;
    }


//region setters

    public void setFromNavigationDrawer(boolean fromNavigationDrawer) {
        this.isFromNavigationDrawer = fromNavigationDrawer;
        // Opening from the drawer always starts on the growth form, so calling setType afterwards
        // is the only way to override this.
        isGrowth = true;
    }

    public void setType(boolean isGrowth) {
        this.isGrowth = isGrowth;
    }

    public void setFragment(Fragment fragment) {
        mFragment = fragment;

    }
//endregion

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_add_item, container, false);
        // The root must hold focus to receive the back key through onKey.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        addItemContainer = rootView.findViewById(R.id.addItemContainer);
        mCloseButtonLayout = rootView.findViewById(R.id.closeButtonLayout);
        contentLayout = rootView.findViewById(R.id.contentLayout);
        closeButton = rootView.findViewById(R.id.closeButton);
        mSelectRecord = rootView.findViewById(R.id.addRecordSelection);
        mSelectRecord.setFromNavigationDrawer(isFromNavigationDrawer);
        mCloseAddItemFragmentButton = rootView.findViewById(R.id.closeAddItemFragmentButton);
        // Raising contentLayout and then addItemContainer leaves addItemContainer topmost among
        // its siblings.
        contentLayout.bringToFront();
        addItemContainer.bringToFront();
        init();
        setCloseButtonAnimation();

        mCloseAddItemFragmentButton.setOnClickListener(this);
        mSelectRecord.setOnChangeRecordListener(this);
        // onClick ignores the root, but giving it a listener makes it clickable, so taps on the
        // backdrop do not reach views underneath.
        rootView.setOnClickListener(this);
        rootView.setOnKeyListener(this);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A drawer item replacing the screen takes the form away without its exit animation.
        if (shownInstance == this) {
            shownInstance = null;
        }
    }

    public void init() {

        FragmentRecordAddGrowth fragmentRecordAddGrowth;
        FragmentRecordAddVaccination fragmentRecordAddVaccination;

        // Both branches produce a FragmentBase so a single transaction can add whichever form was
        // chosen.
        FragmentBase targetRecordFragment;
        String tag;
        if (isGrowth) {
            targetRecordFragment = new FragmentRecordAddGrowth();
            fragmentRecordAddGrowth = (FragmentRecordAddGrowth) targetRecordFragment;
            fragmentRecordAddGrowth.setCloseFragmentListener(this);
            fragmentRecordAddGrowth.setFromNavigationDrawer(isFromNavigationDrawer);
            tag = "FragmentRecordAddGrowth";
        } else {
            targetRecordFragment = new FragmentRecordAddVaccination();
            fragmentRecordAddVaccination = (FragmentRecordAddVaccination) targetRecordFragment;
            fragmentRecordAddVaccination.setCloseFragmentListener(this);
            tag = "FragmentRecordAddVaccination";
        }

        FragmentTransaction recordFragmentTX = getFragmentManager().beginTransaction();
        getFragmentManager().beginTransaction();
        Bundle args = new Bundle();
        // Passed to the embedded form, which reads it.
        args.putBoolean("shouldYouCreateAChildFragment", true);
        targetRecordFragment.setArguments(args);
        recordFragmentTX.add(R.id.recordFragmentContainer, targetRecordFragment);
        // Putting the add on the back stack under the form's tag means a back-stack pop can remove
        // it.
        recordFragmentTX.addToBackStack(tag).commit();

        // Syncs the selector's visual state with the form that was just added.
        mSelectRecord.setState(isGrowth);
    }

    public void exitFragmentWithAnimation() {
        if (startExitAnimation) {
            return;
        }
        startExitAnimation = true;
        // Fill-after keeps the container at its slid-out position until the fragment is removed,
        // so it does not flash back into place.
        Animation slideDown = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_bottom);
        slideDown.setFillAfter(true);
        slideDown.setFillEnabled(true);
        slideDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The keyboard is hidden before the slide so it does not stay over the screen left
                // behind.
                View currentFocus = getActivity().getCurrentFocus();
                if (currentFocus != null) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }

                // Drops the dimmed backdrop that setCloseButtonAnimation applied, so the screen
                // below shows through during the slide.
                addItemContainer.setBackground(null);
                if (!isFromNavigationDrawer) {
                    // The tag of the fragment that opened the form decides which list gets its
                    // plus button back. For example, "Vaccination_Fragment" leads to
                    // FragmentVaccinationList.
                    if (mFragment.getTag().equals("FragmentJournalList")) {
                        FragmentJournalList fragmentJournalList = (FragmentJournalList) getActivity().getSupportFragmentManager().findFragmentByTag("FragmentJournalList");
                        fragmentJournalList.setPlusButtonVisible();
                    }
                    if (mFragment.getTag().equals("FragmentGrowthList")) {
                        FragmentGrowthList fragmentGrowthList = (FragmentGrowthList) getActivity().getSupportFragmentManager().findFragmentByTag("FragmentGrowthList");
                        fragmentGrowthList.setPlusButtonVisible();
                    }

                    if (mFragment.getTag().equals("Vaccination_Fragment")) {
                        FragmentVaccinationList fragmentVaccinationList = (FragmentVaccinationList) getActivity().getSupportFragmentManager().findFragmentByTag("Vaccination_Fragment");
                        fragmentVaccinationList.setPlusButtonVisible();
                    }
                }

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The activity may be gone by the time the animation ends, and in that case the
                // removal is skipped.
                if (getActivity() != null) {
                    getActivity().getSupportFragmentManager().beginTransaction().remove(FragmentAddNewRecord.this).commit();
                }
                // Resetting the flag and clearing shownInstance happen even when the removal was
                // skipped.
                startExitAnimation = false;
                FragmentAddNewRecord.shownInstance = null;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        addItemContainer.startAnimation(slideDown);
    }

    private void setCloseButtonAnimation() {
        Animation exitAnimationPlusButton = AnimationUtils.loadAnimation(getActivity(), R.anim.plus_button_animation);
        exitAnimationPlusButton.setFillAfter(true);
        // The temporary close button is raised above the container so its animation stays visible.
        closeButton.bringToFront();
        exitAnimationPlusButton.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Once the button's animation ends, the real close-button layout takes its place
                // and the animated button is removed from the root.
                mCloseButtonLayout.setVisibility(View.VISIBLE);
                mCloseButtonLayout.bringToFront();
                ((ViewGroup) rootView).removeView(closeButton);
                // The dimmed backdrop is applied 300 ms after the button settles rather than
                // immediately.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        addItemContainer.setBackgroundResource(R.drawable.black_trans);
                    }
                },300);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        closeButton.startAnimation(exitAnimationPlusButton);
    }

    @Override
    public void onClick(View v) {
        // Only the close button triggers an exit; taps on the root fall through this check and do
        // nothing.
        if (v == mCloseAddItemFragmentButton) {
            exitFragmentWithAnimation();
        }

    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Acting only on ACTION_UP lets the down event pass, and a back press produces exactly one
        // exit.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            // The release of a press that the web page or the drawer took leaves the form as it is.
            if (backTakenAbove) {
                // The flag is consumed, so only one back release is skipped for each press taken
                // above.
                backTakenAbove = false;
                return false;
            }
            if (startExitAnimation) {
                // A release during the slide-out is left unhandled rather than restarting the
                // exit.
                return false;
            }
            exitFragmentWithAnimation();
            return true;
        }
        return false;
    }

    @Override
    public void ChangeRecordCallback(boolean isGrowth) {
        // Runs when the selector changes. The current embedded form is replaced with a fade, and
        // the new one is pushed on the back stack under its own tag.
        FragmentTransaction newFragmentTX = getFragmentManager().beginTransaction();
        newFragmentTX.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        FragmentRecordAddGrowth fragmentRecordAddGrowth;
        FragmentRecordAddVaccination fragmentRecordAddVaccination;

        String tag;
        FragmentBase selectedFragment;
        if (isGrowth) {
            selectedFragment = new FragmentRecordAddGrowth();
            fragmentRecordAddGrowth = (FragmentRecordAddGrowth) selectedFragment;
            fragmentRecordAddGrowth.setCloseFragmentListener(this);
            tag = "FragmentRecordAddGrowth";
        } else {
            selectedFragment = new FragmentRecordAddVaccination();
            fragmentRecordAddVaccination = (FragmentRecordAddVaccination) selectedFragment;
            fragmentRecordAddVaccination.setCloseFragmentListener(this);
            tag = "FragmentRecordAddVaccination";
        }
        // Replace removes whichever form is in recordFragmentContainer, so only one form is shown
        // at a time.
        newFragmentTX.replace(R.id.recordFragmentContainer, selectedFragment);
        newFragmentTX.addToBackStack(tag).commit();
    }

    @Override
    public void closeFragmentCallback() {
        // An embedded form signalling completion closes the whole screen with the same animation
        // as the close button.
        exitFragmentWithAnimation();
    }
}
