/*
 * Runs the login screen: it collects an ID, a password and a citizen code (chosen in a picker
 * dialog), then runs PreloginHelper on a background AsyncTask. Network replies come back as
 * EventBus events while the activity is resumed. A customer-info reply leads to one of three
 * outcomes: a change-password popup, an error dialog, or the post-login requests followed by the
 * welcome screen. A pending push message instead passes through push data and family-member
 * selection to the main activity. A registration-details reply compares this device's UDID and
 * token with the server list and may re-register the device.
 */
package obnetec.childworld.ui.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import de.greenrobot.event.EventBus;

import java.io.InvalidObjectException;

import obnetec.childworld.ActivityBase;
import obnetec.childworld.ActivityChildWorldMain;
import obnetec.childworld.App;
import obnetec.childworld.AppChildWorld;
import obnetec.childworld.R;
import obnetec.childworld.api.classes.CustomerInfo.ClsCustomerInfo;
import obnetec.childworld.api.classes.Member.ClsChangeSelectedFamilyMember;
import obnetec.childworld.api.classes.push.ClsDeviceRegistrationDetails;
import obnetec.childworld.api.login.PreloginHelper;
import obnetec.childworld.custom.ObnetecButton;
import obnetec.childworld.custom.ObnetecTextView;
import obnetec.childworld.eventbus.events.OnChangeSelectedFamilyMemberReturn;
import obnetec.childworld.eventbus.events.OnErrorDialogClosed;
import obnetec.childworld.eventbus.events.OnGetCustomerInfoReturn;
import obnetec.childworld.eventbus.events.OnGetMembersRegistrationDetailsReturn;
import obnetec.childworld.eventbus.events.OnPushDataReturn;
import obnetec.childworld.fcm.MessageService;
import obnetec.childworld.fingerprint.FingerprintHelper;
import obnetec.childworld.interfaces.OnCustomFieldTextChange;
import obnetec.childworld.net.AppNetRequests;
import obnetec.childworld.session.SessionDataManager;
import obnetec.childworld.tools.AppLogger;
import obnetec.childworld.tools.Utils;
import obnetec.childworld.ui.generalControls.ControlEditTextWithHint;
import obnetec.childworld.ui.wellcome.ActivityWelcome;

public class ActivityLogin extends ActivityBase {
	private static final String TAG = "ActivityLogin";
	private ObnetecTextView mTextViewForgotPassword, mTextViewNoId, mTextViewRegionCode;
	/**
	 * Citizen code sent with the login. It starts at 0 and the picker sets it to 0, 8 or 9. It
	 * also picks the label text shown by doButtonRegionCodeClick.
	 */
	private int mCode = 0;
	private ControlEditTextWithHint mCustomControlEditTextWithHintUserId, mCustomControlEditTextWithHintUserPassword;
	private ObnetecButton mButtonDoLogin, mButtonRegionCode;
	private Context mContext;
	/**
	 * Set when push data cannot be matched to a child. It is cleared on every resume and read when
	 * an error dialog closes, to decide whether to open the welcome screen.
	 */
	private boolean   getPushMessageError  =  false;

	/**
	 * Non-null while a forgot-password fragment added by this activity is shown, so the back
	 * button knows it has something to close.
	 */
	private FragmentForgotPassword mFragmentForgotPassword;
	/**
	 * False from the start to the end of a focus animation, so a second call during a running
	 * animation is ignored.
	 */
	private boolean doAnimation = true;
	/**
	 * Set by the two field callbacks. The login button is enabled only while both are true.
	 */
	private boolean mIdFieldHasText, mPasswordFieldHasText;
	/**
	 * Customer-info status that means the user must change the password before logging in.
	 */
	static final String NEW_PASSWORD_RESPONSE = "NewPassword";
	/**
	 * Created anew on each openPicker call. It stays null until the picker is first opened, which
	 * is why it is checked before use.
	 */
	private NumberPicker codePicker;
	/**
	 * The picker dialog, kept so its cancel button can dismiss it.
	 */
	private AlertDialog alertdialog;

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before init, because showErrorPopup and openPicker build dialogs from it.
		mContext = ActivityLogin.this;

		try {
			init();
		} catch (InvalidObjectException e) {
			showErrorPopup();
		}
	}

	@Override protected void onResume() {
		super.onResume();
		// Registration is paired with the unregister in onPause. The onEvent handlers below only
		// receive events posted while the activity is resumed.
		EventBus.getDefault().register(this);
		// A push-data failure from an earlier visible period must not redirect after the activity
		// comes back.
		getPushMessageError = false;
	}

	@Override protected void onPause() {
		super.onPause();
		AppLogger.getInstance().d(TAG, "onPause");
		EventBus.getDefault().unregister(this);
	}

	@Override protected void onStop() {
		super.onStop();
		AppLogger.getInstance().d(TAG, "onStop");
	}

	@Override protected void onDestroy() {
		super.onDestroy();
		AppLogger.getInstance().d(TAG, "onDestroy");
	}

	/**
	 * Back only closes the forgot-password fragment when one was opened here. The reference is
	 * cleared so a second press does not close it again.
	 */
	@Override public void onBackPressed() {
		if(mFragmentForgotPassword != null){
			mFragmentForgotPassword.closeFragment();
			mFragmentForgotPassword = null;
		}
	}

	/**
	 * Inflates the layout, finds and configures the two custom fields and the buttons, and wires
	 * the click and text listeners. It may start the fingerprint dialog, and it is declared to
	 * throw InvalidObjectException, which onCreate turns into an error popup.
	 */
	public void init() throws InvalidObjectException{

		setContentView(R.layout.activity_login);

		// hiding the action bar
		ActionBar actionBar = getSupportActionBar();
		// The support action bar can be absent, depending on the theme.
		if(actionBar!= null){
			actionBar.hide();
		}

		// find views:
		mCustomControlEditTextWithHintUserId = (ControlEditTextWithHint)findViewById(R.id.customControlEditTextWithHintActivityLoginUserId);
		mCustomControlEditTextWithHintUserId.setTypeface(Typeface.DEFAULT_BOLD);
		mCustomControlEditTextWithHintUserPassword = (ControlEditTextWithHint)findViewById(R.id.customControlEditTextWithHintActivityLoginUserPassword);
		mCustomControlEditTextWithHintUserPassword.setTypeface(Typeface.DEFAULT_BOLD);
		mButtonDoLogin = (ObnetecButton)findViewById(R.id.buttonActivityLoginDoLogin);
		mTextViewForgotPassword = (ObnetecTextView)findViewById(R.id.textViewActivityLoginForgotPassword);
		mTextViewNoId = (ObnetecTextView)findViewById(R.id.TextViewActivityLoginNoId);
		mTextViewRegionCode = (ObnetecTextView)findViewById(R.id.textViewActivityLoginRegionCode);
		mButtonRegionCode = (ObnetecButton)findViewById(R.id.buttonActivityLoginRegionCode);
		// The "noFocus" tag makes the first region-button click run the focus animation. When the
		// animation ends, the tag becomes "focus".
		mButtonRegionCode.setTag("noFocus");

		// login field:
		mCustomControlEditTextWithHintUserId.setNumericField(true);
		// The ID field takes digits only, up to 9 characters.
		mCustomControlEditTextWithHintUserId.setMaxLength(9);
		// Pressing next in the ID field moves to the password field, and from there (below) to the
		// login button.
		mCustomControlEditTextWithHintUserId.setNextFocusId(mCustomControlEditTextWithHintUserPassword.getId());
		mCustomControlEditTextWithHintUserId.setOnFillTextListener(OnLoginFieldTextChange);
		mCustomControlEditTextWithHintUserId.setHintText(this.getString(R.string.id));

		// password field:
		mCustomControlEditTextWithHintUserPassword.setHintText(this.getString(R.string.password));
		mCustomControlEditTextWithHintUserPassword.setNextFocusId(R.id.buttonActivityLoginDoLogin);
		mCustomControlEditTextWithHintUserPassword.setOnFocusChangeListener();
		mCustomControlEditTextWithHintUserPassword.setPasswordField();
		mCustomControlEditTextWithHintUserPassword.setOnFillTextListener(OnPasswordFieldTextChange);

		mButtonDoLogin.setOnClickListener(OnButtonDoLoginClick);
		mTextViewNoId.setOnClickListener(onTextViewNoIdClick);
		mButtonRegionCode.setOnClickListener(onButtonRegionCodeClick);
		mTextViewForgotPassword.setOnClickListener(OnTextViewForgotPasswordClick);

		// if there is stored credentials, show the fingerprint popup:
		SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(this);
		// Reads the fingerprint credentials stored in default shared preferences, falling back to
		// the empty default literal when none exist.
		String fingerCred = SP.getString(getString(R.string.fingerprint_credentials), "");
		// When nothing is stored, getString returns the default literal itself, so the dialog is
		// only started for a stored value and only on Android M or newer.
		if(fingerCred != "" && ActivityBase.isSdkAtLeastM()){
			new FingerprintHelper(ActivityBase.getInstance()).startVerifyDialog();
		}
	}

	// clicks listeners:
	private View.OnClickListener OnTextViewForgotPasswordClick = new View.OnClickListener() {
		@Override public void onClick(View v) {
			doForgotPasswordClick();
		}
	};

	/**
	 * Called by the ID field with whether it holds text. For example, if the ID is filled but the
	 * password is empty, the button stays disabled.
	 */
	private OnCustomFieldTextChange OnLoginFieldTextChange = new OnCustomFieldTextChange() {
		@Override public void textChangeCallBack(boolean isTextChanged) {
			mIdFieldHasText = isTextChanged;
			mButtonDoLogin.setEnabled(mPasswordFieldHasText && mIdFieldHasText);
		}
	};

	/**
	 * Mirror of the ID callback for the password field, using the same enable rule.
	 */
	private OnCustomFieldTextChange OnPasswordFieldTextChange = new OnCustomFieldTextChange() {
		@Override public void textChangeCallBack(boolean isTextChanged) {
			mPasswordFieldHasText = isTextChanged;
			mButtonDoLogin.setEnabled(mPasswordFieldHasText && mIdFieldHasText);
		}
	};

	private View.OnClickListener OnButtonDoLoginClick = new View.OnClickListener() {
		@Override public void onClick(View v) {
			doLoginButtonClick();
		}
	};

	private View.OnClickListener onButtonRegionCodeClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			doButtonRegionCodeClick();
		}
	};
	
	private View.OnClickListener onTextViewNoIdClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			changeViewToRegionCode();
		}
	};

	// ****** logic ******//
	private void doButtonRegionCodeClick() {
		// The animation runs only until the tag becomes "focus" in onAnimationEnd. Later clicks
		// skip it.
		if (!mButtonRegionCode.getTag().equals("focus")) {
			doFocusAnimation(null, mButtonRegionCode);
		}
		// Swaps the "no ID" text for the region code label that shows the chosen option.
		mTextViewNoId.setVisibility(View.INVISIBLE);
		mTextViewRegionCode.setVisibility(View.VISIBLE);
		// while animating, show the option of the code that is sent (the default until another is chosen)
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Runs 500 ms later, while the animation plays. A code of 8 shows the foreign
				// option, 9 shows passport, and any other value (for example the default 0) shows
				// the Israeli option.
				mTextViewRegionCode.setText(getResources().getString(mCode == 8 ? R.string.login_citizen_code_picker_foreign
						: mCode == 9 ? R.string.login_citizen_code_picker_passport : R.string.login_citizen_code_picker_israeli));
			}
		}, 500);
		// The picker opens at once; it does not wait for the delayed label update.
		openPicker();
	}

	/**
	 * Reveals the region code label and button and hides the "no ID" text. The picker only opens
	 * when that button is pressed.
	 */
	private void changeViewToRegionCode() {
		mTextViewRegionCode.setVisibility(View.VISIBLE);
		mButtonRegionCode.setVisibility(View.VISIBLE);
		mTextViewNoId.setVisibility(View.INVISIBLE);
	}

	/**
	 * Plays the login_fields animation on the button, and fillAfter keeps its end state. The
	 * editText may be null, as when the region button calls it; then only the button's tag
	 * changes.
	 */
	public void  doFocusAnimation(final EditText editText, final Button button) {
		if (doAnimation) {
			Animation transAnim = AnimationUtils.loadAnimation(this,
					R.anim.login_fields);
			transAnim.setFillAfter(true);
			transAnim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					// Blocks new animations until onAnimationEnd sets the flag back.
					doAnimation = false;
					if (editText != null) {
						editText.setCursorVisible(true);

					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Marks the button so doButtonRegionCodeClick does not animate it again.
					button.setTag("focus");
					if (editText != null) {
						editText.requestFocus();
						
						// The keyboard is first hidden for this window and then forced open for
						// the focused field.
						InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		                mInputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
						mInputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
					}
					// Re-enables the next animation once this one is done.
					doAnimation = true;
				}
			});
			button.startAnimation(transAnim);
		}
	}

	/**
	 * Each call adds a new FragmentForgotPassword into the login container with bottom slide
	 * animations and puts it on the back stack. The newest fragment is kept for onBackPressed.
	 */
	private void doForgotPasswordClick() {
		FragmentManager mSupportFragmentManager = getSupportFragmentManager();
		FragmentTransaction mFragmentTransaction = mSupportFragmentManager.beginTransaction();
		mFragmentTransaction.setCustomAnimations(R.anim.slide_in_bottom,
				R.anim.slide_out_bottom);
		mFragmentForgotPassword = new FragmentForgotPassword();
		mFragmentTransaction.add(R.id.lorelActivityLoginContainer, mFragmentForgotPassword);
		mFragmentTransaction.addToBackStack("FragmentForgotPassword");
		mFragmentTransaction.commit();
	}

	/**
	 * Hides the keyboard and saves the ID, password and code in the App fields, which
	 * doLoginFingerPrint reads later. It then starts LoginTask with the same three values; for
	 * example, mCode 8 is sent as "8".
	 */
	private void doLoginButtonClick()
	{
		// close the keyboard
		Utils.hideKeyboard(mButtonDoLogin);

		App.userPassword = mCustomControlEditTextWithHintUserPassword.getText();
		App.userId = mCustomControlEditTextWithHintUserId.getText();
		App.userCitizenCode = String.valueOf(mCode);

		// The argument order (ID, password, code) must match the indexes read in doInBackground.
		new LoginTask().execute(
				mCustomControlEditTextWithHintUserId.getText(),
				mCustomControlEditTextWithHintUserPassword.getText(),
				String.valueOf(mCode));
	}

	/**
	 * Reruns the login from the App fields instead of the screen fields, so those fields must
	 * already hold values, for example from an earlier doLoginButtonClick.
	 */
	public void doLoginFingerPrint(){
		new LoginTask().execute(
				App.userId,
				App.userPassword,
				App.userCitizenCode);
	}

	/**
	 * Builds a new three-row picker and dialog on every call. When the user approves, row 0, 1 or
	 * 2 becomes code 0, 8 or 9, together with a matching hint on the ID field and the label text.
	 */
	private void openPicker(){

		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View codePickerView = li.inflate(R.layout.num_pickeer, null);

		codePicker = (NumberPicker) codePickerView.findViewById(R.id.codePicker);
		// Blocking descendant focus keeps the picker's inner text box from taking focus and
		// opening the keyboard.
		codePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		// values to be displayed
		String[] values = {
				getResources().getString(R.string.login_citizen_code_picker_israeli),
				getResources().getString(R.string.login_citizen_code_picker_foreign),
				getResources().getString(R.string.login_citizen_code_picker_passport)
		};

		// set values to be displayed
		codePicker.setDisplayedValues(values);
		codePicker.setMinValue(0);
		// With three values the selectable range is 0..2, matching the indexes checked in the
		// approve handler.
		codePicker.setMaxValue(values.length - 1);
		// Scrolling past the last row wraps around to the first.
		codePicker.setWrapSelectorWheel(true);

		// make dialog box
		AlertDialog.Builder alertadd = new AlertDialog.Builder(mContext);
		alertadd.setView(codePickerView);

		alertadd.setPositiveButton(getResources().getString(R.string.approval), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// For example, picking row 2 sets code 9 and the passport hint. Row 1 gives code 8
				// with the foreign hint, and row 0 restores code 0 and the ID hint.
				int val = codePicker.getValue();
				if (val == 0) {
					mCode = 0;
					mCustomControlEditTextWithHintUserId.setHintText(getString(R.string.id));
				} else if (val == 1) {
					mCode = 8;
					mCustomControlEditTextWithHintUserId.setHintText(getString(R.string.login_citizen_code_picker_foreign));
				}  else if (val == 2) {
					mCustomControlEditTextWithHintUserId.setHintText(getString(R.string.passport_number));
					mCode = 9;
				}

				//Set the value as text for TextView
				mTextViewRegionCode.setText(codePicker.getDisplayedValues()[val]);
			}

		});

		//negative Button
		alertadd.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Uses the stored dialog reference, which is assigned just below before show.
				alertdialog.dismiss();
			}
		});

		//show dialog
		alertdialog = alertadd.create();
		alertdialog.show();
	}

	/**
	 * Shows the progress indicator, then runs PreloginHelper synchronously on the worker thread.
	 * It defines no onPostExecute; the event handlers hide the progress indicator.
	 */
	public class LoginTask extends AsyncTask<String, Void, Void> {
		@Override protected void onPreExecute() {
			showProgress(true);
		}

		@Override protected Void doInBackground(String... strings) {
			// Parameters are read by position: ID, password, citizen code.
			String id = strings[0];
			String password = strings[1];
			String code = strings[2];
			// run() is called directly, so the helper's work runs on this AsyncTask thread.
			new PreloginHelper(ActivityLogin.this,
					code,
					id,
					password,
					" DSID=DSID_PLACEHOLDER; DSFirstAccess=1454587029; DSLastAccess=1454587029; DSSignInURL=/"
			).run();
			return null;
		}
	}

	// ****** Event bus listeners ******//
	public void onEvent(OnGetCustomerInfoReturn onGetCustomerInfoReturn) {
		// Handles the customer-info reply. Screen work is posted with runOnUiThread because the
		// handler runs on the thread that posts the event.
		final ClsCustomerInfo clsCustomerInfo = onGetCustomerInfoReturn.getClsCustomerInfo();
		// A null reply is only logged. Nothing is stored and no dialog is shown.
		if (null == clsCustomerInfo) {
			AppLogger.getInstance().d(TAG, "get customer info : retunr null");
			return;
		}

		// Need to update password.
		if (clsCustomerInfo.getStatus().equals(NEW_PASSWORD_RESPONSE)) {
			showProgress(false);
			runOnUiThread(new Runnable() {
				@Override public void run() {
					showChangePasswordPopup();
				}
			});
			return;
		}
		AppLogger.getInstance().d(TAG, "got new customer info : " + clsCustomerInfo.getIDCode());
		// Stored for the later handlers, which read the member list, ID code and ID number from
		// the session.
		SessionDataManager.setCustomerInfo(clsCustomerInfo);
		
		// With a non-empty pending message GUID, the message is requested and waitingForPushData
		// holds back the welcome screen. The flow then continues through the OnPushDataReturn
		// handler.
		if (SessionDataManager.getPendingMessageGuid() != null && SessionDataManager.getPendingMessageGuid().length() > 0) {
			String guid = SessionDataManager.getPendingMessageGuid();
			AppNetRequests.getInstance().getPushMessage(guid);
			waitingForPushData = true;
		}
		
		runOnUiThread(new Runnable() {
			@Override public void run() {
				showProgress(false);
				// On success, registration details are requested (their reply goes to the
				// OnGetMembersRegistrationDetailsReturn handler) before the login result is
				// handled.
				if(clsCustomerInfo.getResult() == true)
				{
					// The token is fetched here only to be logged.
					String token = MessageService.getToken();
					AppLogger.getInstance().d(TAG, token);

					AppNetRequests.getInstance().getMembersRegistrationDetails();
					handleLoginResultOk(clsCustomerInfo);
				}
				else 
				{
					handleLoginResultError(clsCustomerInfo);
				}
			}
		});
	}

	/**
	 * Shown when init fails. It uses the fingerprint error title and the try-later message, with
	 * the change-password button text as the button label, and passes no listener.
	 */
	private void showErrorPopup(){
		String header = mContext.getResources().getString(R.string.error_fingerprint);
		String message =mContext.getResources().getString(R.string.error_try_later);
		String pbText=mContext.getResources().getString(R.string.change_password_btn_text);
		Utils.showDialog(mContext, header, message, pbText, null);
	}

	/**
	 * Shown when the customer status asks for a new password.
	 */
	private void showChangePasswordPopup() {
		String header = mContext.getResources().getString(R.string.change_password_title);
		String message =mContext.getResources().getString(R.string.change_password_msg);
		String pbText=mContext.getResources().getString(R.string.change_password_btn_text);
		Utils.showDialog(mContext, header, message, pbText, null);
	}

	private void handleLoginResultOk(final ClsCustomerInfo clsCustomerInfo) {
		// The post-login requests are sent before the member count is checked, so they run even
		// when no child is found.
		callpostLoginServices();

		// With no members, the user stays on this screen. Approving clears cookies and both fields
		// and resets the ID hint, the code to 0 and the label to the first picker row.
		if (clsCustomerInfo.getArrLstMembers().size() == 0) {
			// no child's found:
			new AlertDialog.Builder(this)
			.setMessage(getResources().getString(R.string.login_parents_only))
			.setPositiveButton(getResources().getString(R.string.approval), new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int which) {
					// clear login screen and reset custom cookies
					resetJuniperData();
					mCustomControlEditTextWithHintUserPassword.clearText();
					mCustomControlEditTextWithHintUserId.clearText();
					// reset login by id selection
					mCustomControlEditTextWithHintUserId.setHintText(getString(R.string.id));
					mCode = 0;
					// The picker exists only if it was opened; its first displayed value is the
					// default option's text.
					if (codePicker != null) {
						mTextViewRegionCode.setText(codePicker.getDisplayedValues()[0]);
					}
				}
			})
			.show();
			AppLogger.getInstance().d(TAG, "no child's found");

		} else 	{
			AppLogger.getInstance().d(TAG, "got successful login");
			// While push data is pending, the welcome screen is skipped. Navigation then happens
			// from the family-member or error-dialog handlers.
			if (!waitingForPushData) {
				Intent intent = new Intent(getApplicationContext(), ActivityWelcome.class);
				startActivity(intent);
				finish();
			}
		}
	}

	/**
	 * Replaces the stored cookies with an empty buffer.
	 */
	private void resetJuniperData() {
		AppNetRequests.setCookies(new StringBuffer());
	}

	public void onEvent(OnPushDataReturn onPushDataReturn) {
		// Changes the selected family member only when the session holds a message, a target child
		// ID and an index other than -1. Otherwise the error flag makes a later
		// OnErrorDialogClosed event open the welcome screen.
		if (SessionDataManager.hasMessage() 
				&& SessionDataManager.getMessageForChildId() != null
				&& SessionDataManager.getIndexChildById() != -1) {
			
			AppNetRequests.getInstance().changeSelectedFamilyMember(
					SessionDataManager.getIndexChildById());
		} else {
			getPushMessageError = true;
		}
	}
	
	public void onEvent(OnErrorDialogClosed onErrorDialogClosed) {
		// Opens the welcome screen only after a push-data failure during this resumed period.
		if(getPushMessageError) {
			Intent intent = new Intent(getApplicationContext(), ActivityWelcome.class);
			startActivity(intent);
			finish();
		}
	}

	public void onEvent(OnChangeSelectedFamilyMemberReturn a_onChangeSelectedFamilyMemberReturn) {
		// Stores the selection result in the session before checking it.
		ClsChangeSelectedFamilyMember clsChangeSelectedFamilyMember = a_onChangeSelectedFamilyMemberReturn
				.getChangeSelectedFamilyMemberInfo();

		SessionDataManager.setChangeSelectedFamilyMember(clsChangeSelectedFamilyMember);

		// Boolean.valueOf gives true only for the text "true", ignoring case. A null or any other
		// text counts as failure.
		boolean response = Boolean.valueOf(clsChangeSelectedFamilyMember
				.GetResponse());

		// On success, the opening messages and records are requested, then the main activity
		// replaces this one.
		if (response) {
			AppNetRequests.getInstance().getOpeningMessagesResult();
			AppNetRequests.getInstance().getAllRecordsResult();

			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AppLogger.getInstance().d(TAG,
							"got successful change selected family member");
					Intent intent = new Intent(getApplicationContext(), ActivityChildWorldMain.class);
					startActivity(intent);
					finish();
				}
			});
		} else {
			AppLogger.getInstance().d(
					TAG,
					"fail change selected family member:"
							+ clsChangeSelectedFamilyMember.GetError_Message());

			// On failure the user stays here and only the progress indicator is hidden.
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showProgress(false);
				}
			});
		}
	}

	/**
	 * Shows the server's error message in a dialog whose approve button only closes it; the fields
	 * keep their values for a retry.
	 */
	private void handleLoginResultError(final ClsCustomerInfo clsCustomerInfo) {
		new AlertDialog.Builder(this)
		.setMessage(clsCustomerInfo.GetError_Message())
		.setPositiveButton(getResources().getString(R.string.approval), new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog, int which) {

			}
		})
		.show();
		AppLogger.getInstance().d(TAG, "fail to login");

	}

	/**
	 * Requests safety tips, FAQs, vaccination types and the growth graph, passing the cached graph
	 * version.
	 */
	private void callpostLoginServices() {
		AppNetRequests.getInstance().getSafetyTips();
		AppNetRequests.getInstance().getFaqs();

		AppNetRequests.getInstance().getVaccinationTypes();

		// send the locally held graph version, if any:
		String version = "";
		// Either level of the cached graph may be missing; then the version stays "".
		if((AppChildWorld.app.getClsGraphRslt() != null) &&
				(AppChildWorld.app.getClsGraphRslt().getClsGrowthMeasurementGraphRslt() != null)){
			version = AppChildWorld.app.getClsGraphRslt().getClsGrowthMeasurementGraphRslt().getVersion();
		}
		AppNetRequests.getInstance().getGrowthGraph(version);
	}
	
	// Set while a pending push message is loaded; holds back the welcome activity:
	private boolean waitingForPushData = false;

	// whether the registered member count differs from the customer's member count:
	private boolean hasDifferentChildCount = true;

	public void onEvent(final OnGetMembersRegistrationDetailsReturn aOnGetMembersRegistrationDetails) {
		// All work runs on the UI thread. If the user is not registered, the device is registered
		// at once. Otherwise the child count, UDID and token are compared, and a yes/no dialog is
		// shown when the UDID or token differs.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// main obj:
				ClsDeviceRegistrationDetails memberRegistrationList = aOnGetMembersRegistrationDetails.getdeviceRegistration();

				if (memberRegistrationList == null) {
					AppLogger.getInstance().d(TAG, "memberRegistrationList == null");
					return;
				}

				// is user exist:
				boolean isUserExist = IsUserExist(memberRegistrationList);
				if (!isUserExist) {
					AppLogger.getInstance().d(TAG, "!isUserExist = " + !isUserExist);
					ShowOtherMessageAndRegister();
					return;
				}

				// check if children count is different:
				hasDifferentChildCount = true;
				// Since IsUserExist returned true, the list is non-null here. For example, 2
				// registrations against 3 customer members gives true.
				if (memberRegistrationList.getMemberRegistration_List() != null) {
					hasDifferentChildCount = !(memberRegistrationList.getMemberRegistration_List().size() == SessionDataManager.getCustomerInfo().getArrLstMembers().size());
				}

				// check other data:
				boolean isUDIDDifferent = IsDeviceUDIDDifferent(memberRegistrationList);
				// Both comparison helpers loop over the list, which the user check above proved
				// non-null.
				boolean isDeviceTokenDifferent = IsDeviceTokenDifferent(memberRegistrationList);

				AppLogger.getInstance().d(TAG, 
						"isUDIDDifferent = " + isUDIDDifferent + ", " +
						"isDeviceTokenDifferent = " + isDeviceTokenDifferent);

				// if there is a difference in the details show message box to th user:
				if (isUDIDDifferent || isDeviceTokenDifferent) {
					// When both match, nothing more happens and the registration is left as it is.
					showMessageBox();
				}
			}
		});

	}

	// negative dialog button click:
	private DialogInterface.OnClickListener onNegativeDialogButtonClick = new DialogInterface.OnClickListener() {
		// On "no", the device is still registered when the child counts differ.
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// only of there is different amount of children register:
			if (hasDifferentChildCount) {
				ShowOtherMessageAndRegister();
			}
		}
	};

	// possitive dialog button click:
	private DialogInterface.OnClickListener onPossitiveDialogButtonClick = new DialogInterface.OnClickListener() {
		// On "yes", the device is always registered.
		@Override
		public void onClick(DialogInterface dialog, int which) {
			ShowOtherMessageAndRegister();
		}
	};

	// show message box:
	private void showMessageBox() {
		// The button texts and the two listeners are passed in the same order: "no" first, then
		// "yes".
		Utils.showPossitiveNegativeDialog(this,
				getString(R.string.message_update_register_device),
				getString(R.string.no),
				getString(R.string.yes),
				onNegativeDialogButtonClick,
				onPossitiveDialogButtonClick);
	}

	// is user exist:
	private boolean IsUserExist(ClsDeviceRegistrationDetails memberRegistrationList) {
		// The user exists only when one entry matches both the customer's ID code and ID number.
		// A missing list holds no entry.
		if (memberRegistrationList.getMemberRegistration_List() == null) {
			return false;
		}
		// An entry matching only the ID code, or only the ID number, does not count.
		for (int i = 0; i < memberRegistrationList.getMemberRegistration_List().size(); i++) {
			if (memberRegistrationList.getMemberRegistration_List()
					.get(i)
					.getMemberIDCode().equals(SessionDataManager
					.getCustomerInfo().getIDCode())
					&& memberRegistrationList.getMemberRegistration_List()
					.get(i)
					.getMemberID().equals(SessionDataManager
					.getCustomerInfo().getIDNumber())) {
				AppLogger.getInstance().d(TAG, "user exists");
				return true;
			}
		}
		return false;
	}
    // register the device to the push if the customer has children:
	private void ShowOtherMessageAndRegister() {
		// Registers only when the session customer has at least one member. A null or empty member
		// list ends the call silently.
		AppLogger.getInstance().d(TAG, "ShowOtherMessageAndRegister");

		if (null == 
				SessionDataManager.getCustomerInfo().getArrLstMembers()) {
			return;
		}
		if (SessionDataManager.getCustomerInfo().getArrLstMembers().size() == 0) {
			return;
		}

		RegisterKidsDoctorDeviceToken();
	}

	// Init registration.
	public void RegisterKidsDoctorDeviceToken() {
		// Sends the token from MessageService to the server's device registration request.
		String RegToken = MessageService.getToken();

		AppLogger.getInstance().d(TAG, "Token: " + RegToken);

		AppNetRequests.getInstance().registerDevice(RegToken);
	}

	// is device udid different:
	private boolean IsDeviceUDIDDifferent(
			ClsDeviceRegistrationDetails memberRegistrationList) {
		// if udid not found in the parnet data
		for (int i = 0; i < memberRegistrationList
				.getMemberRegistration_List().size(); i++) {
			// Returns false as soon as any entry holds this device's UDID. It returns true when
			// none do, including an empty list.
			boolean isEqualNumbers = (memberRegistrationList
					.getMemberRegistration_List().get(i).getUDID().equals(Utils.getUdid(AppChildWorld.app)));

			if (isEqualNumbers) {
				return false;
			}
		}
		return true;
	}

	// is device device token different:
	private boolean IsDeviceTokenDifferent(
			ClsDeviceRegistrationDetails memberRegistrationList) {
		// Same pattern for the push token: for example, one of three entries with the current
		// token gives false.
		String RegToken = MessageService.getToken();
		for (int i = 0; i < memberRegistrationList.getMemberRegistration_List().size(); i++) {
			boolean isEqualStrings = memberRegistrationList.getMemberRegistration_List().get(i).getDeviceToken().equals(RegToken);
			if (isEqualStrings) {
				return false;
			}
		}
		return true;
	}
}
