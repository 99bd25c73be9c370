/*
 * Runs a side navigation drawer: it builds an eight-row menu with icons and badge counts, sends
 * each tapped row to one callback on the host activity, and offers shortcuts to ask a nurse, add a
 * measurement, phone a call center or open a child-doctor page online. The host must call setUp
 * with the drawer container id and its DrawerLayout after the view exists; before that,
 * openDrawer, closeDrawer and isDrawerOpen do nothing or return false. The selected row survives
 * recreation through the saved-instance Bundle. A default SharedPreferences flag records that the
 * user has opened the drawer by hand, so it auto-opens only on a first, non-restored start. A
 * header above the list grows to double height or shrinks to half, and the child picture's view
 * tag ("expand" or "collapse") carries that state between methods.
 */
package obnetec.childworld.ui.navigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import obnetec.childworld.ActivityBase;
import obnetec.childworld.ActivityChildWorldMain;
import obnetec.childworld.R;
import obnetec.childworld.TargetPageEnum;
import obnetec.childworld.api.classes.CustomerInfo.ClsMember;
import obnetec.childworld.custom.ObnetecTextView;
import obnetec.childworld.interfaces.OnCallPhonePremissionListener;
import obnetec.childworld.session.SessionDataManager;
import obnetec.childworld.tools.Utils;
import obnetec.childworld.ui.NewChildRecords.FragmentAddNewRecord;
import obnetec.childworld.ui.animation.ResizeAnimation;
import obnetec.childworld.ui.contactNurse.FragmentSendQuestionToNurse;
import obnetec.childworld.ui.sideDrawer.SideDrawerChildDetails;
import obnetec.childworld.ui.sideDrawer.SideDrawerListViewAdapter;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class FragmentNavigationDrawer extends Fragment implements View.OnClickListener, SideDrawerChildDetails.onAddMeasureListener, OnCallPhonePremissionListener {
    /**
     * Bundle key for the selected row, written in onSaveInstanceState and read back in onCreate.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
    /**
     * Default SharedPreferences key; once true, setUp no longer opens the drawer by itself.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";
    /**
     * Row positions in the drawer list. Each must match the order of the titles array in
     * onCreateView, because the same number indexes titles, icons, badge counts and the dispatch
     * in selectItem.
     */
    private static final int HOME_MENU_INDEX = 0;
    private static final int MESSAGES_MENU_INDEX = 1;
    private static final int RECOMMENDATION_MENU_INDEX = 2;
    private static final int SECURITY_MENU_INDEX = 3;
    private static final int FAQ_MENU_INDEX = 4;
    private static final int GADALTA_MENU_INDEX = 5;
    private static final int GO_OBNETEC_MENU_INDEX = 6;
    private static final int SETTINGS_MENU_INDEX = 7;
    /**
     * Restored in onCreate before any view exists, then used by onCreateView to check the same row
     * again.
     */
    private int mCurrentSelectedPosition = 0;
    /**
     * Host activity, cast in onAttach and cleared in onDetach; selectItem skips all dispatch while
     * this is null.
     */
    private NavigationSideMenuCallbacks mCallbacks;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;
    private ListView mDrawerListView;
    private boolean mUserLearnedDrawer;
    private TextView mContactNurseTextView;
    private ImageButton mContactNurseButton;
    private ImageButton mDrawerCloseButton;
    private View rootView;
    private ResizeAnimation resizeAnimation;
    private ImageButton mImageButtonChildPicture;
    private ImageView mImageButtonChildPlaceholder;
    private ImageButton mImageButtonArrowDown;
    private ImageButton mBtnMyChildDoctor;
    private ImageButton mBtnCallCenterNavigation;
    private ObnetecTextView mTxtViewCallCenterNavigation;
    private ObnetecTextView mTxtMyChildDoctor;
    /**
     * True only when onCreate received a saved Bundle; setUp checks it so a recreated screen does
     * not pop the drawer open again.
     */
    private boolean mFromSavedInstanceState;
    /**
     * Badge count per row, handed to the adapter in onCreateView; openDrawer writes the message
     * and recommendation slots here and then calls notifyDataSetChanged.
     */
    private Integer[] mNotifications;
    private SideDrawerListViewAdapter mAdapter;
    private SideDrawerChildDetails sideDrawerChildDetails;

    /**
     * Returns the child-details view found in onCreateView, so it is null until the view has been
     * created.
     */
    public SideDrawerChildDetails getSideDrawerChildDetails() {
        return sideDrawerChildDetails;
    }

    public FragmentNavigationDrawer() {

    }

    /**
     * Arrow button toggles the header size with the normal animation duration (cancelDuration
     * false).
     */
    private View.OnClickListener onImageButtonArrowDownClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            drawerCollapseExpandAnimation(false);
        }
    };

    /**
     * Row taps go through doOnDrawerItemClick, which closes the drawer before acting on the chosen
     * row.
     */
    private AdapterView.OnItemClickListener onDraweListViewItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            doOnDrawerItemClick(position);
        }
    };

    /**
     * Positive button of the dialog shown by contactNurseClick: opens the nurse-question screen,
     * then dismisses the dialog.
     */
    private DialogInterface.OnClickListener onConfirmSendQuestion = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            contactNurse();
            dialog.dismiss();
        }
    };

    /**
     * Negative button only dismisses; nothing else changes.
     */
    private DialogInterface.OnClickListener onRejectSendQuestion = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    /**
     * Runs after onAttach, so mCallbacks is already set and selectItem dispatches the start
     * position to the host before any tap. For example, a fresh start sends
     * onNavigationHomeSelected for row 0. The list view is still null here, so no row is checked
     * until onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in the flag indicating whether or not the user has demonstrated awareness of the
        // drawer.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mUserLearnedDrawer = sp.getBoolean(PREF_USER_LEARNED_DRAWER, false);
        if (savedInstanceState != null) {
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
            mFromSavedInstanceState = true;
        }
        selectItem(mCurrentSelectedPosition);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Indicate that this fragment would like to influence the set of actions in the action bar.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view below is looked up in this inflated layout; later methods use these fields
        // and assume onCreateView has run.
        rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

        mDrawerCloseButton = (ImageButton) rootView.findViewById(R.id.buttonMenuClose);
        mImageButtonChildPicture = (ImageButton) rootView.findViewById(R.id.imageButtonFragmentNavigationDrawerChildPicture);
        mImageButtonChildPlaceholder = (ImageView) rootView.findViewById(R.id.imageButtonFragmentNavigationDrawerChildPlaceholder);
        mImageButtonArrowDown = (ImageButton) rootView.findViewById(R.id.imageButtonFragmentNavigationDrawerArrowDown);
        mContactNurseButton = (ImageButton) rootView.findViewById(R.id.contactNurseButton);
        mContactNurseTextView = (TextView) rootView.findViewById(R.id.contactNurseTextView);
        mBtnMyChildDoctor = (ImageButton) rootView.findViewById(R.id.mBtnMyChildDoctor);
        mBtnCallCenterNavigation = (ImageButton) rootView.findViewById(R.id.mBtnCallCenterNavigation);
        mTxtViewCallCenterNavigation = (ObnetecTextView) rootView.findViewById(R.id.mTxtViewCallCenterNavigation);
        mTxtMyChildDoctor = (ObnetecTextView) rootView.findViewById(R.id.mTxtMyChildDoctor);

        // The close button goes through closeDrawer, so an expanded header is collapsed before the
        // drawer slides away.
        mDrawerCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDrawer();
            }
        });

        mDrawerListView = (ListView) rootView.findViewById(R.id.drawerListView);

        sideDrawerChildDetails = (SideDrawerChildDetails) rootView.findViewById(R.id.sideDrawerChildDetails);

        mDrawerListView.setOnItemClickListener(onDraweListViewItemClick);
        mImageButtonArrowDown.setOnClickListener(onImageButtonArrowDownClick);

        // This fragment receives the child-details view's add-measurement event through
        // setMeasureCallback.
        sideDrawerChildDetails.setOnAddMeasureListener(this);
        mImageButtonChildPicture.setOnClickListener(this);
        mContactNurseButton.setOnClickListener(this);
        mContactNurseTextView.setOnClickListener(this);
        mBtnMyChildDoctor.setOnClickListener(this);
        mTxtMyChildDoctor.setOnClickListener(this);
        mBtnCallCenterNavigation.setOnClickListener(this);
        mTxtViewCallCenterNavigation.setOnClickListener(this);

        // Title order fixes row positions: index 0 is home and index 7 is settings, matching the
        // *_MENU_INDEX constants.
        String[] titles = {getString(R.string.drawer_home),
                getString(R.string.drawer_messages),
                getString(R.string.drawer_recommendations),
                getString(R.string.drawer_safety),
                getString(R.string.drawer_questions),
                getString(R.string.drawer_gadalta),
                getString(R.string.drawer_goto_obnetec),
                getString(R.string.drawer_settings)};
        // The *_MENU_INDEX constants must match the order of titles. Messages and recommendations
        // share one icon.
        Integer[] icons = new Integer[8];
        icons[HOME_MENU_INDEX] = R.drawable.side_menu_home_icon;
        icons[RECOMMENDATION_MENU_INDEX] = icons[MESSAGES_MENU_INDEX] = R.drawable.side_menu_messages_icon;
        icons[SECURITY_MENU_INDEX] = R.drawable.side_menu_safety_icon;
        icons[FAQ_MENU_INDEX] = R.drawable.side_menu_questions_icon;
        icons[GADALTA_MENU_INDEX] = R.drawable.ligdol;
        icons[GO_OBNETEC_MENU_INDEX] = R.drawable.side_menu_app_icon;
        icons[SETTINGS_MENU_INDEX] = R.drawable.side_menu_settings_icon;
        // All badges start at zero; only the message and recommendation slots are ever changed, by
        // openDrawer.
        mNotifications = new Integer[]{0, 0, 0, 0, 0, 0, 0, 0};
        mAdapter = new SideDrawerListViewAdapter(getActivity(), titles, icons, mNotifications);
        mDrawerListView.setAdapter(mAdapter);
        // Re-applies the check mark for the position stored in onCreate, which may come from saved
        // state.
        mDrawerListView.setItemChecked(mCurrentSelectedPosition, true);
        return rootView;
    }

    /**
     * Returns false before setUp has supplied a DrawerLayout.
     */
    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    /**
     * Updates the badges and the child picture before sliding the drawer in, so it appears with
     * current content. Recommendations come first in the parameter list and messages second.
     * Before setUp, nothing happens, and the counts are not stored either.
     */
    public void openDrawer(int recommendations, int messages) {
        if (mDrawerLayout != null) {
            mNotifications[MESSAGES_MENU_INDEX] = messages;
            mNotifications[RECOMMENDATION_MENU_INDEX] = recommendations;
            mAdapter.notifyDataSetChanged();

            setChildImage();

            mDrawerLayout.openDrawer(mFragmentContainerView);
        }
    }

    /**
     * Reads the selected child from the session data. If the child has images, it shows the round
     * bitmap and makes the placeholder visible. Otherwise it hides the placeholder and shows the
     * boy or girl avatar according to isMale.
     */
    private void setChildImage() {
        ClsMember selectedMember = SessionDataManager.getCustomerInfo().getArrLstMembers().getSelectedMember();
        if (selectedMember.HasImages(selectedMember)) {
            mImageButtonChildPicture.setImageBitmap(selectedMember.getBitmapRound());
            mImageButtonChildPlaceholder.setVisibility(View.VISIBLE);
        } else {
            mImageButtonChildPlaceholder.setVisibility(View.INVISIBLE);
            if (selectedMember.isMale()) {
                mImageButtonChildPicture.setImageResource(R.drawable.menu_avatar_boy);
            } else {
                mImageButtonChildPicture.setImageResource(R.drawable.menu_avatar_girl);
            }
        }
    }

    /**
     * An expanded header is collapsed with zero duration before closing, so the next open starts
     * collapsed without a visible shrink.
     */
    public void closeDrawer() {
        if (mDrawerLayout != null) {
            if (mImageButtonChildPicture.getTag() != null && mImageButtonChildPicture.getTag().equals("expand")) {
                drawerCollapseExpandAnimation(true);
            }
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
    }

    /**
     * Needs the fragment attached, because it looks up the container through getActivity, and
     * needs onCreateView done, because the toggle callbacks read mImageButtonChildPicture. It
     * enables the action-bar home button, installs the toggle, may auto-open the drawer, and syncs
     * the toggle icon later.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        // set a custom shadow that overlays the main content when the drawer opens
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // The toggle links the action-bar home button to the drawer and reacts to open and close
        // events, including swipes that never pass through closeDrawer.
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);

                // A swipe-close bypasses closeDrawer, so the header is collapsed instantly here as
                // well.
                if ((mImageButtonChildPicture.getTag() != null && mImageButtonChildPicture.getTag().equals("expand")))
                    drawerCollapseExpandAnimation(true);

                // The drawer can finish closing after the fragment has been removed, when
                // getActivity may be null, so the menu refresh is skipped.
                if (!isAdded()) {
                    return;
                }

                // Rebuilds the options menu so onCreateOptionsMenu drops the global actions now
                // that the drawer is shut.
                getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }

                if (!mUserLearnedDrawer) {
                    // The user manually opened the drawer; store this flag to prevent auto-showing
                    // the navigation drawer automatically in the future.
                    mUserLearnedDrawer = true;
                    SharedPreferences sp = PreferenceManager
                            .getDefaultSharedPreferences(getActivity());
                    sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
                }

                getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }
        };

        // If the user hasn't 'learned' about the drawer, open it to introduce them to the drawer,
        // per the navigation drawer design guidelines.
        if (!mUserLearnedDrawer && !mFromSavedInstanceState) {
            // For example, on the first launch the preference is false and there is no saved
            // Bundle, so the drawer opens straight away as an introduction.
            mDrawerLayout.openDrawer(mFragmentContainerView);
        }

        // Defer code dependent on restoration of previous instance state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                // syncState is posted to run on a later pass of the UI loop, after the drawer has
                // restored its open or closed state, so the toggle icon matches it.
                mDrawerToggle.syncState();
            }
        });
        // From here on the toggle receives every drawer open and close event.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    /**
     * Stores the position, checks the row if the list exists, then calls the single callback that
     * matches the position. A value outside 0 to 7 still updates the stored position and the
     * check, but calls no callback.
     */
    private void selectItem(int position) {
        mCurrentSelectedPosition = position;
        if (mDrawerListView != null) {
            mDrawerListView.setItemChecked(position, true);
        }
        if (mCallbacks != null) {
            if (position == HOME_MENU_INDEX)
                mCallbacks.onNavigationHomeSelected();
            else if (position == GO_OBNETEC_MENU_INDEX)
                mCallbacks.onNavigationGoToOnlineSelected();
            else if (position == SECURITY_MENU_INDEX) {
                mCallbacks.onNavigationSecuritySelected();
            } else if (position == FAQ_MENU_INDEX) {
                mCallbacks.onNavigationQuestionsSelected();
            } else if (position == MESSAGES_MENU_INDEX) {
                mCallbacks.onNavigationMessagesSelected();
            } else if (position == RECOMMENDATION_MENU_INDEX) {
                mCallbacks.onNavigationRecommendationSelected();
            } else if (position == GADALTA_MENU_INDEX) {
                mCallbacks.onNavigationGadaltaSelected(this.getContext());
            } else if (position == SETTINGS_MENU_INDEX) {
                mCallbacks.onNavigationSettingsSelected();
            }
        }
    }

    /**
     * Fails fast with a ClassCastException if the host activity does not implement
     * NavigationSideMenuCallbacks.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallbacks = (NavigationSideMenuCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    /**
     * Clearing the reference stops selectItem from calling into an activity the fragment has left.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    /**
     * Saves only the selected row; badges and header state are not kept across recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }

    /**
     * The toggle recalculates its icon and sizes for the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Called again whenever the toggle callbacks invalidate the menu; while the drawer is open it
     * inflates the global menu and sets the app-name title.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // If the drawer is open, show the global app actions in the action bar. See also
        // showGlobalContextActionBar, which controls the top-left area of the action bar.
        if (mDrawerLayout != null && isDrawerOpen()) {
            inflater.inflate(R.menu.global, menu);
            showGlobalContextActionBar();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The toggle gets the first chance, so a tap on the home button opens or closes the drawer and
     * is consumed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        if (item.getItemId() == R.id.action_example) {
            Toast.makeText(getActivity(), "Example action.", Toast.LENGTH_SHORT).show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showGlobalContextActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle(R.string.app_name);
    }

    /**
     * Casts the host to AppCompatActivity; any other host causes a ClassCastException.
     */
    private ActionBar getActionBar() {
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    /**
     * Dispatches by view id; each button and its text label share one action.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageButtonFragmentNavigationDrawerChildPicture:
                drawerCollapseExpandAnimation(false);
                break;
            case R.id.contactNurseButton:
            case R.id.contactNurseTextView:
                contactNurseClick();
                break;
            case R.id.mBtnCallCenterNavigation:
            case R.id.mTxtViewCallCenterNavigation:
                // The host, cast to ActivityBase, handles the phone permission check and then
                // calls back into callPhoneCallBack on this fragment.
                ActivityBase activityBase = (ActivityBase) getActivity();
                activityBase.checkPhoneCallPermission(this);
                break;
            case R.id.mBtnMyChildDoctor:
            case R.id.mTxtMyChildDoctor:
                // Goes through the static main-activity instance with the ChildDoc target page.
                ActivityChildWorldMain.gotoObnetecOnline(ActivityChildWorldMain.getInstance(), TargetPageEnum.ChildDoc);
                break;
            default:
                break;
        }
    }

    /**
     * Closes the drawer at once and delays the row action by 300 ms, so the close slide can run
     * before the new screen loads.
     */
    private void doOnDrawerItemClick(final int position) {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        mDrawerLayout.postDelayed(new Runnable() {

            @Override
            public void run() {
                // If the header was left expanded, it is collapsed with the normal animation
                // before the row is handled.
                if (mImageButtonChildPicture.getTag() != null && mImageButtonChildPicture.getTag().equals("expand"))
                    drawerCollapseExpandAnimation(false);
                selectItem(position);
            }
        }, 300);
    }

    /**
     * Closes the drawer first, then asks for confirmation; only the positive button goes on to
     * contactNurse.
     */
    private void contactNurseClick() {
        closeDrawer();
        Utils.showPossitiveNegativeDialog(getActivity(), getResources().getString(R.string.contact_nurse_dialog), "כן", "לא", onConfirmSendQuestion, onRejectSendQuestion);
    }

    /**
     * Adds the question screen over R.id.container instead of replacing it, and puts it on the
     * back stack so Back removes it.
     */
    private void contactNurse() {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
        ft.add(R.id.container, new FragmentSendQuestionToNurse());
        ft.addToBackStack(null).commit();
    }

    /**
     * Same add-and-back-stack pattern as contactNurse. The new record screen is flagged with
     * setFromNavigationDrawer(true), and the drawer is closed first.
     */
    private void addMesurmentClick() {
        closeDrawer();
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
        FragmentAddNewRecord fragmentAddNewRecord = new FragmentAddNewRecord();
        fragmentAddNewRecord.setFromNavigationDrawer(true);
        ft.add(R.id.container, fragmentAddNewRecord);
        ft.addToBackStack(null).commit();
    }

    /**
     * Runs on the UI thread and ignores requests while an earlier animation is still in process. A
     * null or "collapse" tag doubles the header height; "expand" halves it. For example, a 120 px
     * header grows to 240 px, and a 240 px one shrinks back to 120 px. The tag flips when the
     * animation is built, not when it ends.
     */
    private void drawerCollapseExpandAnimation(final boolean cancelDuration) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (resizeAnimation == null || !resizeAnimation.isInProcess()) {
                    final View view = rootView.findViewById(R.id.drawerTitleLayout);
                    if (mImageButtonChildPicture.getTag() == null || mImageButtonChildPicture.getTag().equals("collapse")) {
                        resizeAnimation = new ResizeAnimation(view, view.getWidth(), view.getHeight(), view.getWidth(), view.getHeight() * 2);
                        mImageButtonChildPicture.setTag("expand");
                    } else {
                        resizeAnimation = new ResizeAnimation(view, view.getWidth(), view.getHeight(), view.getWidth(), view.getHeight() / 2);
                        mImageButtonChildPicture.setTag("collapse");
                    }
                    resizeAnimation.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {

                            // Zero-duration runs leave the in-process flag false, so a toggle that
                            // follows right after is not blocked.
                            if (cancelDuration)
                                resizeAnimation.setInProcess(false);
                            else
                                resizeAnimation.setInProcess(true);

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The tag already holds the new state, so the arrow points down after
                            // a collapse and up after an expansion.
                            if (mImageButtonChildPicture.getTag() != null && mImageButtonChildPicture.getTag().equals("collapse"))
                                mImageButtonArrowDown.setImageResource(R.drawable.side_menu_down_arrow);
                            else
                                mImageButtonArrowDown.setImageResource(R.drawable.side_menu_up_arrow);

                            // Clears the flag so the next toggle request is accepted.
                            resizeAnimation.setInProcess(false);
                        }
                    });
                    // The instant collapse used by closeDrawer and the toggle's close callback.
                    if (cancelDuration)
                        resizeAnimation.setDuration(0);
                    view.startAnimation(resizeAnimation);
                }
            }
        });
    }

    /**
     * Callbacks interface that all activities using this fragment must
     * implement.
     */
    public static interface NavigationSideMenuCallbacks {

        void onNavigationGoToOnlineSelected();

        void onNavigationSecuritySelected();

        void onNavigationQuestionsSelected();


        void onNavigationHomeSelected();

        void onNavigationMessagesSelected();

        void onNavigationRecommendationSelected();

        void onNavigationSettingsSelected();


        /**
         * The only callback that takes an argument; selectItem passes this fragment's context.
         */
        void onNavigationGadaltaSelected(Context context);

    }

    /**
     * Called by the child-details view through the listener set in onCreateView.
     */
    @Override
    public void setMeasureCallback() {
        addMesurmentClick();
    }

    @Override
    public void callPhoneCallBack() {
        // Shows the call-center message first. The Handler is created on the calling thread, and
        // 2000 ms later it dismisses the message and places the call.
        final AlertDialog dialog = new AlertDialog.Builder(getContext()).setMessage(getString(R.string.call_center_message)).show();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                // ACTION_CALL dials directly instead of opening the dialer, which requires the
                // CALL_PHONE permission.
                Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:1700505353,,,14,,,,,,,,,,7"));
                startActivity(callIntent);
            }
        }, 2000);

    }
}
