package obnetec.childworld.ui.messages;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import obnetec.childworld.ActivityChildWorldMain;
import obnetec.childworld.R;
import obnetec.childworld.api.classes.Answer;
import obnetec.childworld.api.classes.CustomerInfo.ClsCustomerInfo;
import obnetec.childworld.api.classes.Member.ClsChangeSelectedFamilyMember;
import obnetec.childworld.custom.BadgeView;
import obnetec.childworld.custom.ObnetecTextView;
import obnetec.childworld.eventbus.events.OnBadgeUpdate;
import obnetec.childworld.eventbus.events.OnChangeSelectedFamilyMemberReturn;
import obnetec.childworld.eventbus.events.OnNurseBadgeUpdate;
import obnetec.childworld.net.AppNetRequests;
import obnetec.childworld.session.SessionDataManager;
import obnetec.childworld.tools.FrameLayoutAnimHelper;
import obnetec.childworld.tools.Tools;
import obnetec.childworld.ui.FragmentBase;
import obnetec.childworld.ui.generalControls.ControlGallerySelectChild;

/**
 * Hosts two tabs, recommendations and nurse answers, swapped in a child container. It also has a
 * selector bar under the tabs and a collapsible child-picker header.
 */
public class FragmentAnswerAndRecommendation extends FragmentBase implements View.OnClickListener {

    public static final String TAG = "FragmentAnswerAndRecommendation";
    ObnetecTextView titleText;
    TextView messageCountTextView;
    ClsChangeSelectedFamilyMember mClsChangeSelectedFamilyMember;

    Fragment currentFragment;
    ClsCustomerInfo mClsCustomerInfo;
    TextView childNameTextView;
    ImageButton childImage;
    Button buttonProfile;
    View rootView;
    RelativeLayout upperContainer;
    FrameLayout mainContentContainer;
    LinearLayout selectChildGallery;
    HorizontalScrollView galleryScrollView;
    BadgeView side_menu_button;

    View selectorView;
    /**
     * These are indexes into buttons and are also multiplied by tabWith to place the selector bar:
     * index 0 sits at offset 0, index 1 at one tab width.
     */
    final int RECOMMEND_BUTTON = 0;
    final int ANSWERS_BUTTON = 1;

    /**
     * Defaults to answers. setRecommendationView overrides this and must run before the view is
     * created.
     */
    int selectedTab = ANSWERS_BUTTON;
    final Button [] buttons = new Button[2];
    int tabWith;
    private FragmentRecommendationList mFragmentRecommendationList;
    private FragmentNurseAnswersList mFragmentNurseAnswersList;

    /**
     * Selects the clicked button, deselects the other, and records its index. A view that is not
     * in buttons deselects both and leaves selectedTab unchanged.
     */
    private void updateButtons(View view){
        for (int i=0;i< buttons.length;i++){
            if (buttons[i] != view){
                buttons[i].setSelected( false );
            }else {
                selectedTab = i;
                buttons[i].setSelected(true);
            }
        }
        animateBarSelector(selectedTab);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mClsCustomerInfo = SessionDataManager.getCustomerInfo();
        mClsChangeSelectedFamilyMember = SessionDataManager.getChangeSelectedFamilyMember();
        setFragmentPrev(TAG);
        rootView = inflater.inflate(R.layout.fragment_messages_host,container,false);

        side_menu_button = (BadgeView)rootView.findViewById(R.id.side_menu_button);
        titleText = (ObnetecTextView)rootView.findViewById(R.id.titleText);
        messageCountTextView = (TextView)rootView.findViewById(R.id.messageCountTextView);
        upperContainer = (RelativeLayout)rootView.findViewById(R.id.partialSelectChildTitleBarMainContainer);
        buttonProfile = (Button)rootView.findViewById(R.id.childPickerButton);
        childImage = (ImageButton)rootView.findViewById(R.id.imgBtnBarHomeChildPicture);
        childNameTextView = (TextView) rootView.findViewById(R.id.childNameTextView);
        mainContentContainer = (FrameLayout)rootView.findViewById(R.id.mainContentContainer);
        selectChildGallery = (LinearLayout)rootView.findViewById(R.id.selectChildGalleryLayout);
        galleryScrollView = (HorizontalScrollView)rootView.findViewById(R.id.galleryScrollView);
        selectorView = rootView.findViewById(R.id.selectorView);
        buttons[RECOMMEND_BUTTON] = (Button)rootView.findViewById(R.id.recommendButton);
        buttons[ANSWERS_BUTTON] = (Button)rootView.findViewById(R.id.answersButton);

        childImage.setTag("0");
        buttonProfile.setTag("0");

        buttonProfile.setOnClickListener(this);
        childImage.setOnClickListener(this);
        buildFragment();
        return rootView;
    }

    private void buildFragment(){
        titleText.setText("");
        side_menu_button.setBadge( mClsChangeSelectedFamilyMember.getArrLstMessages().getTotalUnreadCount());
        side_menu_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ActivityChildWorldMain mainActivity = ((ActivityChildWorldMain)getActivity());
                if(mainActivity.isDrawerOpen()){
                    mainActivity.closeDrawer();
                }else{
                    mainActivity.openDrawer();
                }
            }
        });

        buttons[RECOMMEND_BUTTON].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the active tab's button stops a repeat click from replacing the same
                // fragment again.
                buttons[RECOMMEND_BUTTON].setEnabled(false);
                buttons[ANSWERS_BUTTON].setEnabled(true);
                setRecomendTab();
                updateButtons(v);
            }
        });

        buttons[ANSWERS_BUTTON].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttons[RECOMMEND_BUTTON].setEnabled(true);
                buttons[ANSWERS_BUTTON].setEnabled(false);
                setAnswerTab();
                updateButtons(v);
            }
        });
        buildScrollView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Point size = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(size);
        // Each tab is half the screen width. For example, a 1080 px display gives tabWith 540, so
        // the 4 dp selector is 540 px wide and moves to x=540 for the answers tab.
        tabWith = size.x/2;

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(tabWith, Tools.getDpPixels(getActivity(),4));
        selectorView.setLayoutParams(lp);


        // Runs here rather than in onCreateView because the selector position depends on tabWith,
        // which is only computed above.
        initSelectedTab(false);

    }

    /**
     * With isRefresh true, fresh child fragments are built for the newly selected child instead of
     * reusing the cached ones.
     */
    private void initSelectedTab(boolean isRefresh) {

        updateButtons(buttons[selectedTab]);
        setTitleBar();

        if (selectedTab == ANSWERS_BUTTON){
            if (isRefresh){
                refreshAnswerTab();
            }else{
                setAnswerTab();
            }
        }else{
            // On this path the header count comes from the session's unread nurse count. On the
            // answers path it comes from the list's handler callback instead.
            int totalQuestions = mClsChangeSelectedFamilyMember.getArrLstMessages().getUnreadNurse();
            if (totalQuestions == 0) {
                ((ViewGroup) this.messageCountTextView.getParent()).setVisibility(View.GONE);
                this.messageCountTextView.setText("0");
            } else {
                ((ViewGroup) this.messageCountTextView.getParent()).setVisibility(View.VISIBLE);
                this.messageCountTextView.setText(String.valueOf(totalQuestions));
            }


            if (isRefresh){
                refreshRecomendTab();
            }else {
                setRecomendTab();
            }

        }
        // Selection and selector position are applied again after the tab switch, because the
        // switch calls startAnimation, which also moves the selector.
        updateButtons(buttons[selectedTab]);
    }

    @Override
    public void onResume() {
        // Registering in onResume and unregistering in onPause keeps the pair balanced. Events
        // posted while the fragment is paused are not delivered here.
        super.onResume();
        // register as receiver for events
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }


    private void animateBarSelector(int location) {

        Rect parentRect = new Rect();
        selectorView.getGlobalVisibleRect(parentRect);;
        float destX = location* (tabWith);
        ObjectAnimator anim = ObjectAnimator.ofFloat(selectorView, "translationX", destX);
        anim.setDuration(200);
        // Starts from the current translationX, so the bar slides from wherever it is.
        anim.setupStartValues();
        anim.start();
    }

    private void setAnswerTab() {

        FragmentTransaction ft = this.getChildFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left);
        // The cached list fragment is reused across tab switches. refreshAnswerTab replaces it
        // with a new one.
        if(mFragmentNurseAnswersList == null) {
            mFragmentNurseAnswersList = new FragmentNurseAnswersList();
        }
        initAnswersTab(ft);
    }

    private void initAnswersTab(FragmentTransaction ft) {

        // The handler is set on every init because the list instance may be new.
        mFragmentNurseAnswersList.setHandler(new FragmentNurseAnswersList.Handler() {
            @Override
            public void updateParentUI(ArrayList<Answer> answers) {
                int totalQuestions=0;
                for(Answer answer : answers) {
                    // Counts only unread answers with non-empty text; questions without an answer
                    // are not counted. At zero the whole count container is hidden.
                    if (!answer.readed && answer.answer != null && !answer.answer.isEmpty()) {
                        totalQuestions++;
                    }
                }
                if (totalQuestions == 0) {
                    ((ViewGroup) FragmentAnswerAndRecommendation.this.messageCountTextView.getParent()).setVisibility(View.GONE);
                } else {
                    ((ViewGroup) FragmentAnswerAndRecommendation.this.messageCountTextView.getParent()).setVisibility(View.VISIBLE);
                }
                FragmentAnswerAndRecommendation.this.messageCountTextView.setText(String.valueOf(totalQuestions));
            }
        });
        ft.replace(R.id.fragment_inner_container,mFragmentNurseAnswersList);
        ft.commit();
        startAnimation();

    }


    private void refreshAnswerTab() {
        FragmentTransaction ft = this.getChildFragmentManager().beginTransaction();
        // A new instance makes the list load for the newly selected child. No custom animation is
        // set on this path.
        mFragmentNurseAnswersList = new FragmentNurseAnswersList();
        initAnswersTab(ft);
    }

    private void setRecomendTab() {
        FragmentTransaction ft = this.getChildFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right);
        if(mFragmentRecommendationList == null) {
            mFragmentRecommendationList = new FragmentRecommendationList();
        }
        initRecomendTab(ft);
    }

    private void refreshRecomendTab() {
        FragmentTransaction ft = this.getChildFragmentManager().beginTransaction();
        // Built with newInstance(true) rather than reusing the cached instance.
        mFragmentRecommendationList = FragmentRecommendationList.newInstance(true);
        initRecomendTab(ft);
    }



    private void initRecomendTab(FragmentTransaction ft) {
        ft.replace(R.id.fragment_inner_container, mFragmentRecommendationList);
        ft.commit();
        startAnimation();


    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.childPickerButton||
            id == R.id.imgBtnBarHomeChildPicture) {
            doChildPickerButtonClick();
        }
    }

    private void doChildPickerButtonClick() {
        // The header toggles between 66 dp and 190 dp. The main content shrinks or grows by the
        // 124 dp difference, so their total height stays the same.
        int containerOpenHeight = Tools.getDpPixels(getActivity(), 190);
        int containerClosedHeight = Tools.getDpPixels(getActivity(), 66);
        // A hardware layer is used during the animation and reset to NONE when it ends.
        mainContentContainer.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        ObjectAnimator ContainerAnimator;
        ObjectAnimator mainContainerAnimator;
        //scroll view is closed.
        if (upperContainer.getHeight() == containerClosedHeight) {
            //to open
            upperContainer.setTag("open");
            ContainerAnimator = ObjectAnimator.ofInt(new FrameLayoutAnimHelper(upperContainer), "height", containerClosedHeight, containerOpenHeight);
            int startingHeight = mainContentContainer.getHeight();
            int endingHeight = startingHeight - (containerOpenHeight-containerClosedHeight);
            mainContainerAnimator = ObjectAnimator.ofInt(new FrameLayoutAnimHelper(mainContentContainer), "height", startingHeight, endingHeight);
        }
        //scroll view is open.
        else {
            //to close
            upperContainer.setTag("close");
            ContainerAnimator = ObjectAnimator.ofInt(new FrameLayoutAnimHelper(upperContainer), "height", containerOpenHeight, containerClosedHeight);
            int startingHeight = mainContentContainer.getHeight();
            int endingHeight = startingHeight + (containerOpenHeight-containerClosedHeight);
            mainContainerAnimator = ObjectAnimator.ofInt(new FrameLayoutAnimHelper(mainContentContainer), "height", startingHeight, endingHeight);

        }
        ContainerAnimator.setupStartValues();
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ContainerAnimator, mainContainerAnimator);
        set.setDuration(300);
        set.start();
        set.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator arg0) {
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                childImage.setTag("0");
                upperContainer.clearAnimation();
                mainContentContainer.clearAnimation();
                mainContentContainer.setLayerType(View.LAYER_TYPE_NONE,null);
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
            }

        });

    }

    public void setTitleBar(){
        childNameTextView.setText(mClsCustomerInfo.getArrLstMembers().getSelectedMember().getFirstName());
        // Clears the previous child's bitmap so the avatar background is visible when the new
        // child has no image.
        childImage.setImageBitmap(null);
        if(mClsCustomerInfo.getArrLstMembers().getSelectedMember().HasImages(mClsCustomerInfo.getArrLstMembers().getSelectedMember())){
            childImage.setImageBitmap(mClsCustomerInfo.getArrLstMembers().getSelectedMember().getBitmapRound());
        }else if(mClsCustomerInfo.getArrLstMembers().getSelectedMember().isMale()){
            childImage.setBackgroundResource(R.drawable.menu_avatar_boy);
        }else{
            childImage.setBackgroundResource(R.drawable.menu_avatar_girl);
        }
    }

    public void buildScrollView(){

        int size = mClsCustomerInfo.getArrLstMembers().size();
        selectChildGallery.removeAllViews();
        // Adds members in reverse index order, last member first.
        for(int i=size-1;i>=0;i--){
            ControlGallerySelectChild controlGallery = new ControlGallerySelectChild(getActivity());
            controlGallery.setSelectChildCallBack(new ControlGallerySelectChild.SelectChildListener() {
                @Override
                public void selectChildFromGallery(final int childNum) {
                    // The progress indicator is hidden when the selection-change response comes
                    // back, successful or not.
                    FragmentAnswerAndRecommendation.this.showProgress(true);
                    doChildPickerButtonClick();
                    // The request is sent 200 ms after the header starts collapsing.
                    Handler refresh = new Handler();
                    refresh.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            AppNetRequests.getInstance().changeSelectedFamilyMember(childNum);
                            // The server request goes first, then the local selected index is
                            // updated. The server reply arrives as an
                            // OnChangeSelectedFamilyMemberReturn event.
                            SessionDataManager.getCustomerInfo().getArrLstMembers().setSelectedMemeberIndex(childNum);
                        }
                    }, 200);

                }
            });
            controlGallery.setPadding(10, 0, 10, 0);
            controlGallery.setChild(i);
            selectChildGallery.addView(controlGallery);
        }

        Runnable scrollToEnd = new Runnable() {

            @Override
            public void run() {
                galleryScrollView.fullScroll(View.FOCUS_RIGHT);
            }
        };

        // Delayed so the scroll happens after the new gallery children have been laid out.
        galleryScrollView.postDelayed(scrollToEnd, 100);
    }

    public void startAnimation(){

        float destX = tabWith;
        ObjectAnimator anim = ObjectAnimator.ofFloat(selectorView, "translationX", destX);
        anim.setDuration(150);
        anim.setupStartValues();
        anim.start();
    }

    /**
     * EventBus delivers these by the onEvent method name, and only while the fragment is
     * registered, from onResume to onPause.
     */
    public void onEvent(OnBadgeUpdate event){

        int badgeResult = event.getCount();
        side_menu_button.setBadge(badgeResult);
    }
    public void onEvent(OnNurseBadgeUpdate event){
        int totalQuestions = mClsChangeSelectedFamilyMember.getArrLstMessages().getUnreadNurse();
        if (totalQuestions < 1) {
            ((ViewGroup) this.messageCountTextView.getParent()).setVisibility(View.GONE);
        } else {
            ((ViewGroup) this.messageCountTextView.getParent()).setVisibility(View.VISIBLE);
        }
        this.messageCountTextView.setText(String.valueOf(totalQuestions));
    }
    public void onEvent(OnChangeSelectedFamilyMemberReturn event){

        final ClsChangeSelectedFamilyMember changeSelectedFamilyMemberInfo = event.getChangeSelectedFamilyMemberInfo();
        if(Boolean.valueOf(changeSelectedFamilyMemberInfo.GetResponse())){
            // Only a successful change replaces the session's member (and the one this screen
            // counts from); a failed one keeps the current child.
            SessionDataManager.setChangeSelectedFamilyMember(changeSelectedFamilyMemberInfo);
            mClsChangeSelectedFamilyMember = changeSelectedFamilyMemberInfo;
            AppNetRequests.getInstance().getAllRecordsResult();
            // EventBus calls onEvent on the posting thread, so the view updates are moved onto the
            // UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FragmentAnswerAndRecommendation.this.setTitleBar();
                    (ActivityChildWorldMain.getInstance()).getNavigationDrawerFragment().getSideDrawerChildDetails().setDetails();
                    // Passing true rebuilds the active tab's fragment for the new child.
                    initSelectedTab(true);
                    FragmentAnswerAndRecommendation.this.showProgress(false);
                }
            });
        } else {
            // A failed change selects the kept child again, on the UI thread so that it comes after
            // the pick's own setting of the new index, and hides the progress shown at the pick.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SessionDataManager.getCustomerInfo().getArrLstMembers().setSelectedMemeberIndex(SessionDataManager.getChangeSelectedFamilyMember().getIndex());
                    FragmentAnswerAndRecommendation.this.showProgress(false);
                }
            });
        }
    }

    /**
     * Only takes effect if called before onViewCreated, which reads selectedTab to choose the
     * first tab.
     */
    public void setRecommendationView(){
        selectedTab = RECOMMEND_BUTTON;
    }
}
