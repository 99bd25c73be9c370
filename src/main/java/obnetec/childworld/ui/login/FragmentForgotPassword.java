package obnetec.childworld.ui.login;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import de.greenrobot.event.EventBus;

import java.util.Calendar;

import obnetec.childworld.R;
import obnetec.childworld.api.classes.Password.ForgotPassword;
import obnetec.childworld.custom.ObnetecButton;
import obnetec.childworld.eventbus.events.OnForgotPasswordReturn;
import obnetec.childworld.interfaces.OnCustomFieldTextChange;
import obnetec.childworld.net.AppNetRequests;
import obnetec.childworld.tools.AppLogger;
import obnetec.childworld.ui.FragmentBase;
import obnetec.childworld.ui.generalControls.ControlEditTextWithHint;

/**
 * This class handles the forgot password screen.
 * This fragment will contain input fields to all the
 * credential which required for the credential recovery.
 */
public class FragmentForgotPassword extends FragmentBase implements View.OnKeyListener {

    //region Constants
    public static final String TAG = "FragmentForgotPassword";
    /**
     * Button tags: TAG_FOCUS means the focus animation has not yet completed on that button, and
     * TAG_NO_FOCUS means it has. Clicks skip the animation once TAG_NO_FOCUS is set.
     */
    private final String TAG_FOCUS = "focus";
    private final String TAG_NO_FOCUS = "noFocus";
    private final int LENGTH_ID_MAX = 9;
    //endregion



    //region data members
    /*Forgot password screen controls data members*/
    private ImageButton mButtonCloseFragment;
    private ObnetecButton mButtonSendRequest;
    private ObnetecButton mBtnBirthday;
    private ControlEditTextWithHint mCustomEditTextWithHintId;
    private ControlEditTextWithHint mCustomEditTextWithHintEmail;
    private TextView mTextViewBirthday;
    private Button mButtonRegionCode;
    private TextView mTxtViewRegionCode;
    private AlertDialog mAlertDialog;

    private TextView mTxtViewNoID;
    private NumberPicker mCodePicker;
    /**
     * The citizen code sent to the server is 0, 8 or 9, set by the picker's OK button. It stays 0
     * if the picker is never confirmed.
     */
    private int mCode = 0;
    private RelativeLayout mLoreContent;

    /*Boolean to enable starting an animation*/
    private boolean doAnimation = true;

    /*Calendar for custom date picker*/
    private Calendar mCalendar = null;

    /*StringBuffer to hold the date that will be send to the server*/
    private StringBuffer dateToSend;

    /*Flag to indicate weather a date was selected*/
    private boolean mDateSelected = false;

    /*Flags weather the control has text*/
    private boolean mCustomEditTextWithHintIdHasText = false;
    private boolean mCustomEditTextWithHintEmailHasText = false;
    private boolean mTextViewBirthdayHasText = false;
    //endregion

    //region XML part
    //region Listeners
    private View.OnClickListener onButtonSendRequestClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            doButtonSendRequestClick();
        }
    };

    private View.OnClickListener onButtonBirthDayClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            doButtonBirthdayClick(v);
        }
    };
    private View.OnClickListener onButtonRegionCodeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            doButtonRegionCodeClick();
        }
    };

    private View.OnClickListener onTextViewNoIdClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            doOnTextViewNoIdClick();
        }
    };

    private OnCustomFieldTextChange onCustomEditTextWithHintIdTextChange = new OnCustomFieldTextChange() {
        @Override
        public void textChangeCallBack(boolean hasText) {
            doCustomeEditTextWithHintIdTextChange(hasText);
        }
    };

    private OnCustomFieldTextChange onCustomEditTextWithHintEmailTextChange = new OnCustomFieldTextChange() {
        @Override
        public void textChangeCallBack(boolean hasText) {
            doCustomeEditTextWithHintEmailTextChange(hasText);
        }
    };

    private TextWatcher onTextViewBirthdayChangeListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Whitespace-only text counts as empty. The birthday text is only set from the date
            // picker.
            doTextViewBirthdayTextChange(!s.toString().trim().isEmpty());
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private View.OnClickListener onButtonCloseFragmentClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            closeFragment();
        }
    };
    //endregion

    //endregion


    //region Activity life cycle methods

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_forgot_password, container, false);

        // initComponents must run first, because the other three methods use the views it looks
        // up.
        initComponents(view);
        initComponentData();
        initComponentDesign();
        initComponentListeners();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Sets the translucent backdrop 300 ms after the view is created. closeFragment clears it
        // again before the removal animation.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mLoreContent.setBackgroundResource(R.drawable.black_trans);
            }
        }, 300);


    }

    @Override
    public void onResume() {
        super.onResume();
        //By doing this we catch the event when user uses back button and we can close the setting fragment accordingly.
        //Note that we don't care about focus.
        this.getView().setFocusableInTouchMode(true);
        this.getView().requestFocus();
        this.getView().setOnKeyListener(this);

        // Register self to the default eventBus
        EventBus.getDefault().register(this);

    }

    /**
     * Because registration lasts only from onResume to onPause, a response posted while the
     * fragment is paused is not delivered here.
     */
    @Override
    public void onPause() {
        // Unregister the Fragment from EventBus
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // One press sends a down and an up event; the screen closes once, on the up.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                closeFragment();
            }
            return true;
        }
        return false;
    }

    //endregion

    //region Event bus methods

    /**
     * This method is invoked once forgot password information was returned from the network layer.
     */
    public void onEvent(final OnForgotPasswordReturn forgotPasswordReturn) {
        final ForgotPassword forgotPassword = forgotPasswordReturn.getForgotPasswordInfo();
        // EventBus onEvent handlers run on the posting thread, which may not be the UI thread, so
        // the dialogs are shown through runOnUiThread.
        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //Stop progress bar
                showProgress(false);
                if (Boolean.valueOf(forgotPassword.getSucceed())) {

                    //In case the operation succeed we close the forgot password screen
                    new AlertDialog.Builder(getActivity()).setMessage(forgotPassword.getResult()).setPositiveButton(getActivity().getResources().getString(R.string.approval), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            closeFragment();
                        }
                    }).show();
                } else {
                    //In case something failed we show an error message.
                    new AlertDialog.Builder(getActivity()).setMessage(forgotPassword.getResult()).setPositiveButton(getActivity().getResources().getString(R.string.approval), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
                }
            }
        });

        AppLogger.getInstance().d("FragmentForgotPassword", "got forgot password info : " + forgotPassword.getResult());
    }
    //endregion

    //region private methods

    /**
     * This method sets on the close fragment event the screen leaves
     */
    public void closeFragment() {
        // Unregisters at once, so a response that arrives during the exit delay is not handled.
        EventBus.getDefault().unregister(this);
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any view attached to the window provides a usable token for hiding the keyboard.
        imm.hideSoftInputFromWindow(mButtonCloseFragment.getWindowToken(), 0);

        final Fragment fragment = this;
        //Delayed the exit for allowing the keyboard to hide
        Handler delay = new Handler();
        delay.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Clears the backdrop set in onViewCreated so it does not stay behind during the
                // slide-out.
                mLoreContent.setBackground(null);
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
                fragmentTransaction.remove(fragment);
                // Not on the back stack: popping a removal would bring the closed screen back.
                fragmentTransaction.commit();
            }
        }, 200);
    }

    /**
     * This method will hold the initialization for all the forgot password screen components
     */
    private void initComponents(View view) {
        /*button*/
        mButtonCloseFragment = (ImageButton) view.findViewById(R.id.buttonForgotPasswordCloseFragment);
        mButtonSendRequest = (ObnetecButton) view.findViewById(R.id.buttonFragmentForgotPasswordSendRequest);
        mBtnBirthday = (ObnetecButton) view.findViewById(R.id.buttonFragmentForgotPasswordBirthdayHint);

        /*Edit texts*/
        mCustomEditTextWithHintId = (ControlEditTextWithHint) view.findViewById(R.id.customEditTextWithHintFragmentForgotPasswordId);
        mCustomEditTextWithHintEmail = (ControlEditTextWithHint) view.findViewById(R.id.customEditTextWithHintFragmentForgotPasswordEmail);

        /*Text view's*/
        mTextViewBirthday = (TextView) view.findViewById(R.id.textViewFragmentForgotPasswordBirthday);
        mButtonRegionCode = (Button) view.findViewById(R.id.buttonFragmentForgotPasswordRegionCode);
        mTxtViewRegionCode = (TextView) view.findViewById(R.id.textViewFragmentForgotPasswordRegionCode);
        mTxtViewNoID = (TextView) view.findViewById(R.id.TextViewFragmentForgotPasswordNoId);

        /*Vy's*/
        mLoreContent = (RelativeLayout) view.findViewById(R.id.loreFragmentForgotPasswordContent);
    }

    /**
     * This method set's all the design for the screen components
     */
    private void initComponentDesign() {
        mCustomEditTextWithHintId.setEditTextBackground(R.drawable.forgot_password_textbox);

        mCustomEditTextWithHintEmail.setEditTextBackground(R.drawable.forgot_password_textbox);

        // Focus order is ID, then email, then the birthday text view.
        mCustomEditTextWithHintId.setNextFocusId(mCustomEditTextWithHintEmail.getId());
        mCustomEditTextWithHintEmail.setNextFocusId(R.id.textViewFragmentForgotPasswordBirthday);


    }

    /**
     * This method sets all the data for the screen controls
     */
    private void initComponentData() {
        mCustomEditTextWithHintEmail.setEmailField(true);
        mCustomEditTextWithHintId.setNumericField(true);
        mCustomEditTextWithHintId.setMaxLength(LENGTH_ID_MAX);

        mCustomEditTextWithHintId.setHintText(getString(R.string.forgot_password_id));
        mCustomEditTextWithHintEmail.setHintText(getString(R.string.forgot_password_mail));

        /*We need to set default tag here so we can espace the anim on date select*/
        mBtnBirthday.setTag(TAG_FOCUS);
        mButtonRegionCode.setTag(TAG_FOCUS);

        // Stays disabled until the ID, email and birthday all have text and the email is valid.
        mButtonSendRequest.setEnabled(false);
    }

    /**
     * This method holds all the setting of listeners to the different controls
     */
    private void initComponentListeners() {
        mButtonCloseFragment.setOnClickListener(onButtonCloseFragmentClick);
        mButtonRegionCode.setOnClickListener(onButtonRegionCodeClick);
        mTxtViewNoID.setOnClickListener(onTextViewNoIdClick);
        mBtnBirthday.setOnClickListener(onButtonBirthDayClick);
        mButtonSendRequest.setOnClickListener(onButtonSendRequestClick);
        mTextViewBirthday.addTextChangedListener(onTextViewBirthdayChangeListener);
        mCustomEditTextWithHintId.setOnFillTextListener(onCustomEditTextWithHintIdTextChange);
        mCustomEditTextWithHintEmail.setOnFillTextListener(onCustomEditTextWithHintEmailTextChange);
        mCustomEditTextWithHintEmail.setOnFocusChangeListener();
    }
    //endregion

    //region listener methods

    private void doButtonRegionCodeClick() {
        //We want to avoid a case were the user chose a region code then changed his mind without choosing another value.
        //If this happen we doing a little animation so it will feel like some action is done.
        if (!mButtonRegionCode.getTag().equals(TAG_NO_FOCUS)) {
            // A null EditText means only the button is animated.
            doFocusAnimation(null, mButtonRegionCode);
        }
        mTxtViewNoID.setVisibility(View.INVISIBLE);
        mTxtViewRegionCode.setVisibility(View.VISIBLE);
        // After 500 ms the label shows the option of the code that is sent, the first one until
        // another is chosen, so cancelling the picker leaves the label and the code in step.
        mTxtViewRegionCode.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mTxtViewRegionCode.setText(getResources().getString(mCode == 8 ? R.string.login_citizen_code_picker_foreign
                        : mCode == 9 ? R.string.login_citizen_code_picker_passport : R.string.login_citizen_code_picker_israeli));
            }
        }, 500);
        openPicker();
    }

    /**
     * Shows the region code button and label in place of the no-ID link.
     */
    private void doOnTextViewNoIdClick() {
        mTxtViewRegionCode.setVisibility(View.VISIBLE);
        mButtonRegionCode.setVisibility(View.VISIBLE);
        mTxtViewNoID.setVisibility(View.INVISIBLE);

    }

    private void doCustomeEditTextWithHintIdTextChange(boolean hasText) {
        mCustomEditTextWithHintIdHasText = hasText;
        // All three handlers apply the same rule. Each updates its own flag and uses the stored
        // flags for the other two fields. The email format is checked again on every change.
        mButtonSendRequest.setEnabled(hasText && mCustomEditTextWithHintEmailHasText && mTextViewBirthdayHasText && ControlEditTextWithHint.isValidEmail(mCustomEditTextWithHintEmail.getText()));
    }

    private void doCustomeEditTextWithHintEmailTextChange(boolean hasText) {
        mCustomEditTextWithHintEmailHasText = hasText;
        mButtonSendRequest.setEnabled(mCustomEditTextWithHintIdHasText && hasText && mTextViewBirthdayHasText && ControlEditTextWithHint.isValidEmail(mCustomEditTextWithHintEmail.getText()));
    }

    private void doTextViewBirthdayTextChange(boolean hasText) {
        mTextViewBirthdayHasText = hasText;
        mButtonSendRequest.setEnabled(mCustomEditTextWithHintIdHasText && mCustomEditTextWithHintEmailHasText && hasText && ControlEditTextWithHint.isValidEmail(mCustomEditTextWithHintEmail.getText()));
    }

    private void doButtonSendRequestClick() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {

                //Show progress bar
                showProgress(true);
                String id;

                //The user ID is sent with 9 digits, so shorter IDs are padded with leading zeros
                id = mCustomEditTextWithHintId.getText();
                // For example, "12345" is sent as "000012345". Input of 9 or more characters is
                // left unchanged.
                while (id.length() < LENGTH_ID_MAX) {
                    id = "0" + id;
                }
                // Sent as "0", "8" or "9".
                String code = String.valueOf(mCode);
                String email = mCustomEditTextWithHintEmail.getText();
                // dateToSend is set only in onDateSet. The birthday text that enables this button
                // is also set only there, so the buffer exists by the time of the click.
                String date = dateToSend.toString();

                //Make the network call
                AppNetRequests.getInstance().forgotPassword(getContext(), id, code, date, email);
            }
        });
    }

    private void doButtonBirthdayClick(View v) {
        //We don't want to trigger the animation in case no new value was selected.
        if (!v.getTag().equals(TAG_NO_FOCUS)) {
            doFocusAnimation(null, mBtnBirthday);
        }

        // Created on first use with the current date. After a selection it holds the chosen date.
        if (mCalendar == null) {
            mCalendar = Calendar.getInstance();
        }

        //Until a date is selected the picker opens 20 years back, afterwards it opens on the selected date
        int yearOffset = mDateSelected ? 0 : 20;

        // The year argument is the calendar year minus the offset. If the calendar holds year Y,
        // the picker opens at Y - 20 before any selection and at Y after one.
        showDatePicker(0, Calendar.getInstance().getTimeInMillis(), mCalendar.get(Calendar.DAY_OF_MONTH), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.YEAR) - yearOffset, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                mDateSelected = true;
                // Calendar months are zero-based. For example, monthOfYear 2 and day 5 become
                // "05/03/<year>" for display and "<year>-03-05" for the server.
                mCalendar.set(year, monthOfYear, dayOfMonth);
                int monthNumber = monthOfYear + 1;
                String month = String.valueOf(monthNumber);
                String day = String.valueOf(dayOfMonth);
                if (monthNumber < 10) {
                    month = "0" + month;
                }
                if (dayOfMonth < 10) {
                    day = "0" + day;
                }
                StringBuffer date = new StringBuffer().append(day).append("/")
                        .append(month).append("/").append(year);

                dateToSend = new StringBuffer();

                dateToSend.append(year);
                dateToSend.append("-");
                dateToSend.append(month);
                dateToSend.append("-");
                dateToSend.append(day);

                // Setting this text fires the TextWatcher, which re-evaluates the send button.
                mTextViewBirthday.setText(date.toString());

            }
        });
    }

    /**
     * This method operate the number picker for choosing the id code.
     */
    private void openPicker() {
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.num_pickeer, null);

        mCodePicker = (NumberPicker) view.findViewById(R.id.codePicker);
        // Blocking descendant focus keeps the picker's inner text field from taking focus. The
        // user can only scroll the wheel and the keyboard does not open.
        mCodePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        final String[] values = new String[3];
        values[0] = getResources().getString(R.string.login_citizen_code_picker_israeli);
        values[1] = getResources().getString(R.string.login_citizen_code_picker_foreign);
        values[2] = getResources().getString(R.string.login_citizen_code_picker_passport);
        // The displayed values must hold one entry for each value in the range 0..2 set below.
        mCodePicker.setDisplayedValues(values);

        mCodePicker.setMinValue(0);
        mCodePicker.setMaxValue(2);

        mCodePicker.setWrapSelectorWheel(true);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setView(view);

        String ok = getResources().getString(R.string.approval);
        dialogBuilder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Picker index to code: 0 gives 0, 1 gives 8 and 2 gives 9. The same index selects
                // the label shown in mTxtViewRegionCode.
                int i = mCodePicker.getValue();

                if (i == 0) {
                    mCode = 0;
                    mCustomEditTextWithHintId.setHintText(getString(R.string.forgot_password_id));
                } else if (i == 1) {
                    mCode = 8;
                    mCustomEditTextWithHintId.setHintText(getString(R.string.forgot_password_foreign));
                } else if (i == 2) {
                    mCustomEditTextWithHintId.setHintText(getString(R.string.passport_number));
                    mCode = 9;
                }
                mTxtViewRegionCode.setText(mCodePicker.getDisplayedValues()[i]);
                mTxtViewRegionCode.setTextAppearance(getActivity(), 0);
            }
        });
        String cancel = getResources().getString(R.string.cancel);
        dialogBuilder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mAlertDialog.dismiss();
            }
        });
        mAlertDialog = dialogBuilder.create();
        mAlertDialog.show();

    }

    /**
     * This method animate the control defined
     *
     * @param v The control which we want to do the animation on
     */
    private void doFocusAnimation(final EditText v, final Button button) {
        // doAnimation is false from animation start to animation end, so taps during a running
        // animation do not start another one.
        if (doAnimation) {
            Animation fieldAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.login_fields);
            // Keeps the animation's final state on the button after it ends.
            fieldAnimation.setFillAfter(true);
            fieldAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    doAnimation = false;
                    if (v != null) {
                        v.setCursorVisible(true);
                    }

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Marks the button so later clicks on it skip the animation.
                    button.setTag(TAG_NO_FOCUS);
                    if (v != null) {
                        v.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    }
                    doAnimation = true;

                }
            });
            button.startAnimation(fieldAnimation);
        }
    }
    //endregion
}
