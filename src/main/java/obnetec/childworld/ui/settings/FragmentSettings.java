/*
 * Builds the settings screen, combining an expandable list of the family's children and their
 * photos with a footer of switches and a button. The member list comes from SessionDataManager and
 * is shared with SettingExpandableListAdapter, whose edit button sets mSelectedChild and starts a
 * chain of permission callbacks. That chain ends in a camera-or-gallery dialog, and the picked
 * image passes through several crop request codes in onActivityResult before SetImageTask saves it
 * and refreshes the list. The push-notification switch is synced from an EventBus reply requested
 * in onResume. Changing the switch, or the fingerprint switch, sends its new state right away.
 */
package obnetec.childworld.ui.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.fragment.app.FragmentTransaction;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.InvalidObjectException;
import java.util.ArrayList;
import java.util.List;

import obnetec.childworld.ActivityBase;
import obnetec.childworld.ActivityChildWorldMain;
import obnetec.childworld.App;
import obnetec.childworld.R;
import obnetec.childworld.api.classes.CustomerInfo.ClsCustomerInfo;
import obnetec.childworld.api.classes.CustomerInfo.ClsMember;
import obnetec.childworld.api.classes.Member.ClsChangeSelectedFamilyMember;
import obnetec.childworld.custom.ObnetecTextView;
import obnetec.childworld.eventbus.events.OnGetRegistrationsForOwnerReturn;
import obnetec.childworld.fingerprint.FingerprintHelper;
import obnetec.childworld.interfaces.OnCameraPremissionListener;
import obnetec.childworld.interfaces.OnReadExternalPremissionListener;
import obnetec.childworld.interfaces.OnWriteExternalPremissionListener;
import obnetec.childworld.net.AppNetRequests;
import obnetec.childworld.session.SessionDataManager;
import obnetec.childworld.tools.AppLogger;
import obnetec.childworld.tools.ImagesFileManager;
import obnetec.childworld.ui.FragmentBase;

/**
 * fragment that appears when client clicks on settings in navigation menu
 * this fragment presents children images and option to change images,
 * push notification, fingerprint login and password change
 */
public class FragmentSettings extends FragmentBase implements OnCameraPremissionListener, OnWriteExternalPremissionListener,
        OnReadExternalPremissionListener {

    View rootView;
    private FragmentSettings mFragment;
    ExpandableListView mExpandableList;
    private ArrayList<String> mExpandableListTitle;
    List<ClsMember> mMemberList;
    /**
     * Set by the adapter's edit button before the permission chain starts, and read in
     * onActivityResult and SetImageTask to name the saved image.
     */
    public ClsMember mSelectedChild;
    ObnetecTextView mSettingsChildName;
    public static final String TAG = "FragmentSettings";
    View mListItemWrap;
    private boolean mFingerprintChecked;
    ObnetecTextView mUpperText;
    Button mChangePasswordButton;
    LinearLayout mFooterLayout;
    View mChangeImageView;
    SettingExpandableListAdapter adapter;
    private ClsCustomerInfo mClsCustomerInfo;
    private ClsChangeSelectedFamilyMember mClsChangeSelectedFamilyMember;
    /**
     * Output location handed to the camera, kept for when the camera result arrives.
     */
    private Uri mImageUri;
    /**
     * Image location returned with GET_IMAGE_TO_CROP, and read later by SetImageTask as the source
     * to rotate and save.
     */
    private Uri mImageFullScreenUri;

    /**
     * Mirrors the push-registration switch, and is updated by both the switch listener and
     * onEvent.
     */
    private boolean mIsSisterReplyChecked;
    private Switch mSistersRepley;
    private Switch mFingerprint;
    boolean fromNavigationDrawer = false;


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        this.mFragment = this;
        // The same member list object is given to the adapter, so the list shows session data
        // directly.
        mClsCustomerInfo = SessionDataManager.getCustomerInfo();
        mMemberList = mClsCustomerInfo.getArrLstMembers();

        // The footer is inflated without a parent and later attached as the list's footer view.
        mFooterLayout = (LinearLayout) inflater.inflate(R.layout.fragment_setting_expandable_list_footer, null, false).findViewById(R.id.footer_layout);

        mSistersRepley = (Switch) mFooterLayout.findViewById(R.id.sistersRepleySwitch);
        // Any checked change sends a registration update, including a change made programmatically
        // from onEvent.
        mSistersRepley.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                mIsSisterReplyChecked = b;
                registrationUpdate(mIsSisterReplyChecked);

            }
        });

        mFingerprint = (Switch) mFooterLayout.findViewById(R.id.fingerprintSwitch);
        // The saved flag is applied before the listener is attached, so restoring it does not call
        // fingerprintUpdate.
        mFingerprint.setChecked(App.loginWithFingerprint);
        mFingerprint.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                mFingerprintChecked = b;
                fingerprintUpdate(mFingerprintChecked);
            }
        });

        mChangePasswordButton = (Button) mFooterLayout.findViewById(R.id.changePasswordButton);
        mChangePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changePassword();
            }
        });

        // On a fresh fragment the value is false, which matches the switch's default, so no change
        // event and no request occur.
        mSistersRepley.setChecked(mIsSisterReplyChecked);

        rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        mExpandableList = (ExpandableListView) rootView.findViewById(R.id.growthExpandableList);
        // A single group title, so the adapter shows one group whose children are all the members.
        mExpandableListTitle = new ArrayList<>();
        mExpandableListTitle.add("עריכת תמונות");
        adapter = new SettingExpandableListAdapter(mFragment, mExpandableListTitle, mMemberList);
        // The default group indicator is hidden because the adapter draws its own arrow in
        // getGroupView.
        mExpandableList.setGroupIndicator(null);
        mExpandableList.addFooterView(mFooterLayout);
        mExpandableList.setAdapter(adapter);
        mClsChangeSelectedFamilyMember = SessionDataManager.getChangeSelectedFamilyMember();
        ImageButton sideMenuButton = (ImageButton) rootView.findViewById(R.id.side_menu_button);

        ObnetecTextView titleText = (ObnetecTextView) rootView.findViewById(R.id.titleText);
        titleText.setText(getResources().getString(R.string.drawer_settings));
        sideMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast requires the host activity to be ActivityChildWorldMain.
                ActivityChildWorldMain activityChildWorldMain = (ActivityChildWorldMain) getActivity();

                if (activityChildWorldMain.isDrawerOpen()) {
                    activityChildWorldMain.closeDrawer();
                } else {
                    activityChildWorldMain.openDrawer();
                }
            }
        });
        return rootView;
    }

    /**
     * switch push notification registration
     */
    private void registrationUpdate(boolean isRegister) {

        // The result of this request is not handled in this class.
        AppNetRequests.getInstance().serviceRegistrationUpdate(isRegister);


    }


    /**
     * Starts the permission chain: camera check, then openCameraCallBack, then the write check,
     * then writeExternalCallBack, then the read check, and finally readExternalCallBack opens the
     * image dialog.
     */
    public void checkPermissions() {
        ((ActivityBase) getActivity()).checkCameraPermission(mFragment);
    }

    /**
     * Opens FragmentChangePassword over R.id.container and turns fingerprint login off. Unchecking
     * a checked switch also fires its listener, which calls fingerprintUpdate(false) before the
     * credentials are removed here.
     */
    private void changePassword() {
        final FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_bottom,R.anim.slide_out_bottom);

        transaction.add(R.id.container,new FragmentChangePassword());

        transaction.addToBackStack(null).commit();
        mFingerprintChecked = false;
        mFingerprint.setChecked(false);
        ActivityBase.getInstance().removeFingerprintCredentials();
    }

    private void fingerprintUpdate(boolean isChecked) {
        // The app-wide flag changes on every SDK level, but the helper is used only from Android
        // M. Unchecking also deletes the saved credentials. An InvalidObjectException from the
        // helper is logged and the flag stays changed.
        App.loginWithFingerprint = isChecked;

        if (ActivityBase.isSdkAtLeastM()) {
            try {
                FingerprintHelper helper = new FingerprintHelper(ActivityBase.getInstance());
                helper.setUserFingerprintSelection(isChecked);
                if(!isChecked){
                    helper.removeSavedCredentials();
                }
            } catch (InvalidObjectException e) {
                 Log.e("Fingerprint", "device doesn't support fingerprint");
            }
        }

    }

    /**
     * Option index 0 opens the camera and index 1 opens the gallery. Any other index just
     * dismisses the dialog.
     */
    public void showChooseImageDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        CharSequence[] options = new CharSequence[]{getResources().getString(R.string.crop_image_open_camera),
                getResources().getString(R.string.crop_image_open_gallary)};
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (which == 0) {
                    openCamera();
                } else if (which == 1) {
                    openGallery();

                }
                dialogInterface.dismiss();

            }
        });
        builder.show();
    }

    /**
     * open device
     * camera
     */
    private void openCamera() {
        try {
            Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // The file is created and then deleted so that only its path remains for the camera to
            // write to.
            File file = ImagesFileManager.createTemporaryFile("picture", ".jpg");
            file.delete();
            Uri uri = Uri.fromFile(file);
            mImageUri = uri;

            takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(takePhotoIntent, ImagesFileManager.PIC_FROM_CAMERA);

        } catch (Exception e) {
            AppLogger.getInstance().d(TAG, e.getMessage());
        }
    }

    /**
     * open device
     * gallery
     */
    private void openGallery() {
        try {
            Intent pickPhotofromGalaIntent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

            // Asks the picker for PNG output at the temporary location from ImagesFileManager.
            pickPhotofromGalaIntent.putExtra(MediaStore.EXTRA_OUTPUT, ImagesFileManager.getTempUri());
            pickPhotofromGalaIntent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
            startActivityForResult(pickPhotofromGalaIntent, ImagesFileManager.PIC_FROM_GALLARY);

        } catch (Exception e) {
            AppLogger.getInstance().d(TAG, e.getMessage());
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        /*
         * if the user did not take any pic
		 */
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }

        /*
         * case of taking full size photo
		 */
        switch (requestCode) {
            case ImagesFileManager.PIC_FROM_CAMERA:

                ImagesFileManager.cropImageWizard(this, mImageUri, 400, 400, true, mSelectedChild.getIDNumber());

                break;

            /*
             * case of taking a Photo from Gallery
		     */
            case ImagesFileManager.PIC_FROM_GALLARY:
                // The gallery's picked image location comes from the result intent, unlike the
                // camera, whose output location was stored in mImageUri.
                ImagesFileManager.cropImageWizard(this, data.getData(), 400, 400, true, mSelectedChild.getIDNumber());

                break;

            /*
             * case of round image return
		     */
            case ImagesFileManager.GET_CROP_PIC:
                // A crop result without data is ignored, so nothing is saved.
                if (data == null)
                    return;

                try {
                    SetImageTask setImageTask = new SetImageTask();
                    setImageTask.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            /*
             * case of full size image return
		     */
            case ImagesFileManager.GET_IMAGE_TO_CROP:

                if (data == null)
                    return;
                // SetImageTask reads this location later, so it must be set before GET_CROP_PIC
                // arrives.
                mImageFullScreenUri = ((Uri) data.getParcelableExtra("imageUri"));

                ImagesFileManager.cropImageFromCamera(this, mImageFullScreenUri, 400, 400, true, mSelectedChild.getIDNumber());
                break;
        }
    }

    /**
     * save update child images
     */
    public class SetImageTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ActivityChildWorldMain.getInstance().showProgress(true);

        }

        @Override
        protected void onPostExecute(Void param) {
            super.onPostExecute(param);
            mSelectedChild.reloadChildImages();
            adapter.notifyDataSetChanged();
            ActivityChildWorldMain.getInstance().showProgress(false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The file name is built from the child's ID number, e.g. ID 123 gives "B123.png".
                String savedImageName = "B" + mSelectedChild.getIDNumber() + ".png";

                // The orientation is read first so the bitmap can be turned upright before saving.
                int mImageRoataion = ImagesFileManager.getCameraPhotoOrientation(getActivity(),
                        mImageFullScreenUri);
                Bitmap bitmap = ImagesFileManager.getRotateImageUriAsBitmap(getActivity(), mImageRoataion,
                        mImageFullScreenUri);

                ImagesFileManager.saveImage(bitmap, savedImageName);

                // The bitmap is recycled after saving, because it is no longer needed once
                // written.
                bitmap.recycle();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

    }

    /**
     * Runs once camera permission is granted and moves on to the write-storage check.
     */
    @Override
    public void openCameraCallBack() {
        ((ActivityBase) getActivity()).checkWriteExternalPermission(mFragment);
    }

    /**
     * Runs once write permission is granted and moves on to the read-storage check.
     */
    @Override
    public void writeExternalCallBack() {
        ((ActivityBase) getActivity()).checkReadExternalPermission(mFragment);
    }

    /**
     * Last link of the chain, running once all three permissions are granted.
     */
    @Override
    public void readExternalCallBack() {
        showChooseImageDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration has to come before the request below, so the reply is not missed.
        EventBus.getDefault().register(this);
        // Asks for the current push registration once registered for the answer, which arrives in
        // onEvent(OnGetRegistrationsForOwnerReturn) and sets the switch.
        AppNetRequests.getInstance().getRegistrationsForOwner();
    }


    @Override
    public void onPause() {
        // Unregisters before the base pause, so replies are not handled once the screen is paused.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    /**
     * get response registration status (push notification)
     */
    public void onEvent(OnGetRegistrationsForOwnerReturn event) {
        // The value is stored right away, but the switch itself is set on the UI thread. If the
        // state changes, the switch listener fires and sends it back through registrationUpdate.
        mIsSisterReplyChecked = event.ismIsRegister();
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSistersRepley.setChecked(mIsSisterReplyChecked);

            }
        });
    }

}
