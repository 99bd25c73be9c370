/*
 * Shows a screen for entering and confirming a new password, and sends it to the server once both
 * entries match. onCreateView inflates the layout and runs the four init steps in order; the step
 * that wires listeners connects the two password fields to the length checks and the buttons to
 * their handlers. A click with matching entries shows progress and calls
 * AppNetRequests.UpdatePassword. The reply comes back as an OnGeneralResultUpdate through
 * EventBus, which the fragment only receives between onResume and onPause. On success the dialog's
 * button closes the fragment through doButtonCloseFragmentClick, which removes it with a slide-out
 * animation.
 */
package obnetec.childworld.ui.settings;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.fragment.app.FragmentTransaction;

import de.greenrobot.event.EventBus;

import obnetec.childworld.R;
import obnetec.childworld.api.classes.ClsBase;
import obnetec.childworld.eventbus.events.OnGeneralResultUpdate;
import obnetec.childworld.interfaces.OnCustomFieldTextChange;
import obnetec.childworld.net.AppNetRequests;
import obnetec.childworld.tools.Utils;
import obnetec.childworld.ui.FragmentBase;
import obnetec.childworld.ui.generalControls.ControlEditTextWithHint;

/**
 * dialog pop up to change user password
 */
public class FragmentChangePassword extends FragmentBase {
	/**
	 * Passed to setFragmentPrev when the view is created.
	 */
	public static final String TAG = "FragmentChangePassword";

	private Button mButtonChangePassword;

	private ControlEditTextWithHint mCustomControlEditTextWithHintPassword;
	private ControlEditTextWithHint mCustomControlEditTextWithHintPasswordVerify;

	private ImageButton mImageButtonCloseFragment;

	private View mViewRoot;

	/**
	 * Runs when focus leaves the first password field and warns if its length is outside 6 to 8,
	 * e.g. 5 or 9 characters show the invalid-input dialog, while 6, 7 or 8 show nothing.
	 */
	private OnLeaveFieldListener mOnLeaveFieldListener = new OnLeaveFieldListener() {
		@Override
		public void onLeaveField() {
			if ((mCustomControlEditTextWithHintPassword.getText().length()) < 6
					|| (mCustomControlEditTextWithHintPassword.getText().length() > 8))
				Utils.showDialog(getActivity(), getResources().getString(R.string.settings_change_password_no_valid_input), null);

		}

	};

	private View.OnClickListener onButtonChangePasswordClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			doOnButtonChangePasswordClick();
		}
	};

	private View.OnClickListener onButtonCloseFragmentClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			doButtonCloseFragmentClick();
		}
	};

	/**
	 * Ignores hasTextLength and re-reads both fields on every change. The button is enabled only
	 * when the verify field is non-empty and the first field has 6 to 8 characters, e.g. 7 and 1
	 * enables it. The verify field's length is not checked here, so a mismatch is caught on click
	 * instead.
	 */
	private OnCustomFieldTextChange OnTextChange = new OnCustomFieldTextChange() {

        @Override
        public void textChangeCallBack(boolean hasTextLength) {
            if ((mCustomControlEditTextWithHintPassword.getText().length()) > 0
                    && (mCustomControlEditTextWithHintPasswordVerify.getText().length()) > 0
                    && (mCustomControlEditTextWithHintPassword.getText().length()) <= 8
                    && (mCustomControlEditTextWithHintPassword.getText().length()) >= 6)
                mButtonChangePassword.setEnabled(true);
            else
                mButtonChangePassword.setEnabled(false);
        }
    };
	public interface OnLeaveFieldListener {
		void onLeaveField();
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		mViewRoot = inflater.inflate(R.layout.fragment_change_password, container, false);
		setFragmentPrev(FragmentChangePassword.TAG);

		// initComponents must run first, since the following init steps dereference the views it
		// looks up.
		initComponents(mViewRoot);
		initComponentData();
		initComponentDesign();
		initComponentListeners();

		return mViewRoot;

	}

	private void initComponents(View view) {

		
		mCustomControlEditTextWithHintPassword = (ControlEditTextWithHint) view
				.findViewById(R.id.customControlEditTextWithHintFragmentChangePassword_Password);

		mCustomControlEditTextWithHintPasswordVerify = (ControlEditTextWithHint) view
				.findViewById(R.id.customControlEditTextWithHintFragmentChangePassword_PasswordVerify);

		mImageButtonCloseFragment = (ImageButton) view.findViewById(R.id.imageButtonFragmentChangePasswordCloseFragment);
		mButtonChangePassword = (Button) view.findViewById(R.id.buttonFragmentChangePasswordChangePassword);

	}

	private void initComponentData() {

		
		mCustomControlEditTextWithHintPassword.setHintText(getResources().getString(R.string.settings_new_password));
		mCustomControlEditTextWithHintPasswordVerify.setHintText(getResources().getString(R.string.settings_verify_password));

        // Moves focus from the new-password field to the verify field.
        mCustomControlEditTextWithHintPassword.setNextFocusId(R.id.customControlEditTextWithHintFragmentChangePassword_PasswordVerify);

		mCustomControlEditTextWithHintPassword.setPasswordField();
		mCustomControlEditTextWithHintPasswordVerify.setPasswordField();
	}

	private void initComponentDesign() {

        
        mCustomControlEditTextWithHintPassword.setEditTextBackground(R.drawable.forgot_password_textbox);
        mCustomControlEditTextWithHintPasswordVerify.setEditTextBackground(R.drawable.forgot_password_textbox);

	}

	private void initComponentListeners() {

		// Both fields share one listener, so editing either re-evaluates the button state.
		mCustomControlEditTextWithHintPasswordVerify.setOnFillTextListener(OnTextChange);
		mCustomControlEditTextWithHintPassword.setOnFillTextListener(OnTextChange);
		mCustomControlEditTextWithHintPassword.setOnLeaveFieldListener(mOnLeaveFieldListener);
		
		mImageButtonCloseFragment.setOnClickListener(onButtonCloseFragmentClickListener);

		mButtonChangePassword.setOnClickListener(onButtonChangePasswordClickListener);
        mCustomControlEditTextWithHintPasswordVerify.setOnFocusChangeListener();
    }
	
	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

		// Sets the translucent dark backdrop 300 ms after the view is created;
		// doButtonCloseFragmentClick clears it again before removing the fragment.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				mViewRoot.findViewById(R.id.changePasswordContentLayout).setBackgroundResource(R.drawable.black_trans);
			}
		}, 300);
    }
	@Override
    public void onPause() {
        super.onPause();
        // Unregistering here pairs with registering in onResume, so password results are handled
        // only while the fragment is visible. The resize soft-input mode is restored for the
        // screens underneath.
        EventBus.getDefault().unregister(this);

        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // While this screen is shown, the window pans above the keyboard instead of resizing.
        EventBus.getDefault().register(this);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    /**
     * Every OnGeneralResultUpdate received while registered is treated as the password reply. The
     * event may arrive off the main thread, so dialogs are shown through runOnUiThread. On success
     * the dialog's button closes this screen through changePasswordSucceded. On failure the dialog
     * shows the server's error message.
     */
    public void onEvent(OnGeneralResultUpdate event){
    	final ClsBase mResult = event.getResult();
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
				showProgress(false);
                if(mResult.getResult())
                    Utils.showDialog(getActivity(),
                            getResources().getString(R.string.settings_change_password_success_msg),
                            changePasswordSucceded);
                else Utils.showDialog(getActivity(), mResult.GetError_Message(),null);
            }
        });
    }
    
    DialogInterface.OnClickListener changePasswordSucceded = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			doButtonCloseFragmentClick();
			
		}
	};

	/**
	 * close change password dialog
	 * */ 
	public void doButtonCloseFragmentClick() {
		// Hides the keyboard, then after 200 ms clears the backdrop and removes this fragment with
		// the slide-out-bottom animation, recording the removal on the back stack.
		Utils.hideKeyboard(mImageButtonCloseFragment);

		// Captured because inside the Runnable "this" refers to the Runnable, not the fragment.
		final FragmentChangePassword fragment = this;

		new Handler().postDelayed(new Runnable() {
			public void run() {
				mViewRoot.findViewById(R.id.changePasswordContentLayout).setBackground(null);
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				transaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
				transaction.remove(fragment);;
				transaction.addToBackStack(null).commit();
			}
		}, 200);

	}

	/**
	 * change password
	 */
	private void doOnButtonChangePasswordClick() {

		// Hides the keyboard before any dialog or progress indicator appears.
		Utils.hideKeyboard(mButtonChangePassword);

		// Mismatched entries only show a dialog and send nothing. Matching entries show progress
		// until onEvent hides it.
		if (!mCustomControlEditTextWithHintPassword.getText().equals(mCustomControlEditTextWithHintPasswordVerify.getText())) {
			Utils.showDialog(getActivity(), getResources().getString(R.string.settings_change_password_verify_password_fail), null);
		}
		else{
			showProgress(true);
			// Only the first field's text is sent, since it is known to equal the verify text at
			// this point.
			AppNetRequests.getInstance().UpdatePassword(mCustomControlEditTextWithHintPassword.getText());
		}

	}
}
