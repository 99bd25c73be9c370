package obnetec.childworld.ui.generalControls;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;

import obnetec.childworld.R;
import obnetec.childworld.custom.ObnetecEditText;
import obnetec.childworld.interfaces.OnCustomFieldTextChange;
import obnetec.childworld.tools.Utils;
import obnetec.childworld.ui.settings.FragmentChangePassword;

/**
 * this class is special struct of EditText with Label button on top
 * when this label pressed, an animation runs on it and the EditText becomes active.
 * the same animation also runs when the field gets focus the first time.
 * <p>
 * also it can assing for using in numeric values.
 * for setting caller most init it, we have few methods which described next.
 */
public class ControlEditTextWithHint extends LinearLayout {

    private Context mContext;
    private ObnetecEditText mEditText;
    private Button mButtonHint;
    private OnCustomFieldTextChange mOnFieldTextChange;
    /**
     * Numeric and email modes exclude each other; each setter clears the other flag when turned
     * on.
     */
    private boolean mIsNumeric = false;
    private boolean mIsEmail = false;

    /**
     * One-shot flag shared by the label click and the first-focus listener, so whichever fires
     * first runs the label animation and the other does nothing.
     */
    private boolean mDoAnimation = true;

    public ControlEditTextWithHint(Context context) {
        super(context);
        init(context);
    }

    public ControlEditTextWithHint(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ControlEditTextWithHint(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * add listener for callback when text field has change.
     * can use for checking if has value or not in every change.
     *
     * @param aOnFieldTextChange
     */
    public void setOnFillTextListener(OnCustomFieldTextChange aOnFieldTextChange) {
        mOnFieldTextChange = aOnFieldTextChange;
    }

    /**
     * set max length for chars number in EditText
     *
     * @param maxLength
     */
    public void setMaxLength(int maxLength) {
        // Replaces every filter already on the field with this single length filter.
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(maxLength);
        mEditText.setFilters(FilterArray);
    }

    /**
     * set if field is nummeric, then when show keyboard it show numeric-keybaord.
     *
     * @param isNumeric
     */
    public void setNumericField(boolean isNumeric) {
        this.mIsNumeric = isNumeric;
        if (isNumeric) {
            this.mIsEmail = false;
        }
    }

    @Override
    public int getId() {
        // Reports the inner field's generated id, so focus targets refer to the editable field.
        // Returns 0 while mEditText is still unassigned, before init has run.
        return mEditText != null ? mEditText.getId() : 0;
    }

    /**
     * set if field is email then when show keybaord it came with mail symbole keys like @ and . and ...
     *
     * @param isEmail
     */
    public void setEmailField(boolean isEmail) {
        this.mIsEmail = isEmail;
        if (isEmail) {
            this.mIsNumeric = false;
            // Validation runs on every change only while in email mode. Turning it off removes the
            // watcher but leaves the last error or normal styling in place.
            mEditText.addTextChangedListener(TextWatcherCheckForEmail);
        } else {
            mEditText.removeTextChangedListener(TextWatcherCheckForEmail);
        }
    }

    /**
     * for validate email value for show error if its incorrect
     */
    private TextWatcher TextWatcherCheckForEmail = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // An empty field does not match the email pattern, so clearing the text also shows the
            // error styling.
            boolean isValid = ControlEditTextWithHint.isValidEmail(s);
            if (!isValid) {
                mEditText.setBackgroundResource(R.drawable.textbox_error);
                mButtonHint.setTextColor(getResources().getColor(R.color.obnetec_red));
            } else {
                mEditText.setBackgroundResource(R.drawable.forgot_password_textbox);
                mButtonHint.setTextColor(getResources().getColor(R.color.obnetec_light_gray_blue));
            }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * complete method for check correct email
     *
     * @param target
     * @return
     */
    public static final boolean isValidEmail(CharSequence target) {
        // A null value is invalid. Otherwise the whole text must match the pattern, not just a
        // part of it.
        if (target == null)
            return false;

        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * set the text which shows on spescial label button
     *
     * @param hintText
     */
    public void setHintText(String hintText) {
        mButtonHint.setText(hintText);
    }

    /**
     * set next keybaord button focuse to next view.
     *
     * @param NextFocusId
     */
    public void setNextFocusId(int NextFocusId) {
        mEditText.setNextFocusDownId(NextFocusId);
    }

    /**
     * set listener for when cursor focused first time.
     * for each field only one time is OK.
     */
    public void setOnFocusChangeListener() {

        // A view holds one focus listener, so this replaces the one from setOnLeaveFieldListener,
        // and the reverse. Fires on both gaining and losing focus while mDoAnimation is still
        // true.
        mEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {

                if (mDoAnimation) {
                    Animation animFadeOut = AnimationUtils.loadAnimation(mContext,
                            R.anim.login_fields);
                    animFadeOut.setFillAfter(true);

                    animFadeOut.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // Cleared at start, not at end, so another focus event or tap during
                            // the animation cannot start it a second time.
                            mDoAnimation = false;
                            mEditText.setCursorVisible(true);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Detaches itself after the first run, so later focus changes no
                            // longer reach this listener.
                            mEditText.setOnFocusChangeListener(null);
                            if (mIsNumeric) {
                                mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                            }
                            if (mIsEmail) {
                                mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                            }
                            // The label stays where the animation left it and stops taking taps
                            // from here on.
                            mButtonHint.setClickable(false);
                            InputMethodManager imm = (InputMethodManager) mContext
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
                            mEditText.requestFocus();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    mButtonHint.startAnimation(animFadeOut);
                }
            }
        });
    }

    public void setOnLeaveFieldListener(final FragmentChangePassword.OnLeaveFieldListener aOnLeaveFieldListener){
        // Replaces any first-focus animation listener set earlier.
        mEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
               if (!hasFocus){
                   aOnLeaveFieldListener.onLeaveField();
               }
            }
        });
    }

    /**
     * replacement for normal method, when use is for psw type EditText.
     * (does not work in hebrew)
     */
    public void setPasswordField() {
        // If numeric or email mode is also set, the label animation later replaces this input
        // type.
        mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mEditText.setNoHebrewInputFilter();
    }

    /**
     * set font(Typeface) for EditText field
     *
     * @param typeface
     */
    public void setTypeface(Typeface typeface) {
        mEditText.setTypeface(typeface);
    }

    /**
     * when use instanciate this view. we add listeners and do some prposse stuff.
     *
     * @param context
     */
    private void init(Context context) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.control_edit_text_with_hint, this, true);
        mContext = context;
        mEditText = (ObnetecEditText) root.findViewById(R.id.fieldEditText);
        // Every inflated copy of the layout shares the same field id. A generated id keeps several
        // of these controls on one screen apart for focus targets and saved state.
        mEditText.setId(Utils.generateViewId());


        mEditText.addTextChangedListener(TextChangeListener);

        // The cursor stays hidden until the label animation starts.
        mEditText.setCursorVisible(false);

        mButtonHint = (Button) root.findViewById(R.id.hintButton);
        mButtonHint.setOnClickListener(OnClickButtonHint);
    }

    /**
     * set event for animation of label button
     */
    private OnClickListener OnClickButtonHint = new OnClickListener() {
        @Override
        public void onClick(View v) {

            if (mDoAnimation) {
                Animation animFadeOut = AnimationUtils.loadAnimation(mContext,
                        R.anim.login_fields);
                animFadeOut.setFillAfter(true);

                animFadeOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        mDoAnimation = false;
                        mEditText.setCursorVisible(true);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        mButtonHint.setClickable(false);
                        // The focus listener, if set, sees mDoAnimation already false and does
                        // nothing.
                        mEditText.requestFocus();
                        if (mIsNumeric) {
                            mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                        }

                        if (mIsEmail) {
                            mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                        }
                        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Hiding first means the following toggle always ends with the keyboard
                        // shown.
                        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                });

                mButtonHint.startAnimation(animFadeOut);
            }
        }
    };

    /**
     * when text change we call callback and past the result if fill or not.
     */
    private TextWatcher TextChangeListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (mOnFieldTextChange != null) {
                // Whitespace-only text counts as empty: "  " reports false and " a " reports true.
                boolean hasFillInfo = !s.toString().trim().isEmpty();
                mOnFieldTextChange.textChangeCallBack(hasFillInfo);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * get the text
     *
     * @return
     */
    public String getText() {
        return mEditText.getText().toString();
    }

    /**
     * clear field
     */
    public void clearText() {
        mEditText.setText("");
    }

    public void setEditTextBackground(int backgroundResourceId) {
        mEditText.setBackground(null);
        mEditText.setBackgroundResource(backgroundResourceId);
    }
}
