/*
 * A form fragment that adds a growth measurement (weight, height and date) for the member selected
 * in the session. setFromNavigationDrawer must be called before onCreateView, because the view
 * setup reads it: in drawer mode the date is fixed to the member's birth date and both fields are
 * required. A tap on the add button checks the fields, registers the fragment with EventBus and
 * sends the request through AppNetRequests. onEvent receives the result, reloads the records and
 * closes the fragment through the CloseFragmentListener, which therefore has to be set beforehand.
 * The date picker is a ControlDateSelector that slides in inside mLorelContainer and reports back
 * through the OnFooterPopupCloseListener methods, which slide it out again.
 */
package obnetec.childworld.ui.newChildRecords;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import de.greenrobot.event.EventBus;

import java.util.Calendar;

import obnetec.childworld.ActivityChildWorldMain;
import obnetec.childworld.R;
import obnetec.childworld.custom.ObnetecButton;
import obnetec.childworld.custom.ObnetecEditText;
import obnetec.childworld.custom.ObnetecTextView;
import obnetec.childworld.eventbus.events.OnGeneralResultUpdate;
import obnetec.childworld.interfaces.CloseFragmentListener;
import obnetec.childworld.net.AppNetRequests;
import obnetec.childworld.session.SessionDataManager;
import obnetec.childworld.tools.Utils;
import obnetec.childworld.ui.FragmentBase;
import obnetec.childworld.ui.animation.SlideAnimation;
import obnetec.childworld.ui.skill.ControlDateSelector;
import obnetec.childworld.ui.skill.OnFooterPopupCloseListener;

public class FragmentRecordAddGrowth extends FragmentBase implements OnFooterPopupCloseListener , View.OnKeyListener {

	public final static String TAG = "FragmentRecordAddGrowth";
	
	private CloseFragmentListener mCloseFragmentListener;
	
	private View rootView;
	private View mLorelContainer;
	
	private ObnetecEditText mEditTextWeight;
	private ObnetecButton 	mButtonWeight;

	private ObnetecEditText mEditTextHeight;
	private ObnetecButton 	mButtonHeight;
	
	private ObnetecTextView mTextViewDate;
	private ObnetecButton 	mButtonDate;
	
	private ObnetecButton 	mButtonAddGrowth;
	
	private ControlDateSelector dateSelectorControl;
	
	/**
	 * Cleared when a label animation starts and set again when it ends, so two label animations
	 * never run at once.
	 */
	private Boolean doAnimation = true;

    /**
     * Read by onCreateView, doAddGrowthButtonClick and onEvent, so it has to be set before the
     * view is created.
     */
    private boolean isFromNavigationDrawer=false;

	private View.OnFocusChangeListener onEditTextHeightFocusChange = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			doOnEditTextHeightFocusChange(view, hasFocus);
		}
	};

	private View.OnFocusChangeListener onEditTextWeightFocusChange = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			doOnEditTextWeightFocusChange(view, hasFocus);
		}
	};

	private View.OnClickListener onButtonWeightClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			doOnButtonWeightClick();
		}
	};

	private View.OnClickListener onButtonHeightClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			doFocusAnimation(mEditTextHeight, mButtonHeight);
		}
	};

	private View.OnClickListener onButtonDateClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			doUpdateDateButtonclick();
		}
	};

	private View.OnClickListener onButtonAddGrowthClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			doAddGrowthButtonClick();
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_record_add_growth, container, false);
		
		mLorelContainer = rootView.findViewById(R.id.lorelFragmentRecordAddGrowthContainer);

		mEditTextWeight = (ObnetecEditText) 	rootView.findViewById(R.id.editTextFragmentRecordAddGrowthWeight);
		mButtonWeight 	= (ObnetecButton) 		rootView.findViewById(R.id.buttonFragmentRecordAddGrowthWeight);
		
		mEditTextHeight = (ObnetecEditText) 	rootView.findViewById(R.id.editTextFragmentRecordAddGrowthHeight);
		mButtonHeight = (ObnetecButton) 		rootView.findViewById(R.id.buttonFragmentRecordAddGrowthHeight);
		
		mTextViewDate 	= (ObnetecTextView) 	rootView.findViewById(R.id.TextViewFragmentRecordAddGrowthDate);
		mButtonDate 	= (ObnetecButton) 		rootView.findViewById(R.id.buttonFragmentRecordAddGrowthDate);
		
		mButtonAddGrowth = (ObnetecButton) 		rootView.findViewById(R.id.buttonFragmentRecordAddGrowth);
		
		// Only the weight field gets a decimal input filter; height is left unfiltered.
		mEditTextWeight.setDecimalInputFilter(10, 2);
		
		if(isFromNavigationDrawer){
            // In drawer mode the date shows the member's birth date, and the date button gets no
            // listener, so this date cannot be changed.
            mTextViewDate.setText(SessionDataManager.getCustomerInfo().getArrLstMembers().getSelectedMember().getBirthDateToDisplay());
        }else{
            // Otherwise the form starts with today's date in app format, and the date button opens
            // the picker to change it.
            mTextViewDate.setText(Utils.getDateInAppFormat(Calendar.getInstance()));

            mButtonDate.setOnClickListener(onButtonDateClick);
        }
		mButtonWeight.setOnClickListener(onButtonWeightClick);
		mButtonHeight.setOnClickListener(onButtonHeightClick);
		mButtonAddGrowth.setOnClickListener(onButtonAddGrowthClick);

		mEditTextHeight.setOnFocusChangeListener(onEditTextHeightFocusChange);
		mEditTextWeight.setOnFocusChangeListener(onEditTextWeightFocusChange);
		
		
		// Routes key events to onKey, which hides the keyboard when back is pressed.
		rootView.setOnKeyListener(this);

		return rootView;
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// A result still awaited when the form goes has no form left to answer.
		if (EventBus.getDefault().isRegistered(FragmentRecordAddGrowth.this)) {
			EventBus.getDefault().unregister(FragmentRecordAddGrowth.this);
		}
	}

	//////////////////////////////////////
	//////// Listeners
	/////////////////////////////////////
	
	@Override
	public void closePopupWithAnimation() {
		closeWithAnimation();
	}
	
	@Override
	public void closePopupWithAnimation(Calendar dateObj) {
		// The picked date is written as text, and that text is what doAddGrowthButtonClick later
		// sends.
		String date = Utils.getDateInAppFormat(dateObj);
		mTextViewDate.setText(date);
		
		// Switches the date text to the default typeface and dark blue color once a date has been
		// picked.
		mTextViewDate.setTypeface(Typeface.DEFAULT);
		mTextViewDate.setTextColor(getResources().getColor(R.color.obnetec_dark_blue));
		
		closeWithAnimation();
	}
	
	/**
	 * This variant does nothing, so the picker stays open if it closes through it.
	 */
	@Override
	public void closePopupWithAnimation(String txt) {}

	
	@Override
	public boolean onKey(View arg0, int keyCode, KeyEvent event) {
		boolean retour = false;

        if (keyCode == KeyEvent.KEYCODE_BACK) { //Back key pressed
        	// Only the key release is consumed, after hiding the keyboard; the press and every
        	// other key return false and pass on.
        	if(event.getAction() == KeyEvent.ACTION_UP){
	        	InputMethodManager keyboard = (InputMethodManager)FragmentRecordAddGrowth.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
	        	keyboard.hideSoftInputFromWindow(arg0.getWindowToken(), 0);
	            retour = true;
        	}
        }
        
        return retour;
	}
	
	
	//////////////////////////////////////
	//////// Logic
	/////////////////////////////////////


	public void setFromNavigationDrawer(boolean isFromNavigationDrawer) {
		this.isFromNavigationDrawer = isFromNavigationDrawer;
	}
	
	public void setCloseFragmentListener(CloseFragmentListener closeFragmentListener) {
		mCloseFragmentListener = closeFragmentListener;
	}
	
	/**
	 * EventBus function
	 * To Add Growth Measurement. {@link AppNetRequests#AddGrowthMeasurementRecord}
	 * */
	public void onEvent(final OnGeneralResultUpdate event) {
		showProgress(false);
		// Unregistering here means each request gets exactly one result; later
		// OnGeneralResultUpdate posts no longer reach this fragment.
		EventBus.getDefault().unregister(FragmentRecordAddGrowth.this);
		if (event.getResult().getResult()){
            // EventBus calls onEvent on the posting thread, so the view work is moved onto the UI
            // thread.
            getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
                    // Reloads all records before this fragment is closed.
                    AppNetRequests.getInstance().getAllRecordsResult();
                    mCloseFragmentListener.closeFragmentCallback();

                    if(isFromNavigationDrawer){
                        // In drawer mode the typed height and weight strings are copied into the
                        // session's birth measurement, and the drawer's child details are redrawn
                        // from it.
                        SessionDataManager.getCustomerInfo().getArrLstMembers().getSelectedMember().getMeasurementAtBirth().setMeasurementExists(true);
                        SessionDataManager.getCustomerInfo().getArrLstMembers().getSelectedMember().getMeasurementAtBirth().setHeight(mEditTextHeight.getText().toString());
                        SessionDataManager.getCustomerInfo().getArrLstMembers().getSelectedMember().getMeasurementAtBirth().setWeight(mEditTextWeight.getText().toString());
                        ActivityChildWorldMain.getInstance().getNavigationDrawerFragment().getSideDrawerChildDetails().setDetails(); //update details display
                    }
				}
			});
        }else{
            getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Shows the server's error message; the form stays open so the entry can be
					// retried.
					Utils.showDialog(getActivity(), event.getResult().GetError_Message(), null);
				}
			});
        }
	}

	private void doOnButtonWeightClick(){
		mEditTextHeight.clearFocus();
		doFocusAnimation(mEditTextWeight, mButtonWeight);
	}
	
	private void doOnEditTextWeightFocusChange(View arg0 , boolean focusValue){
		mEditTextHeight.setCursorVisible(false);
		mEditTextHeight.clearFocus();
		
		// Once any picker has been created this field stays non-null, so from then on each focus
		// change slides the container out again.
		if(dateSelectorControl!=null){
			closeWithAnimation();
		}
		
		// Losing focus hides the keyboard for the field that lost it.
		if (!focusValue){
        	InputMethodManager keyboard = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
        	keyboard.hideSoftInputFromWindow(arg0.getWindowToken(), 0);
        	mEditTextWeight.clearFocus();
        	mEditTextWeight.clearFocus();
        }
	}
	
	private void doOnEditTextHeightFocusChange(View arg0 , boolean focusValue){
		mEditTextWeight.setCursorVisible(false);
		mEditTextWeight.clearFocus();
		
		if(dateSelectorControl!=null){
			closeWithAnimation();
		}
		
		if (!focusValue){
        	InputMethodManager keyboard = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
        	keyboard.hideSoftInputFromWindow(arg0.getWindowToken(), 0);
        	mEditTextHeight.clearFocus();
        	mEditTextWeight.clearFocus();
        }
	}
	
	private void doAddGrowthButtonClick(){
        // In drawer mode both fields are checked before returning, so every empty field is marked
        // red and every filled one goes back to the normal look.
        if(isFromNavigationDrawer){  //validate data in navigation drawer
            boolean valesError = false;

            if(mEditTextHeight.getText().toString().matches("")){
                mEditTextHeight.setBackgroundResource(R.drawable.textbox_error);
                mButtonHeight.setTextColor(getResources().getColor(R.color.obnetec_red));
                valesError = true;
            }else{
                mEditTextHeight.setBackgroundResource(R.drawable.forgot_password_textbox);
                mButtonHeight.setTextColor(getResources().getColor(R.color.obnetec_light_gray_blue));
            }

            if(mEditTextWeight.getText().toString().matches("")){
                mEditTextWeight.setBackgroundResource(R.drawable.textbox_error);
                mButtonWeight.setTextColor(getResources().getColor(R.color.obnetec_red));
                valesError = true;
            }else{
                mEditTextWeight.setBackgroundResource(R.drawable.forgot_password_textbox);
                mButtonWeight.setTextColor(getResources().getColor(R.color.obnetec_light_gray_blue));
            }

            if(valesError){
                return;
            }
        }

		// Outside drawer mode one value is enough, e.g. weight "3.2" with an empty height passes
		// and an empty height string is sent.
		if(mEditTextWeight.getText().toString().matches("") && mEditTextHeight.getText().toString().matches("")){
			Utils.showDialog(getActivity(), getResources().getString(R.string.choose_weight_or_height), null);
			return;
		}
		
		showProgress(true);
		// Registering before the request is sent keeps a quick result from being posted before
		// this fragment is listening.
		EventBus.getDefault().register(FragmentRecordAddGrowth.this);
		// The date is sent exactly as shown on screen, in app format.
		AppNetRequests.getInstance().AddGrowthMeasurementRecord(
				mTextViewDate.getText().toString(), mEditTextHeight.getText().toString(), mEditTextWeight.getText().toString()
				);
	}
	
	private void doUpdateDateButtonclick(){
		Utils.hideKeyboard(mEditTextWeight);
		Utils.hideKeyboard(mEditTextHeight);
		
		mEditTextWeight.setCursorVisible(false);
		mEditTextWeight.clearFocus();
		
		mEditTextHeight.setCursorVisible(false);
		mEditTextHeight.clearFocus();
		
		// Each tap creates a new picker, adds it into the container and slides the container in
		// from the bottom.
		dateSelectorControl = new ControlDateSelector(getActivity());
		dateSelectorControl.setClosePopupListener(this);
		
		dateSelectorControl.setPaddingLayoutVisibility(View.GONE);
		((ViewGroup) mLorelContainer).addView(dateSelectorControl);
		
		SlideAnimation.slideInBottom(getActivity(), mLorelContainer, new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {}
		});
	
	}
	
	private void closeWithAnimation(){
		SlideAnimation.slidOutBottom(getActivity(), mLorelContainer, new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				((ViewGroup) mLorelContainer).removeAllViews();
				rootView.requestLayout();
			}
		});
	}
	
	
	/////////////////////////////////////
	///// Field focus animation
	/////////////////////////////////////
	
    public void doFocusAnimation(final EditText mEditText, final Button button){
    	// The label animates only if no other label animation is running and this button has not
    	// animated yet (its tag is still null); otherwise focus goes straight to the field.
    	if(doAnimation && button.getTag()==null){
    		getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.login_fields);
                    // Fill-after keeps the label in its end position once the animation stops.
                    animation.setFillAfter(true);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            doAnimation = false;
                        }
                        @Override
                        public void onAnimationRepeat(Animation animation) {}
                        @Override
                        public void onAnimationEnd(Animation animation) {
                        	
                        	// The tag marks this button as animated, so later taps skip the
                        	// animation and only focus the field.
                        	button.setTag("focus");
                        	
                        	if(mEditText != null)
                        		setEditTextFocus(mEditText);
                            	
                            doAnimation = true;
                        }
                    });
                    button.startAnimation(animation);
                }
            });
    	}else{
    		setEditTextFocus(mEditText);
    	}
    }

	private void setEditTextFocus(final EditText mEditText){
		mEditText.requestFocus();
		mEditText.setCursorVisible(true);

        InputMethodManager keyboard = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding the keyboard first puts it in a known hidden state, so the forced toggle shows it
        // rather than closing it.
        keyboard.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        keyboard.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}
	
}
