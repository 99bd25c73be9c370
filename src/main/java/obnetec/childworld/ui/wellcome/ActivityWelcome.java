/*
 * Shows the signed-in customer's children as selectable avatars and reacts to two bus events while
 * the screen is resumed. onResume reloads the customer from SessionDataManager and rebuilds the
 * grid. It may also offer to save the login for fingerprint use. Tapping a child's item sends a
 * server request, and its reply, OnChangeSelectedFamilyMemberReturn, either opens the main screen
 * or hides the progress indicator. The OnGetMembersRegistrationDetailsReturn reply is compared
 * with this customer, the device ID and the push token to decide whether to register the device
 * for push messages, either directly or after a yes/no dialog. The back key is ignored, so the
 * screen can only be left through a successful selection.
 */
package obnetec.childworld.ui.wellcome;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;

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
import obnetec.childworld.eventbus.events.OnChangeSelectedFamilyMemberReturn;
import obnetec.childworld.eventbus.events.OnGetMembersRegistrationDetailsReturn;
import obnetec.childworld.fcm.MessageService;
import obnetec.childworld.fingerprint.FingerprintHelper;
import obnetec.childworld.net.AppNetRequests;
import obnetec.childworld.session.SessionDataManager;
import obnetec.childworld.tools.AppLogger;
import obnetec.childworld.tools.Utils;

public class ActivityWelcome extends ActivityBase
{
	private static final String TAG = "ActivityWelcome";
	private Context mContext;
	private LinearLayout mLolinScrollContainer;
	/**
	 * Customer snapshot, reloaded from the session on each onResume so the grid reflects the
	 * latest member list.
	 */
	private ClsCustomerInfo mClsCustomerInfo;
	/**
	 * Starts true and is set by the registration reply: true when the server list is missing or
	 * its size differs from the customer's member count, e.g. 2 registrations against 3 children
	 * gives true.
	 */
	private boolean hasDifferentChildCount = true;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mContext = this;

		setContentView(R.layout.activity_welcome);

		ActionBar mActionBar = getSupportActionBar();

		if (mActionBar != null)
		{
			mActionBar.hide();
		}

		initComponents();
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		AppLogger.getInstance().d(TAG, "onStop");
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		AppLogger.getInstance().d(TAG, "onDestroy");
	}

	@Override
	protected void onPause()
	{
		// Unregistering before super.onPause means bus replies are handled only between onResume
		// and onPause, while this screen is in the foreground.
		EventBus.getDefault().unregister(this);
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		EventBus.getDefault().register(this);

		// Must run before buildScrollView, which reads the member list from this field and needs
		// both the customer and its list to be non-null.
		mClsCustomerInfo = SessionDataManager.getCustomerInfo();
		buildScrollView();

        // The save dialog is offered only when the login did not already use a fingerprint, the
        // fingerprint flag is on and the OS version is M or later. The payload joins citizen code,
        // user ID and password with '#' and is handed to the helper's save dialog.
        if (!App.loginWithFingerprint && isFingerprintEnabled && isSdkAtLeastM()) {
            try {
                FingerprintHelper fph = new FingerprintHelper(ActivityBase.getInstance());
                String payload = String.format("%s#%s#%s", App.userCitizenCode, App.userId, App.userPassword);
                fph.startSaveDialog(payload);

            } catch (InvalidObjectException e) {
                // Device does not support Fingerprint.
                Log.e("Fingerprint", "device doesn't support fingerprint");
            }
        }
	}

	private void initComponents()
	{
		mLolinScrollContainer = (LinearLayout) findViewById(R.id.lolinActivityWelcomeScrollContainer);
	}

	// Lays out the children in rows of three, filling missing slots with invisible items
	private void buildScrollView()
	{
		// Clearing first keeps repeated onResume calls from stacking duplicate rows.
		mLolinScrollContainer.removeAllViews();

		LinearLayout childRowLol = null;

		@SuppressWarnings("UnnecessaryLocalVariable")
        int i = 0, numberOfChildren = mClsCustomerInfo.getArrLstMembers().size();

		// Each pass fills one row for children i, i+1 and i+2, adding them in reverse order (i+2
		// first, i last). Missing slots are padded with invisible items so every row has three
		// cells. With 4 children, row one holds 2,1,0 and row two holds invisible, invisible, 3;
		// with no children no row is added.
		while (i < numberOfChildren)
		{
			// i is always a multiple of three here, so a new row is created on every pass and
			// childRowLol is never null below.
			if (i % 3 == 0)
			{
				childRowLol = new LinearLayout(this);
				childRowLol.setOrientation(LinearLayout.HORIZONTAL);

				LinearLayout.LayoutParams lolParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				childRowLol.setGravity(Gravity.CENTER);

				lolParams.gravity = Gravity.CENTER;

				childRowLol.setWeightSum(1f);

				childRowLol.setLayoutParams(lolParams);
			}

			// Slots beyond the end of the list still get an item so the row keeps three equally
			// spaced cells; these invisible items are never given a child.
			if ((i + 2) < numberOfChildren)
			{
				ItemWelcomeSelectChild item = new ItemWelcomeSelectChild(this);
				item.setChild(mClsCustomerInfo.getArrLstMembers().get(i + 2));
                item.setPadding(15,15,15,15);
				childRowLol.addView(item);
			}
			else
			{
				ItemWelcomeSelectChild item = new ItemWelcomeSelectChild(this);
				item.setVisibility(View.INVISIBLE);
                item.setPadding(15,15,15,15);
				childRowLol.addView(item);
			}
			if ((i + 1) < numberOfChildren)
			{
				ItemWelcomeSelectChild item = new ItemWelcomeSelectChild(this);
				item.setChild(mClsCustomerInfo.getArrLstMembers().get(i + 1));
                item.setPadding(15,15,15,15);
				childRowLol.addView(item);
			}
			else
			{
				ItemWelcomeSelectChild item = new ItemWelcomeSelectChild(this);
				item.setVisibility(View.INVISIBLE);
                item.setPadding(15,15,15,15);
				childRowLol.addView(item);
			}

			ItemWelcomeSelectChild item = new ItemWelcomeSelectChild(this);
			item.setChild(mClsCustomerInfo.getArrLstMembers().get(i));
            item.setPadding(15,15,15,15);
			childRowLol.addView(item);

			mLolinScrollContainer.removeView(childRowLol);
			mLolinScrollContainer.addView(childRowLol);

			// Stops once child i is the last one; otherwise i moves to the next multiple of three
			// and the while condition ends the loop when it passes the count.
			if (i + 1 >= numberOfChildren) {
				break;
			}
			i += 3;
		}
	}

	/**
	 * EventBus calls onEvent on the posting thread, so UI work is posted with runOnUiThread. The
	 * reply is saved to the session and kidSelected is set before success is checked, so both
	 * happen even on failure.
	 */
	@SuppressWarnings("UnnecessaryReturnStatement")
    public void onEvent(OnChangeSelectedFamilyMemberReturn aOnChangeSelectedFamilyMemberReturn)
	{

		ClsChangeSelectedFamilyMember changedSelectedFamilyMember = aOnChangeSelectedFamilyMemberReturn.getChangeSelectedFamilyMemberInfo();
		App.kidSelected = true;
		SessionDataManager.setChangeSelectedFamilyMember(changedSelectedFamilyMember);
		// Counts as success only when Boolean.valueOf gives true; any other response goes to the
		// failure branch.
		if (Boolean.valueOf(changedSelectedFamilyMember.GetResponse()))
		{
			// On success, opening messages and all records are requested here, before the main
			// screen is started.
			AppNetRequests.getInstance().getOpeningMessagesResult();
			AppNetRequests.getInstance().getAllRecordsResult();

			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					AppLogger.getInstance().d(TAG, "got successful change selected family member");
					Intent intent = new Intent(getApplicationContext(), ActivityChildWorldMain.class);

					startActivity(intent);
					// finish removes this screen, so going back from the main screen does not
					// return to child selection.
					finish();
				}
			});
		}
		else
		{
			AppLogger.getInstance().d(TAG, "fail change selected family member:" + changedSelectedFamilyMember.GetError_Message());

			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// Hides the progress shown when the child's button was tapped, leaving the
					// grid usable for another try.
					showProgress(false);
				}
			});
		}
	}

    // Checks whether this user and device are registered for push notifications and registers them if needed
	public void onEvent(OnGetMembersRegistrationDetailsReturn aOnGetMembersRegistrationDetails)
	{
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The whole check runs inside runOnUiThread because it may end in a dialog.
                ClsDeviceRegistrationDetails memberRegistrationList = aOnGetMembersRegistrationDetails.getdeviceRegistration();
                boolean userExists, isUDIDDifferent, isDeviceTokenDifferent;

                // A null reply ends here with no registration and no dialog.
                if (memberRegistrationList == null)
                {
                    AppLogger.getInstance().d(TAG, "memberRegistrationList == null");
                    return;
                }
                userExists = IsUserExist(memberRegistrationList);

                // When no entry matches this customer, the device is registered straight away
                // without asking.
                if (!userExists)
                {
                    AppLogger.getInstance().d(TAG, "!isUserExist = " + !userExists);
                    ShowOtherMessageAndRegister();  //if user isn't in the registration list, registers the device
                    return;
                }

                hasDifferentChildCount = memberRegistrationList.getMemberRegistration_List() == null ||
                        memberRegistrationList.getMemberRegistration_List().size() != SessionDataManager.getCustomerInfo().getArrLstMembers().size();

                // Both checks iterate the list without a null check; reaching here means
                // IsUserExist found a match, which requires a non-null list.
                isUDIDDifferent = IsDeviceUDIDDifferent(memberRegistrationList);
                isDeviceTokenDifferent = IsDeviceTokenDifferent(memberRegistrationList);
                AppLogger.getInstance().d(TAG, "isUDIDDifferent = " + isUDIDDifferent + ", isDeviceTokenDifferent = " + isDeviceTokenDifferent);

                // The dialog appears if this device's ID or its current push token is absent from
                // every entry. If both values appear, even in different entries, nothing happens.
                if (isUDIDDifferent || isDeviceTokenDifferent)  //if the user is already registered but the UDID or token is different
                {
                    showMessageBox();
                }
            }
        });
	}

	private void showMessageBox()
	{
		// Prompt for the yes/no dialog; the positive button leads to registration and the negative
		// one does nothing.
		String infoMessageText = "לתשומת לבך,\nנרשמת לקבלת הודעות ועדכונים\nהאם ברצונך לקבלם למכשיר זה?";

		String yesButtonText = "כן";
		String noButtonText = "לא";

        Utils.showPossitiveNegativeDialog(this, infoMessageText, yesButtonText, noButtonText, onPossitiveDialogButtonClick, onNegativeDialogButtonClick);
	}

	private DialogInterface.OnClickListener onPossitiveDialogButtonClick = new DialogInterface.OnClickListener()
	{

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			ShowOtherMessageAndRegister();
		}
	};

	private DialogInterface.OnClickListener onNegativeDialogButtonClick = new DialogInterface.OnClickListener()
	{

		// Left empty, so declining only closes the dialog and leaves registration unchanged.
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
		}
	};

	/**
	 * True only when some entry matches both the customer's ID code and ID number. A missing or
	 * empty list gives false.
	 */
	private boolean IsUserExist(ClsDeviceRegistrationDetails memberRegistrationList)
	{
		// Scans the whole list without stopping at the first match, and returns true if any entry
		// matches.
		boolean exists = false;

		if (memberRegistrationList.getMemberRegistration_List() == null)
		{
			return false;
		}
		for (int i = 0; i < memberRegistrationList.getMemberRegistration_List().size(); i++)
		{
			if (memberRegistrationList.getMemberRegistration_List().get(i).getMemberIDCode().equals(SessionDataManager.getCustomerInfo().getIDCode()) &&
					memberRegistrationList.getMemberRegistration_List().get(i).getMemberID().equals(SessionDataManager.getCustomerInfo().getIDNumber()))
			{
				AppLogger.getInstance().d(TAG, "user exists");
				exists = true;
			}
		}
		return exists;
	}

	private void ShowOtherMessageAndRegister()
	{
		AppLogger.getInstance().d(TAG, "ShowOtherMessageAndRegister");

		// Registers only when the customer has at least one member.
		if (SessionDataManager.getCustomerInfo().getArrLstMembers() != null && SessionDataManager.getCustomerInfo().getArrLstMembers().size() != 0)
		{
			RegisterKidsDoctorDeviceToken();
		}
	}

	public void RegisterKidsDoctorDeviceToken()
	{
        String token = MessageService.getToken();
		AppLogger.getInstance().d(TAG, "Token: " + token);
		AppNetRequests.getInstance().registerDevice(token);
	}

	private boolean IsDeviceUDIDDifferent(ClsDeviceRegistrationDetails memberRegistrationList)
	{
		// Starts true and turns false when any entry's UDID equals this device's, so an empty list
		// gives true; entries with UDIDs A and B on device B give false.
		boolean isDifferent = true;

		for (int i = 0; i < memberRegistrationList.getMemberRegistration_List().size(); i++)
		{
			String udid = Utils.getUdid(AppChildWorld.app);
			if (memberRegistrationList.getMemberRegistration_List().get(i).getUDID().equals(udid))
			{
				isDifferent = false;
			}
		}
		return isDifferent;
	}

	private boolean IsDeviceTokenDifferent(ClsDeviceRegistrationDetails memberRegistrationList)
	{
        String token = MessageService.getToken();
		// Uses the same rule as the UDID check, comparing each entry's device token with the token
		// read once above.
		boolean isDifferent = true;

		for (int i = 0; i < memberRegistrationList.getMemberRegistration_List().size(); i++)
		{
			if (memberRegistrationList.getMemberRegistration_List().get(i).getDeviceToken().equals(token))
			{
				isDifferent = false;
			}
		}
		return isDifferent;
	}

	@Override
	public void onBackPressed()
	{
		// Returning without calling super swallows the back key, so this screen cannot be left by
		// going back.
		return;
	}
}
