/*
 * Shows one vaccination record in detail: title, HTML description, side effects, and the record's
 * note and image when present. It also offers actions: read more via a URL, add to the device
 * calendar, ask a nurse, view the image full size, and add or edit a note. The note editor is a
 * ControlSkillNote slid into a container. Saving sends an update request, and the result comes
 * back as an OnGeneralResultUpdate event on EventBus while the fragment is resumed. On success the
 * record is updated locally, the editor slides out, the views are rebuilt, and a reload of all
 * records is requested when the fragment closes. Whether the editor is open is tracked only by
 * whether the add-note button is disabled.
 */
package obnetec.childworld.ui.vaccination;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentTransaction;

import de.greenrobot.event.EventBus;

import java.util.Calendar;

import obnetec.childworld.R;
import obnetec.childworld.api.classes.ClsBase;
import obnetec.childworld.api.classes.Records.ClsRecord;
import obnetec.childworld.api.classes.Records.SourceEnum;
import obnetec.childworld.custom.ObnetecButton;
import obnetec.childworld.custom.ObnetecTextView;
import obnetec.childworld.custom.ObnetecWebView;
import obnetec.childworld.custom.UIUtils;
import obnetec.childworld.eventbus.events.OnGeneralResultUpdate;
import obnetec.childworld.net.AppNetRequests;
import obnetec.childworld.tools.ImagesFileManager;
import obnetec.childworld.tools.Utils;
import obnetec.childworld.ui.FragmentBase;
import obnetec.childworld.ui.NewChildRecords.FragmentRecordChildImage;
import obnetec.childworld.ui.animation.SlideAnimation;
import obnetec.childworld.ui.contactNurse.FragmentSendQuestionToNurse;
import obnetec.childworld.ui.skill.ControlSkillNote;
import obnetec.childworld.ui.skill.OnFooterPopupCloseListener;

/**
 * vaccination details fragment
 */
public class FragmentVaccinationMain extends FragmentBase implements View.OnClickListener, OnFooterPopupCloseListener {
    //addNote
    private ImageButton mBtnVaccinationClose;
    /**
     * Disabled while the note editor is open; isControlOpen reads this state.
     */
    private ObnetecButton mBtnVaccinationAddNote;
    private ObnetecButton mBtnVaccinationReadMore;
    private RelativeLayout mViewVaccinationContainer;
    private View mViewVacciantionNoteFrame;
    /**
     * Note editor created each time the add-note button opens it; it is removed again when
     * closeWithAnimation empties the container.
     */
    private ControlSkillNote addNoteControl;
    private ImageButton mImgViewVaccinationChildPic;
    private ObnetecTextView mTxtViewVaccinationNote;
    private ObnetecTextView mTxtViewVaccinationTitle;
    private ObnetecWebView mTxtViewVaccinationLongDesc;
    public static final String TAG = "FragmentVaccinationMain";
    /**
     * Decoded record image, kept so the full-size view can show the same bitmap.
     */
    private Bitmap mChildImage;

    //Add to calendar
    private ObnetecButton mOpenCalendar;
    //contact nurse
    private ObnetecButton mContactNurse;
    /**
     * The note, image name and date are copied from the record in buildFragment. The save request
     * sends these values, and a successful save writes them back into the record.
     */
    private String mStrNoteMessage;
    private String mStrImageName;
    private String mStrDate;
    private View rootView;
    private ClsRecord mClsRecord;
    /**
     * Set after a successful save; closeFragment then asks the server for all records again so
     * other screens see the change.
     */
    private boolean mRefreshChildJournal = false;
    private ObnetecTextView mTxtViewVaccinationSideEffectsTitle;
    private ObnetecTextView mTxtViewVaccinationSideEffects;

    /**
     * Must be called before the view is created: buildFragment reads the record unconditionally.
     */
    public void setClsRecord(ClsRecord vaccinationRecord) {
        this.mClsRecord = vaccinationRecord;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vaccination_fragment_main, container, false);
        mBtnVaccinationClose = (ImageButton) rootView.findViewById(R.id.mBtnVaccinationClose);
        mBtnVaccinationAddNote = (ObnetecButton) rootView.findViewById(R.id.mBtnVaccinationAddNote);
        mBtnVaccinationReadMore = (ObnetecButton) rootView.findViewById(R.id.mBtnVaccinationReadMore);
        mOpenCalendar = (ObnetecButton) rootView.findViewById(R.id.mBtnVaccinationAddToCalendar);
        mContactNurse = (ObnetecButton) rootView.findViewById(R.id.mBtnVaccinationSendQuestion);
        mViewVaccinationContainer = (RelativeLayout) rootView.findViewById(R.id.mViewVaccinationContainer);
        mViewVacciantionNoteFrame = rootView.findViewById(R.id.mViewVacciantionNoteFrame);
        mTxtViewVaccinationNote = (ObnetecTextView) rootView.findViewById(R.id.mTxtViewVaccinationNote);
        mTxtViewVaccinationTitle = (ObnetecTextView) rootView.findViewById(R.id.mTxtViewVaccinationTitle);
        mTxtViewVaccinationLongDesc = (ObnetecWebView) rootView.findViewById(R.id.mTxtViewVaccinationLongDesc);
        mTxtViewVaccinationSideEffectsTitle = (ObnetecTextView) rootView.findViewById(R.id.mTxtViewVaccinationSideEffectsTitle);
        mTxtViewVaccinationSideEffects = (ObnetecTextView) rootView.findViewById(R.id.mTxtViewVaccinationSideEffects);
        mImgViewVaccinationChildPic = (ImageButton) rootView.findViewById(R.id.mImgViewVaccinationChildPic);
        mBtnVaccinationClose.setOnClickListener(this);
        mBtnVaccinationAddNote.setOnClickListener(this);
        mBtnVaccinationReadMore.setOnClickListener(this);
        mOpenCalendar.setOnClickListener(this);
        mContactNurse.setOnClickListener(this);
        buildFragment();

        return rootView;
    }

    /**
     * Fills every view from mClsRecord and resets the cached note, image and date fields. It runs
     * at view creation and again after a successful save to redraw with the updated record.
     */
    private void buildFragment() {
        setFragmentPrev(FragmentVaccinationMain.TAG);
        mStrNoteMessage = mClsRecord.getRecordNote();
        mStrImageName = mClsRecord.getRecordImage();
        mStrDate = mClsRecord.getRecordDateToDisplay();
        mTxtViewVaccinationTitle.setText(mClsRecord.getRecordTitle());
        mTxtViewVaccinationLongDesc.setHtml(mClsRecord.getVaccineDescription());
        // The note frame is shown only when the record says it has a note; the flag is checked,
        // not the note text.
        if (mClsRecord.getHasNote()) {
            mViewVacciantionNoteFrame.setVisibility(View.VISIBLE);
            mTxtViewVaccinationNote.setText(mStrNoteMessage);
        } else mViewVacciantionNoteFrame.setVisibility(View.GONE);

        // Both the record's flag and a successful image load are needed. If the file yields no
        // bitmap the picture stays hidden and no click listener is attached.
        if (mClsRecord.getHasImage()) {
            mChildImage = ImagesFileManager.getImage(mClsRecord.getRecordImage());
            if (mChildImage != null) {
                mImgViewVaccinationChildPic.setVisibility(View.VISIBLE);
                mImgViewVaccinationChildPic.setImageBitmap(mChildImage);
                mImgViewVaccinationChildPic.setOnClickListener(this);
            } else mImgViewVaccinationChildPic.setVisibility(View.GONE);
        } else mImgViewVaccinationChildPic.setVisibility(View.GONE);


        // The side-effects text and its title are shown or hidden together; null and an empty
        // string both hide them.
        if(mClsRecord.getVaccineSideEffects() != null && mClsRecord.getVaccineSideEffects().length() > 0) {
            mTxtViewVaccinationSideEffects.setVisibility(View.VISIBLE);
            mTxtViewVaccinationSideEffectsTitle.setVisibility(View.VISIBLE);
            mTxtViewVaccinationSideEffects.setText(mClsRecord.getVaccineSideEffects());
        }
        else {
            mTxtViewVaccinationSideEffects.setVisibility(View.GONE);
            mTxtViewVaccinationSideEffectsTitle.setVisibility(View.GONE);
        }


    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // After 300 ms the content layout gets the black_trans background; closeFragment clears it
        // again before removing the fragment.
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            public void run() {
                //devContentLayout
                rootView.findViewById(R.id.devContentLayout).setBackgroundResource(R.drawable.black_trans);

            }
        }, 300);
    }


    /**
     * If a note was saved, a full records reload is requested first. Then the keyboard is hidden
     * and the backdrop cleared, and the fragment is removed with a slide animation in a
     * transaction that is also added to the back stack.
     */
    public void closeFragment() {
        if (mRefreshChildJournal)
            AppNetRequests.getInstance().getAllRecordsResult();

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mBtnVaccinationClose.getWindowToken(), 0);
        rootView.findViewById(R.id.devContentLayout).setBackground(null);
        FragmentTransaction mTransaction = getFragmentManager().beginTransaction();
        mTransaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
        mTransaction.remove(this);
        mTransaction.addToBackStack(null).commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mBtnVaccinationClose:
                closeFragment();
                break;
            case R.id.mBtnVaccinationAddNote:
                doAddNoteButtonclick();
                break;
            case R.id.mBtnVaccinationReadMore:
                doReadMoreButtonClick();
                break;
            case R.id.mBtnVaccinationAddToCalendar:
                openDiary();
                break;
            case R.id.mBtnVaccinationSendQuestion:
                contactNurseClick();
                break;
            case R.id.mImgViewVaccinationChildPic:
                showBigChildImage();
                break;

        }
    }

    // Shows the child's image full size.
    private void showBigChildImage() {
        FragmentTransaction mTransaction = getFragmentManager().beginTransaction();
        mTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        FragmentRecordChildImage mChildImageFragment = new FragmentRecordChildImage();
        mChildImageFragment.setImage(mChildImage);
        mTransaction.add(R.id.container, mChildImageFragment);
        mTransaction.addToBackStack(null).commit();
    }

    /**
     * Opens the record's vaccine URL in any app that can view it. An empty or null URL, or a URL
     * no installed app resolves, shows the no-extra-info dialog instead.
     */
    private void doReadMoreButtonClick() {
        if (!TextUtils.isEmpty(mClsRecord.getVaccineUrl())) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(mClsRecord.getVaccineUrl()));
            if (i.resolveActivity(getActivity().getPackageManager()) != null)
                startActivity(i);
            else
                showNoInfoMessage();
        }
        else {
            showNoInfoMessage();
        }
    }

    private void showNoInfoMessage() {
        final Context context = getContext();
        final String message = getResources().getString(R.string.no_extra_info_message);
        Utils.showDialog(context, message, null);
    }

    /**
     * Positive answer of the contact-nurse dialog: opens the question form, then dismisses the
     * dialog.
     */
    private DialogInterface.OnClickListener onConfirmSendQuestion = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            //send question to nurse in the app
            contactNurse();
            dialog.dismiss();
        }
    };

    private DialogInterface.OnClickListener onRejectSendQuestion = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };


    public void contactNurseClick() {
        // Clears the container's margins, undoing the 110 dp top margin that opening the note
        // editor sets.
        RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) mViewVaccinationContainer.getLayoutParams();
        mParams.setMargins(0, 0, 0, 0);
        mViewVaccinationContainer.setLayoutParams(mParams);

        final Activity activity = getActivity();
        final String message = getResources().getString(R.string.contact_nurse_dialog);
        // Fixed labels for the dialog's positive and negative buttons.
        final String okString = "כן";
        final String cancelString = "לא";

        Utils.showPossitiveNegativeDialog(activity, message, okString, cancelString, onConfirmSendQuestion, onRejectSendQuestion);
    }

    private void contactNurse() {
        FragmentTransaction mTransaction = getFragmentManager().beginTransaction();
        mTransaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
        FragmentSendQuestionToNurse mSendQuestionFrag = new FragmentSendQuestionToNurse();
        mTransaction.add(R.id.container, mSendQuestionFrag);
        mTransaction.addToBackStack(null).commit();
    }

    /**
     * Opens the calendar's event editor with only the record title filled in; no date or time is
     * passed.
     */
    public void openDiary() {
        Intent mAddToCalenderIntent = new Intent(Intent.ACTION_EDIT);
        mAddToCalenderIntent.setType("vnd.android.cursor.item/event");
        mAddToCalenderIntent.putExtra(CalendarContract.Events.TITLE, mClsRecord.getRecordTitle());
        startActivity(mAddToCalenderIntent);
    }

    /**
     * Popup add note here click
     */
    private void doAddNoteButtonclick() {

        // A note can be added only to a record marked done whose source is Member; each failing
        // rule shows its own message and leaves the editor closed.
        if (!mClsRecord.getIsDone()) {
            final String message = getResources().getString(R.string.vaccination_can_not_add_note);
            Utils.showDialog(getActivity(), message, null);
            return;
        }
        if (mClsRecord.getSource() != SourceEnum.Member) {
            final String message = getResources().getString(R.string.vaccination_can_not_add_note_no_member);
            Utils.showDialog(getActivity(), message, null);
            return;
        }


        // Disabling the button both blocks a second editor and marks the editor as open for
        // isControlOpen and the save event handler.
        mBtnVaccinationAddNote.setEnabled(false);
        addNoteControl = new ControlSkillNote(getActivity());
        // The editor starts with the cached note, so an existing note is edited rather than
        // replaced by a blank.
        addNoteControl.setNote(mStrNoteMessage);
        addNoteControl.setClosePopupListener(this);
        mViewVaccinationContainer.addView(addNoteControl);
        SlideAnimation.slideInBottom(getActivity(), mViewVaccinationContainer, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation paramAnimation) {

                rootView.findViewById(R.id.buttonsLayout).setVisibility(View.INVISIBLE);

                RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) mViewVaccinationContainer.getLayoutParams();
                // Pushes the container 110 dp down while the editor is shown; the pixel value
                // depends on screen density.
                mParams.setMargins(0, UIUtils.getDPInPixels(getContext(), 110), 0, 0);
                mViewVaccinationContainer.setLayoutParams(mParams);


                // The editor takes the container's width and height while the slide runs.
                addNoteControl.setLayoutParams(new RelativeLayout.LayoutParams(
                        mViewVaccinationContainer.getLayoutParams().width,
                        mViewVaccinationContainer.getLayoutParams().height));

                // The buttons row is hidden again 200 ms later, in case it was made visible again
                // during the animation.
                rootView.postDelayed(new Runnable() {
                    public void run() {

                        rootView.findViewById(R.id.buttonsLayout).setVisibility(View.INVISIBLE);
                    }
                }, 200);
            }

            @Override
            public void onAnimationRepeat(Animation paramAnimation) {

            }

            @Override
            public void onAnimationEnd(Animation paramAnimation) {

                // After the slide the editor keeps the container's width but its own current
                // height.
                addNoteControl.setLayoutParams(new RelativeLayout.LayoutParams(
                        mViewVaccinationContainer.getLayoutParams().width,
                        addNoteControl.getLayoutParams().height));
            }
        });
    }

    private void enableActionButtons() {
        mBtnVaccinationAddNote.setEnabled(true);
    }

    @Override
    public void closePopupWithAnimation() {

        closeWithAnimation();
    }

    /**
     * Only a non-empty message is saved. Progress is shown, the message becomes the cached note,
     * and the update is sent with the cached date and image name. The result comes back in
     * onEvent. A null or empty message sends nothing.
     */
    @Override
    public void closePopupWithAnimation(String message) {
        if (message != null && message.length() > 0) {
            showProgress(true);
            this.mStrNoteMessage = message;
            AppNetRequests.getInstance().UpdateVaccinationRecord(mClsRecord.getRecordId(), mClsRecord.getVaccineGroupCode(),mClsRecord.getNoteAndImageKey(), mStrDate, mStrNoteMessage, mStrImageName);
        }
    }

    @Override
    public void closePopupWithAnimation(Calendar calendar) {

    }

    /**
     * Hides the keyboard after 200 ms and slides the container out. When the slide ends, the
     * buttons row is shown on white and the editor view is removed.
     */
    private void closeWithAnimation() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mBtnVaccinationAddNote.getWindowToken(), 0);

            }
        }, 200);

        SlideAnimation.slidOutBottom(getActivity(), mViewVaccinationContainer, new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation paramAnimation) {
                // Re-enabling the button here means isControlOpen is already false for the rest of
                // the slide-out.
                enableActionButtons();
            }

            @Override
            public void onAnimationRepeat(Animation paramAnimation) {
            }

            @Override
            public void onAnimationEnd(Animation paramAnimation) {
                rootView.findViewById(R.id.buttonsLayout).setBackgroundColor(Color.WHITE);
                rootView.findViewById(R.id.buttonsLayout).setVisibility(View.VISIBLE);
                // Removing all children discards the editor, so the next add-note click creates a
                // fresh one.
                mViewVaccinationContainer.removeAllViews();
                rootView.requestLayout();
            }
        });
    }


    @Override
    public void onPause() {
        super.onPause();
        // Registration lasts only from onResume to onPause, so save results arriving while the
        // fragment is paused are not delivered to it.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }


    /**
     * Handles the save result. With greenrobot EventBus an onEvent method runs on the posting
     * thread, so the UI work is moved to the main thread. On success the record is marked done and
     * given the cached note, image name and date. Its note and image flags are set only when the
     * matching text is non-empty. On failure the server's error message is shown and the editor
     * stays open.
     */
    public void onEvent(final OnGeneralResultUpdate event) {
        // Only the note editor's save is this screen's; a question sent to the nurse from here
        // posts the same event while the editor is closed.
        if (!isControlOpen()) return;
        final ClsBase mResult = event.getResult();
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgress(false);
                if (mResult.getResult()) {
                    mRefreshChildJournal = true;
                    mClsRecord.setIsDone(true);
                    if (mStrNoteMessage.length() > 0)
                        mClsRecord.setHasNote(true);
                    mClsRecord.setRecordNote(mStrNoteMessage);
                    if (mStrImageName.length() > 0)
                        mClsRecord.setHasImage(true);
                    mClsRecord.setRecordImage(mStrImageName);
                    mClsRecord.setRecordDateToDisplay(mStrDate);
                    // closeWithAnimation re-enables the add-note button at slide start, so the
                    // editor counts as closed before buildFragment redraws the details.
                    closeWithAnimation();
                    buildFragment();
                } else
                    Utils.showDialog(getActivity(), mResult.GetError_Message(), null);
            }
        });
    }

    /**
     * True while the add-note button is disabled, which happens only between opening the note
     * editor and the start of its slide-out.
     */
    public boolean isControlOpen() {
        return !mBtnVaccinationAddNote.isEnabled();
    }

}
