/*
 * Shows one child skill record and lets the user mark it done, attach a picture, write a note,
 * change its date or share it as a photo to Facebook. setClsRecord must run before the view is
 * created, because onCreateView copies the record's note, date, image name and done flag into
 * working fields. Note, date and share popups slide into mDevelopmentContainer, and the disabled
 * state of their buttons marks which one is open. Every edit sends updateSkillRecorde with the
 * current working values, and the reply arrives as an OnGeneralResultUpdate event while the
 * fragment is resumed. On success onEvent writes the working values back into the record and
 * redraws; closing then asks for a fresh list of all records.
 */
package obnetec.childworld.ui.skill;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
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

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import obnetec.childworld.ActivityChildWorldMain;
import obnetec.childworld.R;
import obnetec.childworld.api.classes.ClsBase;
import obnetec.childworld.api.classes.Records.ClsRecord;
import obnetec.childworld.custom.ObnetecButton;
import obnetec.childworld.custom.ObnetecTextView;
import obnetec.childworld.eventbus.events.OnGeneralResultUpdate;
import obnetec.childworld.net.AppNetRequests;
import obnetec.childworld.tools.ImagesFileManager;
import obnetec.childworld.tools.Utils;
import obnetec.childworld.ui.FragmentBase;
import obnetec.childworld.ui.animation.ResizeAnimation;
import obnetec.childworld.ui.animation.SlideAnimation;

/**
 * Listens for its own button clicks, for the three ways a popup can close (plain, with a chosen
 * date, with a note text), and for the share popup's Facebook button.
 */
public class FragmentSkillMain extends FragmentBase implements View.OnClickListener, OnFooterPopupCloseListener,
        ControlSkillShare.ShareDialogListener {
    public static final String TAG = "FragmentSkillMain";
    /**
     * onCreateView reads this without a null check, so it must be set through setClsRecord before
     * the view is created.
     */
    private ClsRecord mClsRecord;

    public void setClsRecord(ClsRecord mClsRecord) {
        this.mClsRecord = mClsRecord;
    }

    private ImageButton mCloseButton;
    private View rootView;
    private ObnetecButton mAddImageButton;
    private ObnetecButton mAddNoteButton;
    private ObnetecButton mUpdateDateButton;
    private ObnetecButton mShareButton;
    private RelativeLayout mDevelopmentContainer;

    private ControlSkillNote addNoteControl;
    private ControlDateSelector dateSelectorControl;
    private ControlSkillShare shareControl;
    private ObnetecTextView mUpdateDate;
    private ObnetecButton mExcuteButton;
    private ImageView mImgViewSkillPic;
    private ObnetecTextView mTxtViewSkillLongDesc;
    private ObnetecTextView mTxtViewSkillCategory;
    private ObnetecTextView mTxtViewSkill;
    private ObnetecTextView mTxtViewSkillNote;
    /**
     * Set only after a successful update; closeFragment then reloads all records so the journal
     * shows the change.
     */
    private boolean mRefreshChildJournal;
    private Bitmap mChildImageBitmap;
    /**
     * mStrNoteMessage, mStrDate and mStrImageName are the working copies sent with every update
     * request; they are copied into mClsRecord only when the server reports success.
     */
    private String mStrNoteMessage;
    private String mStrDate;
    private String mStrImageName;
    private boolean mIsDone;
    private View mViewNoteFrame;
    /**
     * File Uri the camera app is told to write to; onActivityResult reads it back for
     * PIC_FROM_CAMERA.
     */
    public Uri mImageUri;
    private LoginManager loginManager;
    /**
     * Created again on each Facebook share click; onActivityResult forwards any request code it
     * does not handle itself to it.
     */
    private CallbackManager callbackManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_skill_main, container, false);

        mCloseButton = (ImageButton) rootView.findViewById(R.id.closeDevelopmentFragmentButton);
        mAddImageButton = (ObnetecButton) rootView.findViewById(R.id.addImageButton);
        mAddNoteButton = (ObnetecButton) rootView.findViewById(R.id.addNoteButton);
        mUpdateDateButton = (ObnetecButton) rootView.findViewById(R.id.addDateButton);
        mShareButton = (ObnetecButton) rootView.findViewById(R.id.addShareButton);
        mDevelopmentContainer = (RelativeLayout) rootView.findViewById(R.id.developmentContainer);
        mUpdateDate = (ObnetecTextView) rootView.findViewById(R.id.updateDateTextView);
        mExcuteButton = (ObnetecButton) rootView.findViewById(R.id.excuteButton);
        mImgViewSkillPic = (ImageView) rootView.findViewById(R.id.mImgViewSkillPic);
        mTxtViewSkillCategory = (ObnetecTextView) rootView.findViewById(R.id.mTxtViewSkillCategory);
        mTxtViewSkill = (ObnetecTextView) rootView.findViewById(R.id.mTxtViewSkill);
        mTxtViewSkillNote = (ObnetecTextView) rootView.findViewById(R.id.mTxtViewSkillNote);
        mTxtViewSkillLongDesc = (ObnetecTextView) rootView.findViewById(R.id.mTxtViewSkillLongDesc);
        mViewNoteFrame = rootView.findViewById(R.id.mViewNoteFrame);

        mExcuteButton.setOnClickListener(this);
        mCloseButton.setOnClickListener(this);
        mAddImageButton.setOnClickListener(this);
        mAddNoteButton.setOnClickListener(this);
        mUpdateDateButton.setOnClickListener(this);
        mShareButton.setOnClickListener(this);

        // From here on the edits change only these copies; the record itself is updated in
        // onEvent.
        mStrNoteMessage = mClsRecord.getRecordNote();
        mStrDate = mClsRecord.getRecordDateToDisplay();
        mStrImageName = mClsRecord.getRecordImage();
        mIsDone = mClsRecord.getIsDone();

        setFragmentPrev(TAG);
        buildFragment();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Places the execute button so its vertical centre sits on the picture's bottom edge, e.g.
        // picture bottom 400 and button height 80 give a top of 360.
        int imgTop = mImgViewSkillPic.getBottom();
        int buttonHeight = mExcuteButton.getHeight();
        imgTop = imgTop - (buttonHeight / 2);
        mExcuteButton.setTop(imgTop);
        // Draws the button above the picture it overlaps.
        mExcuteButton.bringToFront();
        // The dark background is applied 300 ms after creation; closeFragment removes it again
        // before the slide-out.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                rootView.findViewById(R.id.devContentLayout).setBackgroundResource(R.drawable.black_trans);
            }
        }, 300);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering only while resumed means onEvent receives update results only during that
        // time; onPause undoes it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Fills the views from mClsRecord and the working date; it runs at creation and again after
     * every successful update.
     */
    private void buildFragment() {
        setFragmentPrev(TAG);

        // Collapses the button with zero duration after 300 ms, so an already-done record shows
        // the done button without visible animation.
        if (mIsDone) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    markExcuteButtonAsDone(0);
                }
            }, 300);
        }

        // Shows the working date rather than the record's, which matches it except right after a
        // failed date update.
        mUpdateDate.setText(mStrDate);

        mTxtViewSkill.setText(mClsRecord.getSkillShortDescription());
        mTxtViewSkillCategory.setText(mClsRecord.getSkillRecordCategory());
        mTxtViewSkillLongDesc.setText(mClsRecord.getSkillLongDescription());

        // INVISIBLE keeps the note frame's space in the layout, so the rest of the page does not
        // shift.
        if (mClsRecord.getHasNote()) {
            mTxtViewSkillNote.setText(mStrNoteMessage);
            mViewNoteFrame.setVisibility(View.VISIBLE);
        } else {
            mViewNoteFrame.setVisibility(View.INVISIBLE);
        }

        // A stored image that cannot be loaded (null bitmap) falls back to the built-in picture
        // for the record id, the same as a record with no image.
        if (mClsRecord.getHasImage()) {
            Bitmap bitmap = ImagesFileManager.getImage(mStrImageName);
            if (bitmap == null)
                setSkillPicByCode(mClsRecord.getRecordId());
            else
                mImgViewSkillPic.setImageBitmap(bitmap);
        } else {
            setSkillPicByCode(mClsRecord.getRecordId());
        }

    }


    /**
     * Chooses a built-in picture from the record id. A one-character code is looked up by resource
     * name, e.g. "7" gives "pic0007"; getIdentifier returns 0 when no such drawable exists. Longer
     * codes build a looping frame animation set as the view's background, each frame shown for
     * 3000 ms; a code not listed, such as "25", starts an animation with no frames.
     */
    private void setSkillPicByCode(String code) {
        if (code.length() == 1) {
            String skillPic = "pic000" + code;
            int resId = getResources().getIdentifier(skillPic, "drawable", mImgViewSkillPic.getContext().getPackageName());
            mImgViewSkillPic.setImageResource(resId);
        } else {
            AnimationDrawable frameAnimation = new AnimationDrawable();
            if (code.equals("10")) {
                frameAnimation.addFrame(getResources().getDrawable(R.drawable.pic0010), 3000);
                frameAnimation.addFrame(getResources().getDrawable(R.drawable.pic0011), 3000);
                mImgViewSkillPic.setBackground(frameAnimation);
            } else if (code.equals("11")) {
                frameAnimation.addFrame(getResources().getDrawable(R.drawable.pic0012), 3000);
                frameAnimation.addFrame(getResources().getDrawable(R.drawable.pic0013), 3000);
                mImgViewSkillPic.setBackground(frameAnimation);
            } else if (code.equals("12")) {
                frameAnimation.addFrame(getResources().getDrawable(R.drawable.pic0014), 3000);
                frameAnimation.addFrame(getResources().getDrawable(R.drawable.pic0015), 3000);
                mImgViewSkillPic.setBackground(frameAnimation);
            } else if (code.equals("13")) {
                frameAnimation.addFrame(getResources().getDrawable(R.drawable.pic0016), 3000);
                frameAnimation.addFrame(getResources().getDrawable(R.drawable.pic0017), 3000);
                frameAnimation.addFrame(getResources().getDrawable(R.drawable.pic0018), 3000);
                mImgViewSkillPic.setBackground(frameAnimation);
            } else if (code.equals("14")) {
                frameAnimation.addFrame(getResources().getDrawable(R.drawable.pic0019), 3000);
                frameAnimation.addFrame(getResources().getDrawable(R.drawable.pic0020), 3000);
                mImgViewSkillPic.setBackground(frameAnimation);
            } else if (code.equals("15")) {
                frameAnimation.addFrame(getResources().getDrawable(R.drawable.pic0021), 3000);
                frameAnimation.addFrame(getResources().getDrawable(R.drawable.pic0022), 3000);
                mImgViewSkillPic.setBackground(frameAnimation);
            } else if (code.equals("16")) {
                frameAnimation.addFrame(getResources().getDrawable(R.drawable.pic0023), 3000);
                frameAnimation.addFrame(getResources().getDrawable(R.drawable.pic0024), 3000);
                mImgViewSkillPic.setBackground(frameAnimation);
            } else if (code.equals("17")) {
                frameAnimation.addFrame(getResources().getDrawable(R.drawable.pic0025), 3000);
                frameAnimation.addFrame(getResources().getDrawable(R.drawable.pic0026), 3000);
                mImgViewSkillPic.setBackground(frameAnimation);
            } else if (code.equals("18")) {
                frameAnimation.addFrame(getResources().getDrawable(R.drawable.pic0027), 3000);
                mImgViewSkillPic.setBackground(frameAnimation);
            } else if (code.equals("19")) {
                frameAnimation.addFrame(getResources().getDrawable(R.drawable.pic0028), 3000);
                frameAnimation.addFrame(getResources().getDrawable(R.drawable.pic0029), 3000);
                mImgViewSkillPic.setBackground(frameAnimation);
            } else if (code.equals("20")) {
                frameAnimation.addFrame(getResources().getDrawable(R.drawable.pic0030), 3000);
                frameAnimation.addFrame(getResources().getDrawable(R.drawable.pic0031), 3000);
                mImgViewSkillPic.setBackground(frameAnimation);
            } else if (code.equals("21")) {
                frameAnimation.addFrame(getResources().getDrawable(R.drawable.pic0032), 3000);
                frameAnimation.addFrame(getResources().getDrawable(R.drawable.pic0033), 3000);
                mImgViewSkillPic.setBackground(frameAnimation);
            } else if (code.equals("22")) {
                frameAnimation.addFrame(getResources().getDrawable(R.drawable.pic0034), 3000);
                frameAnimation.addFrame(getResources().getDrawable(R.drawable.pic0035), 3000);
                mImgViewSkillPic.setBackground(frameAnimation);
            } else if (code.equals("23")) {
                frameAnimation.addFrame(getResources().getDrawable(R.drawable.pic0036), 3000);
                frameAnimation.addFrame(getResources().getDrawable(R.drawable.pic0037), 3000);
                frameAnimation.addFrame(getResources().getDrawable(R.drawable.pic0038), 3000);
                mImgViewSkillPic.setBackground(frameAnimation);
            } else if (code.equals("24")) {
                frameAnimation.addFrame(getResources().getDrawable(R.drawable.pic0039), 3000);
                mImgViewSkillPic.setBackground(frameAnimation);
            } else if (code.equals("26")) {
                frameAnimation.addFrame(getResources().getDrawable(R.drawable.pic0040), 3000);
                mImgViewSkillPic.setBackground(frameAnimation);
            }
            // Start the animation (looped playback).
            frameAnimation.setOneShot(false);
            frameAnimation.start();
        }
    }

    /**
     * Reloads every record first if any update succeeded, hides the keyboard and removes the dim
     * background so it is not left behind during the slide-out.
     */
    public void closeFragment() {
        if (mRefreshChildJournal) {
            AppNetRequests.getInstance().getAllRecordsResult();
        }
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mCloseButton.getWindowToken(), 0);
        rootView.findViewById(R.id.devContentLayout).setBackground(null);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
        transaction.remove(this);
        // Because the removal sits on the back stack, popping it re-adds this fragment.
        transaction.addToBackStack(null).commit();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view id; clicks from views without a matching id fall through to
        // default and do nothing.
        switch (v.getId()) {
            case R.id.closeDevelopmentFragmentButton:
                closeFragment();
                break;
            case R.id.addImageButton:
                doAddImageButtonclick();
                break;
            case R.id.addNoteButton:
                doAddNoteButtonclick();
                break;
            case R.id.addDateButton:
                doUpdateDateButtonclick();
                break;
            case R.id.addShareButton:
                doShareButtonclick();
                break;
            case R.id.excuteButton:
                doExcuteButtonclick();
                break;

            default:
                break;
        }
    }

    /**
     * Sends the record's current working values unchanged; a successful reply is what marks the
     * record done in onEvent, and the progress shown here is hidden there.
     */
    private void doExcuteButtonclick() {
        showProgress(true);
        AppNetRequests.getInstance().updateSkillRecorde(mClsRecord.getRecordId(), mStrDate, mStrNoteMessage, mStrImageName);

    }

    /**
     * Shrinks the button from its current width toward a square of its current height, e.g. 300x80
     * toward 80x80, then swaps in the done drawable; duration 0 makes the change instant.
     */
    private void markExcuteButtonAsDone(int duration) {
        int width = mExcuteButton.getWidth();
        ResizeAnimation animation = new ResizeAnimation(mExcuteButton, width, mExcuteButton.getHeight(), mExcuteButton.getHeight(),mExcuteButton.getHeight());
        animation.setDuration(duration);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // The label is cleared at the start so it is not squeezed while the button
                // narrows.
                mExcuteButton.setText("");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mExcuteButton.setBackgroundResource(R.drawable.dev_done_btn);

            }
        });

        mExcuteButton.startAnimation(animation);
    }

    /**
     * Slides out the popup container even when nothing is open, then offers camera or gallery.
     */
    private void doAddImageButtonclick() {
        closePopupWithAnimation();
        showChooseImageDialog();
    }


    /**
     * If another popup is open it is closed first and the new one waits 500 ms, so the slide-out
     * can finish: its end handler removes every view in the container, which would otherwise take
     * the new note control with it.
     */
    private void doAddNoteButtonclick() {
        Long delay = 0l;
        // isControlOpen reads the disabled popup buttons as the "popup open" flag.
        if (isControlOpen()) {
            closePopupWithAnimation();
            delay = 500l;
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Disabling this button both marks the note popup as open and stops it opening
                // twice; closeWithAnimation re-enables all buttons.
                mAddNoteButton.setEnabled(false);
                addNoteControl = (new ControlSkillNote(getActivity()));
                // Pre-fills the editor with the current working note, which may be one not yet
                // saved.
                addNoteControl.setNote(mStrNoteMessage);
                addNoteControl.setClosePopupListener(FragmentSkillMain.this);
                mDevelopmentContainer.addView(addNoteControl);
                SlideAnimation.slideInBottom(getActivity(), mDevelopmentContainer, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // Hides the button row while the note editor is shown; closeWithAnimation
                        // makes it visible again.
                        rootView.findViewById(R.id.buttonsLayout).setVisibility(View.INVISIBLE);
                        // Gives the control the container's own width and height so it fills the
                        // sliding area.
                        addNoteControl.setLayoutParams(new RelativeLayout.LayoutParams(mDevelopmentContainer.getLayoutParams().width, mDevelopmentContainer.getLayoutParams().height));
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }
                });
            }
        }, delay);
    }

    /**
     * Same open-close-then-wait sequence as the note popup, here for the date selector.
     */
    private void doUpdateDateButtonclick() {
        Long delay = 0l;
        if (isControlOpen()) {
            closePopupWithAnimation();
            delay = 500l;
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mUpdateDateButton.setEnabled(false);
                dateSelectorControl = (new ControlDateSelector(getActivity()));
                dateSelectorControl.setClosePopupListener(FragmentSkillMain.this);
                mDevelopmentContainer.addView(dateSelectorControl);
                SlideAnimation.slideInBottom(getActivity(), mDevelopmentContainer, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The button row turns transparent behind the date selector;
                        // closeWithAnimation sets it back to white.
                        rootView.findViewById(R.id.buttonsLayout).setBackgroundColor(Color.TRANSPARENT);
                        rootView.requestLayout();
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                });
            }
        }, delay);
    }

    /**
     * Same open-close-then-wait sequence, for the share popup.
     */
    private void doShareButtonclick() {
        Long delay = 0l;
        if (isControlOpen()) {
            closePopupWithAnimation();
            delay = 500l;
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mShareButton.setEnabled(false);
                shareControl = new ControlSkillShare(getActivity());
                shareControl.setChildSkil(mClsRecord);
                shareControl.setClosePopupListener(FragmentSkillMain.this);
                // The popup's Facebook button calls back into onFacebookShareClick here.
                shareControl.setOnFacebookShareListener(FragmentSkillMain.this);
                shareControl.setChildImage();
                mDevelopmentContainer.addView(shareControl);
                SlideAnimation.slideInBottom(getActivity(), mDevelopmentContainer, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        shareControl.setLayoutParams(new RelativeLayout.LayoutParams(mDevelopmentContainer.getLayoutParams().width, mDevelopmentContainer.getLayoutParams().height));

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        rootView.findViewById(R.id.buttonsLayout).setBackgroundColor(Color.TRANSPARENT);
                        rootView.requestLayout();
                    }
                });
            }
        }, delay);
    }

    /**
     * Counts only the note, date and share buttons; the image button opens a dialog, not a popup,
     * so it is never disabled.
     */
    public boolean isControlOpen() {
        return (!mAddNoteButton.isEnabled() || !mUpdateDateButton.isEnabled() || !mShareButton.isEnabled());
    }

    /**
     * Undoes every setEnabled(false) made when a popup opened.
     */
    private void enableActionButtons() {
        mAddImageButton.setEnabled(true);
        mAddNoteButton.setEnabled(true);
        mUpdateDateButton.setEnabled(true);
        mShareButton.setEnabled(true);
    }

    /**
     * Closing without a value sends no update.
     */
    @Override
    public void closePopupWithAnimation() {
        closeWithAnimation();
    }

    /**
     * The chosen date is formatted and sent at once with the current note and image. mStrDate
     * takes the new value before the reply, so after a failed reply it still differs from the
     * record and goes out with the next update.
     */
    @Override
    public void closePopupWithAnimation(Calendar selectedDate) {

        showProgress(true);
        mStrDate = Utils.getDateInAppFormat(selectedDate);
        AppNetRequests.getInstance().updateSkillRecorde(mClsRecord.getRecordId(), mStrDate, mStrNoteMessage, mStrImageName);
        closeWithAnimation();
    }

    @Override
    public void closePopupWithAnimation(String msg) {

        // A null or empty note sends nothing and only closes, so this path cannot clear an
        // existing note.
        if (msg != null && msg.length() > 0) {

            showProgress(true);
            mStrNoteMessage = msg;
            AppNetRequests.getInstance().updateSkillRecorde(mClsRecord.getRecordId(), mStrDate, mStrNoteMessage, mStrImageName);
        }
        closeWithAnimation();
    }

    /**
     * Hides the keyboard after 200 ms and slides the container out. Buttons are re-enabled at the
     * start of the slide; at its end the button row is restored to white and visible and every
     * popup view is removed from the container.
     */
    private void closeWithAnimation() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mAddNoteButton.getWindowToken(), 0);
            }
        }, 200);

        SlideAnimation.slidOutBottom(getActivity(), mDevelopmentContainer, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                enableActionButtons();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rootView.findViewById(R.id.buttonsLayout).setBackgroundColor(Color.WHITE);
                rootView.findViewById(R.id.buttonsLayout).setVisibility(View.VISIBLE);
                mDevelopmentContainer.removeAllViews();
                rootView.requestLayout();
            }
        });
    }

    /**
     * Initialises the SDK and a fresh callback manager on each click. With a current access token
     * it goes straight to the share dialog; otherwise it logs in first and opens the dialog only
     * on login success, while cancel and error do nothing. The login result reaches
     * callbackManager through the default branch of onActivityResult.
     */
    @Override
    public void onFacebookShareClick() {

        FacebookSdk.sdkInitialize(ActivityChildWorldMain.getInstance());
        callbackManager = CallbackManager.Factory.create();

        if (AccessToken.getCurrentAccessToken() != null) {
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


            // The single read permission requested at login.
            List<String> permissionNeeds = Arrays.asList("user_posts");

            loginManager.logInWithReadPermissions(this, permissionNeeds);


        }

    }

    /**
     * Shares the stored image when the record has one, otherwise the built-in skill picture
     * decoded from its resource. If ShareDialog cannot show photo content nothing is shown;
     * otherwise the result is reported in a toast, with an error's message shown longer.
     */
    protected void publishFeedDialog() {
        Bitmap image;
        if (mClsRecord.getHasImage())
            image = ImagesFileManager.getImage(mClsRecord.getRecordImage());
        else
            image = BitmapFactory.decodeResource(mImgViewSkillPic.getContext().getResources(), mClsRecord.getSkillResourceIDByCode(mImgViewSkillPic.getContext()));

        ShareDialog shareDialog = new ShareDialog(this);

        if (ShareDialog.canShow(SharePhotoContent.class)) {

            shareDialog.registerCallback(
                    callbackManager,
                    new FacebookCallback<Sharer.Result>() {
                        @Override
                        public void onSuccess(Sharer.Result result) {
                            Toast toast = Toast.makeText(ActivityChildWorldMain.getInstance(), "Share Success", Toast.LENGTH_SHORT);
                            toast.show();
                        }

                        @Override
                        public void onCancel() {
                            Toast toast = Toast.makeText(ActivityChildWorldMain.getInstance(), "Share Cancelled", Toast.LENGTH_SHORT);
                            toast.show();
                        }


                        @Override
                        public void onError(FacebookException e) {


                            Toast toast = Toast.makeText(ActivityChildWorldMain.getInstance(), e.getMessage(), Toast.LENGTH_LONG);
                            toast.show();
                            e.printStackTrace();

                        }
                    });

            // The shared content is this one bitmap, with no caption or link.
            SharePhoto phot = new SharePhoto.Builder().setBitmap(image).build();
            SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(phot).build();
            shareDialog.show(content);
        }
    }

    /**
     * The item order matters: index 0 opens the camera and index 1 the gallery, matching the cases
     * in the click handler.
     */
    public void showChooseImageDialog() {
        // Create the builder
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        CharSequence[] dialogList = {
                getResources().getString(R.string.crop_image_open_camera),
                getResources().getString(R.string.crop_image_open_gallary)
        };

        builder.setItems(dialogList, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                try {
                                    /*---------capture picture----------*/
                                    Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                                    // The temporary file is created and then deleted; only its Uri
                                    // is kept and handed to the camera as EXTRA_OUTPUT.
                                    File photo = ImagesFileManager.createTemporaryFile("picture", ".jpg");
                                    photo.delete();
                                    mImageUri = Uri.fromFile(photo);
                                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
                                    startActivityForResult(cameraIntent, ImagesFileManager.PIC_FROM_CAMERA);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                break;
                            case 1:
                                /*---------choose picture----------*/
                                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                // Extras passed to the picker along with the pick action; the
                                // gallery result itself is read from the returned Intent.
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, ImagesFileManager.getTempUri());
                                intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
                                startActivityForResult(intent, ImagesFileManager.PIC_FROM_GALLARY);
                                break;
                        }
                        dialog.dismiss();
                    }
                }
        );
        builder.show();
    }

    /**
     * A cancelled result of any kind is ignored. Camera and gallery results go to
     * ImagesFileManager for cropping at the picture view's size; GET_CROP_PIC reads the cropped
     * image path and sends it as the new image. Any other code goes to the Facebook callback
     * manager.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_CANCELED)
            return;

        switch (requestCode) {
            case ImagesFileManager.PIC_FROM_CAMERA:
                ImagesFileManager.cropImageFromCamera(FragmentSkillMain.this, mImageUri, mImgViewSkillPic.getWidth(), mImgViewSkillPic.getHeight(), false, "");
                break;
            case ImagesFileManager.PIC_FROM_GALLARY:
                ImagesFileManager.cropImageFromGallary(FragmentSkillMain.this, data, mImgViewSkillPic.getWidth(), mImgViewSkillPic.getHeight(), false);
                break;
            case ImagesFileManager.GET_CROP_PIC:
                if (data != null)
                    try {
                        showProgress(true);
                        // The path from the "ImagePath" extra becomes the image name, which
                        // buildFragment later loads through ImagesFileManager.getImage.
                        String profilePicturePath = data.getStringExtra("ImagePath");
                        mImgViewSkillPic.setVisibility(View.VISIBLE);
                        mStrImageName = profilePicturePath;
                        AppNetRequests.getInstance().updateSkillRecorde(mClsRecord.getRecordId(), mStrDate, mStrNoteMessage, mStrImageName);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                break;
            default:
                callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * EventBus callback for update results; its UI work is posted to the main thread. On success
     * it flags the journal for refresh and copies the working note, image and date into the
     * record. hasNote and hasImage are only ever set to true here, never cleared. On failure it
     * shows the server's error message.
     */
    public void onEvent(OnGeneralResultUpdate event) {

        final ClsBase mResult = event.getResult();

        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                showProgress(false);
                if (mResult.getResult()) {
                    mRefreshChildJournal = true;

                    mClsRecord.setIsDone(true);
                    mIsDone = true;
                    if (mStrNoteMessage.length() > 0) {
                        mClsRecord.setHasNote(true);
                    }
                    mClsRecord.setRecordNote(mStrNoteMessage);
                    if (mStrImageName.length() > 0) {
                        mClsRecord.setHasImage(true);
                    }
                    mClsRecord.setRecordImage(mStrImageName);
                    mClsRecord.setRecordDateToDisplay(mStrDate);

                    buildFragment();
                    // buildFragment also queues a zero-duration collapse 300 ms later since
                    // mIsDone is now true; this call gives the visible 200 ms animation first.
                    markExcuteButtonAsDone(200);

                } else {
                    Utils.showDialog(getActivity(), mResult.GetError_Message(), null);
                }
                showProgress(false);
            }
        });
    }

}
