/*
 * Drives the home screen for the customer's selected child. It fills the title bar, the child
 * gallery and a greeting or photo area from SessionDataManager, and shows unread messages and
 * recommendations as swipeable cards; one CardsAdapter feeds both a collapsed and an expanded card
 * view. Four bottom buttons swap list fragments into a bottom container. Picking a child from the
 * gallery requests a member change, and its EventBus reply rebuilds the screen. Card reads and
 * swipes are collected as MessageStatus entries and sent every 30 seconds, on a member change and
 * on pause, while adding a child photo runs permission checks, camera or gallery, a crop step and
 * a background save.
 */
package obnetec.childworld.ui.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import obnetec.childworld.ActivityBase;
import obnetec.childworld.ActivityChildWorldMain;
import obnetec.childworld.R;
import obnetec.childworld.TargetPageEnum;
import obnetec.childworld.api.classes.CustomerInfo.ClsCustomerInfo;
import obnetec.childworld.api.classes.Member.ClsChangeSelectedFamilyMember;
import obnetec.childworld.api.classes.OpeningMessages.ClsMessage;
import obnetec.childworld.api.classes.OpeningMessages.MessageStatus;
import obnetec.childworld.custom.BadgeView;
import obnetec.childworld.custom.ObnetecTextView;
import obnetec.childworld.eventbus.events.OnChangeSelectedFamilyMemberReturn;
import obnetec.childworld.eventbus.events.OnGetOpeningMessagesResultUpdate;
import obnetec.childworld.eventbus.events.OnJournalResultUpdate;
import obnetec.childworld.flingswipe.CardsAdapter;
import obnetec.childworld.flingswipe.SwipeFlingAdapterView;
import obnetec.childworld.interfaces.OnCallPhonePremissionListener;
import obnetec.childworld.interfaces.OnCameraPremissionListener;
import obnetec.childworld.interfaces.OnReadExternalPremissionListener;
import obnetec.childworld.interfaces.OnWriteExternalPremissionListener;
import obnetec.childworld.net.AppNetRequests;
import obnetec.childworld.session.SessionDataManager;
import obnetec.childworld.tools.AppLogger;
import obnetec.childworld.tools.ImagesFileManager;
import obnetec.childworld.tools.Tools;
import obnetec.childworld.tools.Utils;
import obnetec.childworld.ui.FragmentBase;
import obnetec.childworld.ui.animation.FadeAnimation;
import obnetec.childworld.ui.contactNurse.FragmentSendQuestionToNurse;
import obnetec.childworld.ui.generalControls.ControlGallerySelectChild;
import obnetec.childworld.ui.growth.FragmentGrowthList;
import obnetec.childworld.ui.skill.FragmentSkillList;
import obnetec.childworld.ui.vaccination.FragmentVaccinationList;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

/**
 * Implements the card views' fling, item-click and adapter callbacks, so card exits and reads come
 * back here. It also implements the permission listeners, so each granted permission continues the
 * photo or call flow.
 */
public class FragmentHome extends FragmentBase implements View.OnClickListener, SwipeFlingAdapterView.onFlingListener,
        SwipeFlingAdapterView.OnItemClickListener, OnCameraPremissionListener, OnWriteExternalPremissionListener,
        OnCallPhonePremissionListener, OnReadExternalPremissionListener,
        CardsAdapter.AdapterCallback {

    /**
     * Parallel arrays indexed 0 skills, 1 growth, 2 vaccination, 3 journal; initMenuButton fills
     * them, and doButtomMenuButtonsClick swaps each button between its normal and focus drawable.
     */
    private Button[] buttons = new Button[4];
    private int[] buttonsDrawable = new int[4];
    private int[] buttonsFocusDrawable = new int[4];
    private LinearLayout layoutButtons;
    private TextView childNameTextView;
    private LinearLayout selectChildGallery;
    private ImageButton childImage;
    private Button buttonProfile;
    private HorizontalScrollView galleryScrollView;
    private BadgeView mImgBtnMenu;
    private View mSwipeFlingAdapterViewContainer, mSwipeFlingAdapterViewExpandedContainer;
    private SwipeFlingAdapterView swipeFlingAdapterViewExpanded, swipeFlingAdapterViewCollapse;
    private FrameLayout mainContentContainer;
    private RelativeLayout mPartialSelectChildTitleBarMainContainer;
    private HomeAnimationHelper homeAnimationHelper;
    /**
     * Pixel height for 66dp; a title bar taller than this counts as open even when its tag does
     * not start with "open".
     */
    private int mOpenTitleIndicator = 0;
    /**
     * Name part of the last chosen bottom button's tag, rebuilt when journal data updates; starts
     * on the journal button.
     */
    private String mStrButton = "button4";
    private ProgressBar mProgressBar;
    private ClsCustomerInfo mClsCustomerInfo;
    private ClsChangeSelectedFamilyMember mClsChangeSelectedFamilyMember;
    private FragmentHome mContext;
    private ImageButton mBtnHomeChildDoctor;
    private ImageButton mBtnCallCenterHome;
    private View mSwipeCardLayout;
    private View mHomeHelloLayout;
    /**
     * Message id taken from the session by checkForPendingMessage, or empty when no message is
     * waiting.
     */
    private String pendingMessageId = "";
    private ImageButton mContactNurseButton;
    private ImageButton mImgButtonAddChildImage;
    private Uri mImageUri;
    private Uri mImageFullScreenUri;
    private Bitmap mImageDemo;
    /**
     * False on create and when a pending message forces a member change; true once opening
     * messages arrive.
     */
    private boolean dataLoaded = false;
    private View rootView;
    private ImageView mImgViewChildImage;
    private ObnetecTextView mTxtViewWellcomeMsg, mTxtViewUpdateImageMsg;
    private View mHomeImageLayout;
    private CardsAdapter cardsAdapter;
    /**
     * Top card view caught in onScroll, so addViewToBack can draw a fading copy of it after the
     * card leaves.
     */
    private View cardItem;

    public static final String TAG = "FragmentHome";
    public static final String CARD_ACTION_READ = "READ";
    public static final String CARD_ACTION_SWIPED = "SWIPED";

    /**
     * Pending statuses for recommendation cards, sent together with the ID code and number below.
     */
    private List<MessageStatus> mMessagesStatus;
    /**
     * Pending statuses for all other card types, sent without member ids.
     */
    private List<MessageStatus> mNurseStatus;
    /**
     * ID code and number of the member selected when a new status was last added; the next flush
     * reuses them.
     */
    private String mIdcodeStatus;
    private String mIdNumberStatus;
    private ObnetecTextView mTxtViewHomeChildDoctors, mTxtViewCallCenterHome;
    /**
     * Created anew on each resume; emitting true flushes pending statuses at once.
     */
    PublishSubject<Boolean> mChangeMember;
    Subscription mSubscription;
    /**
     * 30-second flush timer, active from onResume to onPause.
     */
    Subscription mTimerSubscription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mContext points at this fragment, which the permission checks receive as their listener.
        mContext = this;
        rootView = inflater.inflate(R.layout.fragment_home, container, false);

        // init must run first, because buildFragment reads the views it looks up.
        init();
        buildFragment();
        //For card messages
        mMessagesStatus = new ArrayList<>();
        mNurseStatus = new ArrayList<>();
        dataLoaded = false;
        return rootView;
    }

    /**
     * When the session holds a message, keeps its id and may switch children. If the message
     * targets a child other than the selected one, a switch to that child is requested. Example:
     * selected index 0 and a message child at index 2 sends changeSelectedFamilyMember(2). An
     * index of -1 requests nothing.
     */
    private void checkForPendingMessage() {
        if (SessionDataManager.hasMessage()) {
            pendingMessageId = SessionDataManager.getMessageId();
            if (SessionDataManager.getMessageForChildId() != null) {
                if (SessionDataManager.getIndexChildById() != -1 && SessionDataManager.getIndexChildById() != SessionDataManager.getChangeSelectedFamilyMember().getIndex()) {
                    AppNetRequests.getInstance().changeSelectedFamilyMember(SessionDataManager.getIndexChildById());
                    // Data must reload for the new child, so the loaded flag is reset.
                    dataLoaded = false;
                }
            }
        } else {
            pendingMessageId = "";
        }
    }

    /**
     * Only looks views up and wires click listeners; no session data is read here.
     */
    private void init() {
        layoutButtons = (LinearLayout) rootView.findViewById(R.id.layoutButtons);

        mImgBtnMenu = (BadgeView) rootView.findViewById(R.id.side_menu_button);
        buttonProfile = (Button) rootView.findViewById(R.id.childPickerButton);
        childNameTextView = (TextView) rootView.findViewById(R.id.childNameTextView);
        selectChildGallery = (LinearLayout) rootView.findViewById(R.id.selectChildGalleryLayout);
        childImage = (ImageButton) rootView.findViewById(R.id.imgBtnBarHomeChildPicture);

        galleryScrollView = (HorizontalScrollView) rootView.findViewById(R.id.galleryScrollView);

        mSwipeFlingAdapterViewContainer = rootView.findViewById(R.id.mSwipeFlingAdapterViewContainer);
        swipeFlingAdapterViewCollapse = (SwipeFlingAdapterView) rootView.findViewById(R.id.mSwipeFlingAdapterView);

        mSwipeFlingAdapterViewExpandedContainer = rootView.findViewById(R.id.mSwipeFlingAdapterViewExpandedContainer);
        swipeFlingAdapterViewExpanded = (SwipeFlingAdapterView) rootView.findViewById(R.id.mSwipeFlingAdapterExpandedView);

        mainContentContainer = (FrameLayout) rootView.findViewById(R.id.mainContentContainer);
        mPartialSelectChildTitleBarMainContainer = (RelativeLayout) rootView.findViewById(R.id.partialSelectChildTitleBarMainContainer);
        mContactNurseButton = (ImageButton) rootView.findViewById(R.id.contactNurseButton);
        mImgButtonAddChildImage = (ImageButton) rootView.findViewById(R.id.mImgButtonAddChildImage);

        mSwipeCardLayout = rootView.findViewById(R.id.swipeCardLayout);
        mHomeHelloLayout = rootView.findViewById(R.id.homeHelloLayout);

        mImgViewChildImage = (ImageView) rootView.findViewById(R.id.mImgViewChildImage);
        mTxtViewWellcomeMsg = (ObnetecTextView) rootView.findViewById(R.id.mTxtViewWellcomeMsg);
        mTxtViewUpdateImageMsg = (ObnetecTextView) rootView.findViewById(R.id.mTxtViewUpdateImageMsg);
        mHomeImageLayout = rootView.findViewById(R.id.homeImageLayout);

        mProgressBar = (ProgressBar) rootView.findViewById(R.id.mHomeFragmentProgressBar);
        mBtnHomeChildDoctor = (ImageButton) rootView.findViewById(R.id.mBtnHomeChildDoctor);
        mBtnCallCenterHome = (ImageButton) rootView.findViewById(R.id.mBtnCallCenterHome);
        mTxtViewHomeChildDoctors = (ObnetecTextView) rootView.findViewById(R.id.mTxtViewHomeChildDoctors);
        mTxtViewCallCenterHome = (ObnetecTextView) rootView.findViewById(R.id.mTxtViewCallCenterHome);

        childImage.setTag("0");
        buttonProfile.setTag("0");

        // All these clicks land in onClick, which dispatches on the view id.
        mImgBtnMenu.setOnClickListener(this);
        buttonProfile.setOnClickListener(this);
        childImage.setOnClickListener(this);
        mContactNurseButton.setOnClickListener(this);
        mImgButtonAddChildImage.setOnClickListener(this);

        mTxtViewHomeChildDoctors.setOnClickListener(this);
        mBtnHomeChildDoctor.setOnClickListener(this);
        mBtnCallCenterHome.setOnClickListener(this);
        mTxtViewCallCenterHome.setOnClickListener(this);
    }

    /**
     * Shows the progress bar, which stays up until selectBottomFragment hides it; while it shows,
     * bottom clicks only record their choice. Each button tag has the form "focused:name", and all
     * four start unfocused.
     */
    private void initMenuButton() {
        mProgressBar.setVisibility(View.VISIBLE);
        buttons[0] = (Button) rootView.findViewById(R.id.buttonFragmentHomeSkills);
        buttons[0].setOnClickListener(onButtonFragmentHomeSkillsClick);
        buttons[0].setOnTouchListener(onButtonFragmentHomeSkillsTouch);
        buttonsDrawable[0] = R.drawable.development_button_state;
        buttonsFocusDrawable[0] = R.drawable.tools_development_focus;

        buttons[1] = (Button) rootView.findViewById(R.id.buttonFragmentHomeGrowth);
        buttons[1].setOnClickListener(onButtonFragmentHomeGrowthClick);
        buttons[1].setOnTouchListener(onButtonFragmentHomeGrowthTouch);
        buttonsDrawable[1] = R.drawable.growth_button_state;
        buttonsFocusDrawable[1] = R.drawable.tools_growth_focus;


        buttons[2] = (Button) rootView.findViewById(R.id.buttonFragmentHomeVaccination);
        buttons[2].setOnClickListener(onButtonFragmentHomeVaccinationClick);
        buttons[2].setOnTouchListener(onButtonFragmentHomeVaccinationTouch);
        buttonsDrawable[2] = R.drawable.vaccination_button_state;
        buttonsFocusDrawable[2] = R.drawable.tools_vaccination_focus;

        buttons[3] = (Button) rootView.findViewById(R.id.buttonFragmentHomeJournal);
        buttons[3].setOnClickListener(onButtonFragmentHomeJournalClick);
        buttons[3].setOnTouchListener(onButtonFragmentHomeJournalTouch);
        buttonsDrawable[3] = R.drawable.health_center_button_state;
        buttonsFocusDrawable[3] = R.drawable.tools_tipat_focus;

        buttons[0].setTag("false:button1");
        buttons[1].setTag("false:button2");
        buttons[2].setTag("false:button3");
        buttons[3].setTag("false:button4");

        // The journal list loads right away only when member results are already present;
        // otherwise the spinner stays up.
        if (mClsChangeSelectedFamilyMember.getMemberResults() != null) {
            if (mClsChangeSelectedFamilyMember.getMemberResults().getAllMemberResult() != null)
                selectBottomFragment("button4");
        }
    }

    /**
     * Returns the top bar offset handed to HomeAnimationHelper, picked by exact density. Example:
     * 480 dpi gives 36 and 640 dpi gives 50; any density not listed, such as 320 or 440, falls
     * back to 18.
     */
    private int getTopDelta() {
        int topDelta = 0;
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        System.out.println("densityDpi: " + metrics.densityDpi);
        // Top bar offset per screen density
        switch (metrics.densityDpi) {
            case DisplayMetrics.DENSITY_420:
                topDelta = 45;
                break;

            case DisplayMetrics.DENSITY_XXHIGH:
                topDelta = 36;
                break;

            case DisplayMetrics.DENSITY_560:
                topDelta = 45;
                break;

            case DisplayMetrics.DENSITY_XXXHIGH:
                topDelta = 50;
                break;

            default:
                topDelta = 18;
                break;
        }
        return topDelta;
    }

    /**
     * Order matters: the animation helper and open-bar threshold come first, and the session
     * models are read before the title bar, gallery and messages use them. initMenuButton needs
     * the member model.
     */
    private void buildFragment() {
        // The helper gets the root view and the density-based top offset; all top bar and bottom
        // panel animation goes through it.
        homeAnimationHelper = new HomeAnimationHelper(getActivity(), rootView, getTopDelta());
        mOpenTitleIndicator = Tools.getDpPixels(getActivity(), 66);

        mClsCustomerInfo = SessionDataManager.getCustomerInfo();
        mClsChangeSelectedFamilyMember = SessionDataManager.getChangeSelectedFamilyMember();

        setTitleBar();
        buildScrollView();

        // Posted on the root view, so it runs once the root is attached and has been measured.
        // Initial positions are set only if it has a real height, and are skipped otherwise.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                if (rootView.getHeight() > 0) {
                    homeAnimationHelper.setUpInitialPositions();
                }
            }
        });

        buildMessages();
        initMenuButton();
    }

    /**
     * Fills the greeting texts, then picks what the middle area shows. With at least one unread
     * card, the card stack is built, and the child photo replaces the greeting if the child has
     * images. Without cards, either the photo or the greeting shows and the cards hide.
     */
    private void buildMessages() {
        mTxtViewWellcomeMsg.setText(getResources().getString(R.string.hello) + " " + mClsCustomerInfo.getFirstName());
        mTxtViewUpdateImageMsg.setText(getResources().getString(R.string.update_photo) + " "
                + mClsCustomerInfo.getArrLstMembers().getSelectedMember().getFirstName());
        // Cleared first, so a child without images never keeps the previous child's photo.
        mImgViewChildImage.setImageBitmap(null);
        if (mClsChangeSelectedFamilyMember.getArrLstMessages() != null && !mClsChangeSelectedFamilyMember.getArrLstMessages().isEmpty()
                && mClsChangeSelectedFamilyMember.getArrLstMessages().getUnreadMessagesAndRecommendationsForCards().size() > 0) {
            ((ImageView) rootView.findViewById(R.id.cardTemplateImage)).setVisibility(View.VISIBLE);
            mSwipeCardLayout.setVisibility(View.VISIBLE);
            // Rebuilt on each call, so the stack always starts from the current unread list.
            setAdapter();
            if (mClsCustomerInfo.getArrLstMembers().getSelectedMember().HasImages(SessionDataManager.getCustomerInfo().getArrLstMembers().getSelectedMember())) {
                mHomeHelloLayout.setVisibility(View.INVISIBLE);
                mHomeImageLayout.setVisibility(View.VISIBLE);
                mImgViewChildImage.setImageBitmap(mClsCustomerInfo.getArrLstMembers().getSelectedMember().getBitmapBackground());
            }
        } else {
            if (mClsCustomerInfo.getArrLstMembers().getSelectedMember().HasImages(SessionDataManager.getCustomerInfo().getArrLstMembers().getSelectedMember())) {
                mHomeHelloLayout.setVisibility(View.INVISIBLE);
                mHomeImageLayout.setVisibility(View.VISIBLE);
                mImgViewChildImage.setImageBitmap(mClsCustomerInfo.getArrLstMembers().getSelectedMember().getBitmapBackground());
            } else {
                mHomeHelloLayout.setVisibility(View.VISIBLE);
                mHomeImageLayout.setVisibility(View.INVISIBLE);
            }
            mSwipeCardLayout.setVisibility(View.INVISIBLE);
        }
        // The badge shows the total unread count whenever the message list exists, even with no
        // card on screen.
        if (mClsChangeSelectedFamilyMember.getArrLstMessages() != null) {
            int unreadMessages = mClsChangeSelectedFamilyMember.getArrLstMessages().getTotalUnreadCount();
            mImgBtnMenu.setBadge(unreadMessages);
        }
    }

    /**
     * Shows the selected child's name and round photo; a child with no images gets a boy or girl
     * avatar as background instead.
     */
    private void setTitleBar() {
        childNameTextView.setText(mClsCustomerInfo.getArrLstMembers().getSelectedMember().getFirstName());
        // Cleared for the same reason as the photo area: no previous child's picture may stay.
        childImage.setImageBitmap(null);
        if (mClsCustomerInfo.getArrLstMembers().getSelectedMember().HasImages(mClsCustomerInfo.getArrLstMembers().getSelectedMember())) {
            childImage.setImageBitmap(mClsCustomerInfo.getArrLstMembers().getSelectedMember().getBitmapRound());
        } else {
            if (mClsCustomerInfo.getArrLstMembers().getSelectedMember().isMale()) {
                childImage.setBackgroundResource(R.drawable.menu_avatar_boy);
            } else {
                childImage.setBackgroundResource(R.drawable.menu_avatar_girl);
            }
        }
    }

    /**
     * Rebuilds one gallery control per member, walking indexes from last to first. Example: three
     * members are added as 2, 1, 0, and the full scroll to the right then brings the last added
     * control, index 0, into view. The 100 ms delay lets the new children lay out before the
     * scroll.
     */
    private void buildScrollView() {
        selectChildGallery.removeAllViews();
        for (int i = mClsCustomerInfo.getArrLstMembers().size() - 1; i >= 0; i--) {
            ControlGallerySelectChild controlGallerySelectChild = new ControlGallerySelectChild(getActivity());
            controlGallerySelectChild.setPadding(10, 0, 10, 0);
            controlGallerySelectChild.setChild(i);
            selectChildGallery.addView(controlGallerySelectChild);
            controlGallerySelectChild.setSelectChildCallBack(onControlGallerySelectChildCallBack);
        }
        galleryScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                galleryScrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
            }
        }, 100L);
    }

    /**
     * Requests the member change from the server, then on the UI thread closes an open top bar and
     * removes the four bottom lists. They are removed by the tags selectBottomFragment gives them,
     * so no list of the old child stays. Then the data models reset and the bottom menu restarts;
     * the OnChangeSelectedFamilyMemberReturn event rebuilds the rest later.
     */
    private void doSelectChildFromGallery(final int position) {
        AppNetRequests.getInstance().changeSelectedFamilyMember(position);
        // Selected locally before the UI work, so the rebuilt menu and later reads use the new
        // child.
        SessionDataManager.getCustomerInfo().getArrLstMembers().setSelectedMemeberIndex(position);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The top bar counts as open by tag prefix or by height over 66dp; the same test
                // guards every other bar toggle here.
                if (mPartialSelectChildTitleBarMainContainer.getTag().toString().startsWith("open")
                        || mPartialSelectChildTitleBarMainContainer.getHeight() > mOpenTitleIndicator) {
                    homeAnimationHelper.animateTopBarWithDependensies();
                }

                Fragment fragment = getActivity().getSupportFragmentManager().
                        findFragmentByTag("FragmentJournalList");
                if (fragment != null) {
                    getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                }

                fragment = getActivity().getSupportFragmentManager().
                        findFragmentByTag("Vaccination_Fragment");
                if (fragment != null) {
                    getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                }

                fragment = getActivity().getSupportFragmentManager().
                        findFragmentByTag(FragmentSkillList.TAG);
                if (fragment != null) {
                    getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                }

                fragment = getActivity().getSupportFragmentManager().
                        findFragmentByTag("FragmentGrowthList");
                if (fragment != null) {
                    getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                }
                // initMenuButton shows the spinner again; the journal list returns at once only if
                // member results are present.
                mClsChangeSelectedFamilyMember.initDataModels();
                initMenuButton();
            }
        });
    }

    /**
     * Starts the call flow; callPhoneCallBack runs once the phone permission is granted.
     */
    private void doCallCenter() {
        ((ActivityBase) getActivity()).checkPhoneCallPermission(this);
    }

    /**
     * First of a chain in which each callback starts the next: camera, then write-external, then
     * read-external permission, ending in the choose-image dialog.
     */
    private void checkPermissions() {
        ((ActivityBase) getActivity()).checkCameraPermission(mContext);
    }

    /**
     * Item 0 opens the camera and item 1 the gallery; the dialog closes either way.
     */
    private void showChooseImageDialog() {
        new AlertDialog.Builder(getActivity()).setItems(new CharSequence[]{
                this.getResources().getString(R.string.crop_image_open_camera),
                this.getResources().getString(R.string.crop_image_open_gallary)
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    openCamera();
                } else if (which == 1) {
                    openGallery();
                }
                dialog.dismiss();
            }
        }).show();
    }

    private void openCamera() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The temp file is deleted straight away, so only its path is kept for the camera to
            // write to. mImageUri must survive until onActivityResult receives PIC_FROM_CAMERA.
            File photo = ImagesFileManager.createTemporaryFile("picture", ".jpg");
            photo.delete();
            mImageUri = Uri.fromFile(photo);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
            startActivityForResult(intent, ImagesFileManager.PIC_FROM_CAMERA);
        } catch (Exception e) {
            AppLogger.getInstance().d(TAG, e.getMessage());
        }
    }

    private void openGallery() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, ImagesFileManager.getTempUri());
            intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
            // PIC_FROM_GALLARY is the request code that onActivityResult sends to the crop wizard
            // with the picked uri.
            startActivityForResult(intent, ImagesFileManager.PIC_FROM_GALLARY);
        } catch (Exception e) {
            AppLogger.getInstance().d(TAG, e.getMessage());
        }
    }

    private void doChildPickerButtonClick() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                homeAnimationHelper.animateTopBarWithDependensies();
            }
        });
    }

    /**
     * Handles a bottom menu button; an open top bar is closed first. If the tapped button is not
     * already focused, it becomes focused, the others unfocus, and its name is remembered and its
     * list loaded. In both cases the bottom panel opens when its container tag says closed.
     */
    private void doButtomMenuButtonsClick(View view) {

        String tag = (String) view.getTag();

        String containerTag = (String) homeAnimationHelper.getButtonContainerTag();

        if (containerTag == null || containerTag.isEmpty()) {
            // A null or empty container tag counts as closed, so the panel opens.
            containerTag = "close";
        }

        if (mPartialSelectChildTitleBarMainContainer.getTag().toString().startsWith("open")
                || mPartialSelectChildTitleBarMainContainer.getHeight() > mOpenTitleIndicator) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    homeAnimationHelper.animateTopBarWithDependensies();
                }
            });
        }

        if (!tag.startsWith("true")) {
            for (int i = 0; i < buttons.length; i++) {
                Button button = buttons[i];
                if (view == button) {
                    button.setTag("true:button" + (i + 1));
                    button.setBackgroundResource(buttonsFocusDrawable[i]);
                } else {
                    button.setBackgroundResource(buttonsDrawable[i]);
                    button.setTag("false:button" + (i + 1));
                }
            }
            // Example: tag "false:button3" splits into "false" and "button3", so the vaccination
            // list is chosen.
            String[] m = tag.split("[:]");
            mStrButton = m[1];
            // While initMenuButton's spinner is up, the choice is only remembered in mStrButton.
            if (mProgressBar.getVisibility() != View.VISIBLE) {
                selectBottomFragment(m[1]);
            }
            if (containerTag.startsWith("close")) {
                homeAnimationHelper.startOpenFromBottomAnimation();
            }
        } else {
            if (containerTag.startsWith("close")) {
                homeAnimationHelper.startOpenFromBottomAnimation();
            }
        }
    }

    /**
     * Closes an open top bar and toggles the side drawer; the host activity must be
     * ActivityChildWorldMain, or the cast fails.
     */
    private void doSlideMenuButtomClick() {
        if (mPartialSelectChildTitleBarMainContainer.getTag().toString().startsWith("open")
                || mPartialSelectChildTitleBarMainContainer.getHeight() > mOpenTitleIndicator) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    homeAnimationHelper.animateTopBarWithDependensies();
                }
            });
        }
        ActivityChildWorldMain activity = (ActivityChildWorldMain) getActivity();
        final boolean drawerOpen = activity.isDrawerOpen();
        if (drawerOpen) {
            activity.closeDrawer();
        } else {
            activity.openDrawer();
        }
    }

    /**
     * Hides the spinner and replaces the bottom container with the list for the button name,
     * compared ignoring case. The tags given here are the ones doSelectChildFromGallery removes. A
     * name outside button1 to button4 only hides the spinner.
     */
    private void selectBottomFragment(final String buttonStr) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressBar.setVisibility(View.GONE);
                FragmentManager fm = getActivity().getSupportFragmentManager();
                if (buttonStr.equalsIgnoreCase("button1")) {
                    Fragment fragment = new FragmentSkillList();
                    fm.beginTransaction().replace(R.id.openBottomContainer, fragment, FragmentSkillList.TAG).commit();
                } else if (buttonStr.equalsIgnoreCase("button2")) {
                    Fragment fragment = new FragmentGrowthList();
                    fm.beginTransaction().replace(R.id.openBottomContainer, fragment, "FragmentGrowthList").commit();
                } else if (buttonStr.equalsIgnoreCase("button3")) {
                    Fragment fragment = new FragmentVaccinationList();
                    fm.beginTransaction().replace(R.id.openBottomContainer, fragment, "Vaccination_Fragment").commit();
                } else if (buttonStr.equalsIgnoreCase("button4")) {
                    Fragment fragment = new FragmentJournalList();
                    fm.beginTransaction().replace(R.id.openBottomContainer, fragment, "FragmentJournalList").commit();
                }
            }
        });
    }

    public HomeAnimationHelper getHomeAnimationHelper() {
        return homeAnimationHelper;
    }

    /**
     * Called by the card view as the top card leaves. With two or more cards, the first is dropped
     * and the stack redrawn. The last card stays in the list while the card layout hides, and the
     * greeting returns if the child has no photo.
     */
    @Override
    public void removeFirstObjectInAdapter() {
        if (cardsAdapter.getArrLstMessages().size() > 1) {
            ClsMessage message = cardsAdapter.getArrLstMessages().get(0);
            cardsAdapter.getArrLstMessages().remove(0);
            cardsAdapter.notifyDataSetChanged();
        } else {
            if (!(mClsCustomerInfo.getArrLstMembers().getSelectedMember().HasImages(SessionDataManager.getCustomerInfo().getArrLstMembers().getSelectedMember()))) {
                mHomeHelloLayout.setVisibility(View.VISIBLE);
            }
            mSwipeCardLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onLeftCardExit(Object dataObject) {
        // Direction 0 makes the fading copy come in from the left; the card is then reported as
        // swiped.
        addViewToBack(0);
        setCardStatus(CARD_ACTION_SWIPED, dataObject);
    }

    @Override
    public void onRightCardExit(Object dataObject) {
        // Direction 1 makes the copy come in from the right.
        addViewToBack(1);
        setCardStatus(CARD_ACTION_SWIPED, dataObject);
    }

    /**
     * Records one card action for the next flush. READ marks the message read in the model,
     * updates the badge and stores read=true, displayed=false. SWIPED marks it displayed and
     * stores the message's own read flag with displayed=true. Recommendations go to one list and
     * other types to the nurse list. Synchronized with updateCardsStatus, which the timer runs off
     * the UI thread.
     */
    private synchronized void setCardStatus(String action, Object dataObject) {
        if (dataObject instanceof ClsMessage) {
            ClsMessage msg = (ClsMessage) dataObject;
            if (action.equals(CARD_ACTION_READ)) {
                mClsChangeSelectedFamilyMember.getArrLstMessages().setRead(msg.getMessageId());
            } else {
                mClsChangeSelectedFamilyMember.getArrLstMessages().setDisplay(msg.getMessageId());
            }
            boolean isRead = false;
            boolean isDisplayed = false;
            if (action.equals(CARD_ACTION_SWIPED)) {
                isRead = msg.getRead();
                isDisplayed = true;
            } else {
                isRead = true;
                isDisplayed = false;
                int unreadMessages = mClsChangeSelectedFamilyMember.getArrLstMessages().getTotalUnreadCount();
                mImgBtnMenu.setBadge(unreadMessages);
            }
            MessageStatus mMessageStatus = new MessageStatus(msg.getMessageId(), isRead, isDisplayed);
            if (msg.getMessageType().equals(ClsMessage.MessageTypeEnum.Recommendations)) {
                // An entry equal by MessageStatus.equals is updated in place, so each message is
                // sent once per flush with its latest flags.
                if (mMessagesStatus.contains(mMessageStatus)) {
                    mMessagesStatus.get(mMessagesStatus.indexOf(mMessageStatus)).setRead(mMessageStatus.isRead());
                    mMessagesStatus.get(mMessagesStatus.indexOf(mMessageStatus)).setDisplayed(mMessageStatus.isDisplayed());
                } else {
                    mMessagesStatus.add(mMessageStatus);

                    // Only a newly added entry refreshes the member ids that the next
                    // recommendation flush sends.
                    mIdcodeStatus = SessionDataManager.getCustomerInfo().getArrLstMembers().getSelectedMember().getIDCode();
                    mIdNumberStatus = SessionDataManager.getCustomerInfo().getArrLstMembers().getSelectedMember().getIDNumber();
                }
            } else {
                if (mNurseStatus.contains(mMessageStatus)) {
                    mNurseStatus.get(mNurseStatus.indexOf(mMessageStatus)).setRead(mMessageStatus.isRead());
                    mNurseStatus.get(mNurseStatus.indexOf(mMessageStatus)).setDisplayed(mMessageStatus.isDisplayed());
                } else {
                    mNurseStatus.add(mMessageStatus);

                    mIdcodeStatus = SessionDataManager.getCustomerInfo().getArrLstMembers().getSelectedMember().getIDCode();
                    mIdNumberStatus = SessionDataManager.getCustomerInfo().getArrLstMembers().getSelectedMember().getIDNumber();
                }
            }
        }
    }

    /**
     * Nothing is fetched when the stack runs low; the stack only shrinks.
     */
    @Override
    public void onAdapterAboutToEmpty(int itemsInAdapter) {
    }

    /**
     * Called while a card is dragged. Closes an open top bar and keeps, in cardItem, the top view
     * of whichever stack shows, collapsed or expanded, for addViewToBack.
     */
    @Override
    public void onScroll(float scrollProgressPercent) {
        if (isExpanded()) {
            if (mPartialSelectChildTitleBarMainContainer.getTag().toString().startsWith("open")
                    || mPartialSelectChildTitleBarMainContainer.getHeight() > mOpenTitleIndicator) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        homeAnimationHelper.animateTopBarWithDependensies();
                    }
                });
            }
            cardItem = swipeFlingAdapterViewExpanded.getSelectedView();
        } else {
            if (mPartialSelectChildTitleBarMainContainer.getTag().toString().startsWith("open")
                    || mPartialSelectChildTitleBarMainContainer.getHeight() > mOpenTitleIndicator) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        homeAnimationHelper.animateTopBarWithDependensies();
                    }
                });
            }
            cardItem = swipeFlingAdapterViewCollapse.getSelectedView();
        }

    }

    /**
     * A tap on a collapsed card switches the shared adapter to expanded mode, fades the expanded
     * stack in over the collapsed one and marks the card read; taps while expanded do nothing.
     */
    @Override
    public void onItemClicked(int itemPosition, Object dataObject) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isExpanded()) {
                    cardsAdapter.setMode(CardsAdapter.ECardMode.CARD_MODE_EXPAND);
                    mSwipeFlingAdapterViewExpandedContainer.setVisibility(View.VISIBLE);
                    FadeAnimation.fadeIn(getActivity(), mSwipeFlingAdapterViewExpandedContainer, getFadeInanimationListener(), -1);
                    setCardStatus(CARD_ACTION_READ, dataObject);
                }
            }
        });
    }

    ///---------------------------------------------------------------------------------------------------------------------------------- On resume

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so events arrive only while resumed.
        // greenrobot EventBus calls onEvent on the posting thread, which is why each handler moves
        // its UI work to the UI thread.
        EventBus.getDefault().register(this);

        // Checked before buildMessages, so a needed member switch is requested first.
        checkForPendingMessage();
        // Cards are built in onCreateView; on later resumes an existing adapter is kept.
        if (cardsAdapter == null) {
            buildMessages();
        }
        //RxJava timer
        mChangeMember = PublishSubject.create();

        // Flushes collected card statuses every 30 seconds. Observable.interval emits on RxJava's
        // computation scheduler by default, so updateCardsStatus runs off the UI thread here (it
        // and setCardStatus are synchronized, as both use the pending status lists).
        mTimerSubscription = Observable.interval(30L, TimeUnit.SECONDS)
                .map(new Func1<Long, Void>() {
                    @Override
                    public Void call(Long f) {
                        updateCardsStatus();
                        return null;
                    }
                })
                .subscribe();

        //Send after member changed
        mSubscription = mChangeMember.asObservable().subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean hasChanged) {
                if (hasChanged) {
                    updateCardsStatus();
                }
            }
        });
    }

    @Override
    public void onPause() {

        // Stops the timer and the member-change subscription, sends what is still pending, then
        // unregisters; both subscriptions come from onResume, which runs before every onPause.
        mTimerSubscription.unsubscribe();
        mSubscription.unsubscribe();
        updateCardsStatus();
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera, gallery or crop step does nothing.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        // Request codes: PIC_FROM_CAMERA camera capture, PIC_FROM_GALLARY gallery pick,
        // GET_IMAGE_TO_CROP full-screen image uri to crop, GET_CROP_PIC result carrying a saved
        // image path.
        switch (requestCode) {
            case ImagesFileManager.PIC_FROM_CAMERA:
                // Both crop calls ask for 400 by 400 output and pass the selected member's ID
                // number.
                ImagesFileManager.cropImageWizard(FragmentHome.this, mImageUri, 400, 400, true, SessionDataManager.getCustomerInfo().getArrLstMembers().getSelectedMember().getIDNumber());
                break;
            case ImagesFileManager.PIC_FROM_GALLARY:
                // The picked image's uri comes from the result intent's data.
                ImagesFileManager.cropImageWizard(FragmentHome.this, data.getData(), 400, 400, true, SessionDataManager.getCustomerInfo().getArrLstMembers().getSelectedMember().getIDNumber());
                break;
            case ImagesFileManager.GET_IMAGE_TO_CROP:
                if (data == null) {
                    break;
                }
                // Kept in a field because SetImageTask later reads this uri to build the saved
                // image.
                mImageFullScreenUri = data.getParcelableExtra("imageUri");
                ImagesFileManager.cropImageFromCamera(FragmentHome.this, mImageFullScreenUri, 400, 400, true, SessionDataManager.getCustomerInfo().getArrLstMembers().getSelectedMember().getIDNumber());
                break;
            // GET_CROP_PIC carries a saved image path, but SetImageTask works from
            // mImageFullScreenUri. That field is set only by a previous GET_IMAGE_TO_CROP result in
            // this fragment instance.
            case ImagesFileManager.GET_CROP_PIC:
                if (data == null) {
                    break;
                }
                try {

                    String savedImagePath = data.getStringExtra("ImagePath");
                    // The bitmap read from the saved path goes to mImageDemo; the task itself
                    // rebuilds the image from mImageFullScreenUri.
                    mImageDemo = ImagesFileManager.getImage(savedImagePath);
                    new SetImageTask().execute();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    ///---------------------------------------------------------------------------------------------------------------------------------- Premissions

    @Override
    public void openCameraCallBack() {
        ((ActivityBase) this.getActivity()).checkWriteExternalPermission(mContext);
    }

    /**
     * Second step of the permission chain; the read-external check comes next.
     */
    @Override
    public void writeExternalCallBack() {
        ((ActivityBase) this.getActivity()).checkReadExternalPermission(mContext);
    }

    /**
     * Last step: all three permissions are granted, so the camera or gallery choice is shown.
     */
    @Override
    public void readExternalCallBack() {
        showChooseImageDialog();
    }

    /**
     * Runs after the phone permission is granted. Shows the call-center message, and after 2000 ms
     * dismisses it and calls the fixed tel: number. ACTION_CALL dials without a further
     * confirmation screen, which is why the permission is needed.
     */
    @Override
    public void callPhoneCallBack() {
        final AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setMessage(getString(R.string.call_center_message))
                .show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                Intent callIntent = new Intent(
                        Intent.ACTION_CALL, Uri.parse("tel:" + "1700000000,,,14,,,,,,,,,," +
                        "7"));
                startActivity(callIntent);
            }
        }, 2000);
    }

    ///---------------------------------------------------------------------------------------------------------------------------------- Event bus events


    public void onEvent(OnChangeSelectedFamilyMemberReturn onChangeSelectedFamilyMemberReturn) {
        // Stores the new member model in the session and here before the response check, so later
        // reads see it either way. On success it asks for opening messages and all records, then
        // rebuilds the messages, title bar and drawer details on the UI thread.
        final ClsChangeSelectedFamilyMember mLocalModel = onChangeSelectedFamilyMemberReturn
                .getChangeSelectedFamilyMemberInfo();
        SessionDataManager.setChangeSelectedFamilyMember(mLocalModel);
        mClsChangeSelectedFamilyMember = mLocalModel;
        if (Boolean.valueOf(mLocalModel.GetResponse())) {
            AppNetRequests.getInstance().getOpeningMessagesResult();
            AppNetRequests.getInstance().getAllRecordsResult();
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppLogger.getInstance().d(TAG, "got successful change selected family member");
                    buildMessages();
                    setTitleBar();
                    ActivityChildWorldMain.getInstance().getNavigationDrawerFragment().getSideDrawerChildDetails().setDetails();
                }
            });
        }

    }

    public void onEvent(OnJournalResultUpdate onJournalResultUpdate) {
        AppLogger.getInstance().d(TAG, "got event : " + onJournalResultUpdate);
        // Rebuilds the bottom list for the last chosen button, journal by default, so fresh data
        // shows.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                selectBottomFragment(mStrButton);
            }
        });
    }

    public void onEvent(OnGetOpeningMessagesResultUpdate onGetOpeningMessagesResultUpdate) {
        AppLogger.getInstance().d(TAG, "got event : " + onGetOpeningMessagesResultUpdate);
        // Opening messages have arrived: marks data as loaded and rebuilds the cards and greeting
        // on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dataLoaded = true;
                buildMessages();
            }
        });
    }

    ///---------------------------------------------------------------------------------------------------------------------------------- Listeners

    @Override
    public void onClick(View v) {
        // Routes clicks from the views wired in init. Doctor views open the ChildDoc target page,
        // call-center views start the phone flow, the nurse button asks for confirmation, and the
        // add-image button starts the permission chain.
        switch (v.getId()) {
            case R.id.button_badge:
                doSlideMenuButtomClick();
                break;
            case R.id.childPickerButton:
            case R.id.imgBtnBarHomeChildPicture:
                doChildPickerButtonClick();
                break;
            case R.id.mTxtViewHomeChildDoctors:
            case R.id.mBtnHomeChildDoctor:
                ActivityChildWorldMain.gotoObnetecOnline(ActivityChildWorldMain.getInstance(), TargetPageEnum.ChildDoc);
                break;
            case R.id.mTxtViewCallCenterHome:
            case R.id.mBtnCallCenterHome:
                doCallCenter();
                break;
            case R.id.contactNurseButton:
                contactNurseClick();
                break;
            case R.id.mImgButtonAddChildImage:
                checkPermissions();
                break;
        }
    }

    /**
     * The four click and touch listener pairs share one pattern: clicks go to
     * doButtomMenuButtonsClick, and touches go to HomeAnimationHelper.processOnTouch. A touch
     * listener returning true consumes the event, and Android then skips the click listener.
     */
    private View.OnClickListener onButtonFragmentHomeSkillsClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            doButtomMenuButtonsClick(v);
        }
    };

    private View.OnTouchListener onButtonFragmentHomeSkillsTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return homeAnimationHelper.processOnTouch(v, event);
        }
    };

    private View.OnClickListener onButtonFragmentHomeGrowthClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            doButtomMenuButtonsClick(v);
        }
    };

    private View.OnTouchListener onButtonFragmentHomeGrowthTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return homeAnimationHelper.processOnTouch(v, event);
        }
    };

    private View.OnClickListener onButtonFragmentHomeVaccinationClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            doButtomMenuButtonsClick(v);
            // The disclaimer check runs after the button handling, and only for the vaccination
            // and journal buttons.
            Utils.showDisclaimerIfNeeded(getContext());
        }
    };

    private View.OnTouchListener onButtonFragmentHomeVaccinationTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return homeAnimationHelper.processOnTouch(v, event);
        }
    };

    private View.OnClickListener onButtonFragmentHomeJournalClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            doButtomMenuButtonsClick(v);
            Utils.showDisclaimerIfNeeded(getContext());
        }
    };

    private View.OnTouchListener onButtonFragmentHomeJournalTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return homeAnimationHelper.processOnTouch(v, event);
        }
    };

    private ControlGallerySelectChild.SelectChildListener onControlGallerySelectChildCallBack = new ControlGallerySelectChild.SelectChildListener() {
        @Override
        public void selectChildFromGallery(int indexOfSelected) {
            // Flushes pending card statuses through mChangeMember before switching, so they go out
            // under the previous member's ID code and number.
            mChangeMember.onNext(true);
            doSelectChildFromGallery(indexOfSelected);
        }
    };

    /**
     * Expanded mode is read from the expanded container's visibility, not from the adapter mode.
     */
    private boolean isExpanded() {
        return mSwipeFlingAdapterViewExpandedContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * Replaces both card views with fresh SwipeFlingAdapterView instances in their containers,
     * keeping the original contexts, so nothing of an old stack remains. One CardsAdapter over the
     * unread card list feeds both views, and both report flings and taps here. The stack starts
     * collapsed, with the expanded container invisible.
     */
    private void setAdapter() {
        Context collapseContext = swipeFlingAdapterViewCollapse.getContext();
        Context expandedContext = swipeFlingAdapterViewExpanded.getContext();
        swipeFlingAdapterViewCollapse = new SwipeFlingAdapterView(collapseContext);
        swipeFlingAdapterViewExpanded = new SwipeFlingAdapterView(expandedContext);
        ((ViewGroup) mSwipeFlingAdapterViewContainer).removeAllViews();
        ((ViewGroup) mSwipeFlingAdapterViewContainer).addView(swipeFlingAdapterViewCollapse);
        ((ViewGroup) mSwipeFlingAdapterViewExpandedContainer).removeAllViews();
        ((ViewGroup) mSwipeFlingAdapterViewExpandedContainer).addView(swipeFlingAdapterViewExpanded);
        cardsAdapter = new CardsAdapter(getActivity(), this, swipeFlingAdapterViewExpanded, swipeFlingAdapterViewCollapse, mClsChangeSelectedFamilyMember.getArrLstMessages().getUnreadMessagesAndRecommendationsForCards());
        swipeFlingAdapterViewCollapse.setAdapter(cardsAdapter);
        swipeFlingAdapterViewCollapse.setFlingListener(this);
        swipeFlingAdapterViewCollapse.setOnItemClickListener(this);
        swipeFlingAdapterViewExpanded.setAdapter(cardsAdapter);
        swipeFlingAdapterViewExpanded.setFlingListener(this);
        swipeFlingAdapterViewExpanded.setOnItemClickListener(this);
        cardsAdapter.getSwipeFlingAdapterViewCollapse().setAdapter(cardsAdapter);
        cardsAdapter.getSwipeFlingAdapterViewExpanded().setAdapter(cardsAdapter);
        mSwipeFlingAdapterViewExpandedContainer.setVisibility(View.INVISIBLE);
        mSwipeFlingAdapterViewContainer.setVisibility(View.VISIBLE);
        cardsAdapter.setMode(CardsAdapter.ECardMode.CARD_MODE_COLLAPSE);
        cardsAdapter.notifyDataSetChanged();
        cardsAdapter.getSwipeFlingAdapterViewCollapse().invalidate();
        cardsAdapter.getSwipeFlingAdapterViewCollapse().invalidate();
        swipeFlingAdapterViewExpanded.invalidate();
        swipeFlingAdapterViewCollapse.invalidate();
    }

    /**
     * Same expand step as onItemClicked, but without marking the card read.
     */
    private void openCard() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isExpanded()) {
                    cardsAdapter.setMode(CardsAdapter.ECardMode.CARD_MODE_EXPAND);
                    mSwipeFlingAdapterViewExpandedContainer.setVisibility(View.VISIBLE);
                    FadeAnimation.fadeIn(getActivity(), mSwipeFlingAdapterViewExpandedContainer, getFadeInanimationListener(), -1);
                }
            }
        });
    }

    /**
     * Animates a faded copy of the departed card, at 80 percent size, sliding back into place
     * behind the stack; skipped while expanded. A failure is caught and only printed, such as a
     * null cardItem or a zero-sized card that createBitmap rejects.
     */
    private void addViewToBack(final int direction) {
        if (isExpanded()) {
            return;
        }
        final Bitmap bitmap;
        final ImageView imageView;
        final FrameLayout layout = (FrameLayout) rootView.findViewById(R.id.mainContentContainer);
        ImageView templateImage = (ImageView) rootView.findViewById(R.id.cardTemplateImage);
        try {
            // ARGB_4444 keeps this short-lived snapshot smaller than ARGB_8888 would.
            bitmap = Bitmap.createBitmap(cardItem.getWidth(), cardItem.getHeight(), Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(bitmap);
            cardItem.draw(canvas);
            Paint paint = new Paint();
            paint.setAlpha(102);
            imageView = new ImageView(getActivity());
            imageView.setLayoutParams(cardItem.getLayoutParams());
            Bitmap newBitmap = Utils.makeTransparent(bitmap, 100);
            // Example: a 500 by 300 card gives a 400 by 240 copy.
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(newBitmap, (int) (cardItem.getWidth() * .8), (int) (cardItem.getHeight() * .8), false);
            imageView.setImageBitmap(scaledBitmap);
            View template = rootView.findViewById(R.id.mSwipeFlingAdapterViewContainer);
            // Inserting at the collapsed container's index puts the copy just below it in drawing
            // order, so it shows behind the live stack.
            layout.addView(imageView, ((ViewGroup) template.getParent()).indexOfChild(template));
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            // Start offset, despite the name. A left exit (0) begins one card width plus the
            // template's left offset to the left, and a right exit as far to the right. Example:
            // width 500 and left 40 give -540 or 540.
            int toX = direction == 0 ? -bitmap.getWidth() - templateImage.getLeft() : bitmap.getWidth() + templateImage.getLeft();
            // Fixed vertical lift: a 300 px high card sits 120 px up for the whole slide.
            int toY = (int) (-(bitmap.getHeight() / 2.5));

            // Moves from the side offset to 0 in 500 ms; fill-after holds the end state until the
            // view is removed.
            TranslateAnimation translateAnimation = new TranslateAnimation(toX, 0, toY, toY);
            translateAnimation.setDuration(500);
            translateAnimation.setFillAfter(true);
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Removes the copy and frees the full-size snapshot once the slide ends.
                    layout.removeView(imageView);
                    bitmap.recycle();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            imageView.startAnimation(translateAnimation);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * On start, the adapter is refreshed and the expanded view lays out from the adapter's
     * position. At the end, the collapsed stack hides so only the expanded one shows.
     */
    private Animation.AnimationListener getFadeInanimationListener() {
        return new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                cardsAdapter.notifyDataSetChanged();
                swipeFlingAdapterViewExpanded.layoutChildren(cardsAdapter.getPosition(), cardsAdapter.getCount());
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mSwipeFlingAdapterViewContainer.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
    }

    private void contactNurseClick() {
        // Asks for confirmation with fixed button labels; the positive choice opens the nurse
        // question screen, and the other only closes the dialog.
        Utils.showPossitiveNegativeDialog(getActivity(), getResources().getString(R.string.contact_nurse_dialog), "כן", "לא", onConfirmSendQuestion, onRejectSendQuestion);
    }

    /**
     * Adds the question screen over R.id.container with slide animations and puts it on the back
     * stack, so Back removes it and returns here.
     */
    private void contactNurse() {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom);

        fragmentTransaction.add(R.id.container, new FragmentSendQuestionToNurse());
        fragmentTransaction.addToBackStack(null).commit();
    }

    private DialogInterface.OnClickListener onConfirmSendQuestion = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            contactNurse();
            dialogInterface.dismiss();
        }
    };

    private DialogInterface.OnClickListener onRejectSendQuestion = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            dialogInterface.dismiss();
        }
    };

    /**
     * Called by the adapter when a card is read inside the stack; it is recorded like a tap.
     */
    @Override
    public void onReadCard(Object object) {
        setCardStatus(CARD_ACTION_READ, object);
    }

    /**
     * Sends pending statuses as Gson JSON arrays and clears each list after its request is made.
     * Recommendations carry the stored member ID code and number; the nurse list is sent alone. A
     * recommendation JSON shorter than three characters is not sent, and that list is kept.
     * Synchronized with setCardStatus because the timer runs this on a computation thread.
     */
    private synchronized void updateCardsStatus() {
        if (mMessagesStatus != null && !mMessagesStatus.isEmpty()) {
            Gson gson = new Gson();
            String json = gson.toJson(mMessagesStatus);
            if (json.length() < 3) {
                return;
            }
            AppNetRequests.getInstance().updateMessagesStatus(json, mIdcodeStatus, mIdNumberStatus);
            mMessagesStatus.clear();
        }
        if (mNurseStatus != null && mNurseStatus.size() > 0) {
            Gson gson = new Gson();
            String json = gson.toJson(mNurseStatus);
            AppNetRequests.getInstance().updateNurseMessagesStatus(json);
            mNurseStatus.clear();
        }
    }

    /**
     * Saves the cropped photo off the UI thread and refreshes the screen afterwards, with the
     * activity's progress shown in between.
     */
    public class SetImageTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ActivityChildWorldMain.getInstance().showProgress(true);
        }

        @Override
        protected void onPostExecute(final Void result) {
            super.onPostExecute(result);

            // Reloads the selected child's images so the gallery, photo area and title bar built
            // next show the new picture.
            SessionDataManager.getCustomerInfo().getArrLstMembers().getSelectedMember().reloadChildImages();
            buildScrollView();
            buildMessages();
            setTitleBar();
            ActivityChildWorldMain.getInstance().showProgress(false);
        }

        @Override
        protected Void doInBackground(final Void... params) {
            try {
                String newImageIDNumber = SessionDataManager.getCustomerInfo().getArrLstMembers().getSelectedMember().getIDNumber();
                // The file name is "B" plus the ID number plus ".png"; ID 123 gives B123.png.
                String name = "B" + newImageIDNumber + ".png";
                // The orientation read from the uri goes to the rotation helper before the bitmap
                // is saved.
                int orientation = ImagesFileManager.getCameraPhotoOrientation(getActivity(), mImageFullScreenUri);
                Bitmap image = ImagesFileManager.getRotateImageUriAsBitmap(getActivity(), orientation, mImageFullScreenUri);
                ImagesFileManager.saveImage(image, name);

                // The bitmap is freed once saved; any error is printed and caught, so
                // onPostExecute still runs.
                image.recycle();

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
    }
}
