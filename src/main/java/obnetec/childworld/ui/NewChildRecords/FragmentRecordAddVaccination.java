/*
 * A fragment form for adding a vaccination record. The user picks a vaccine type from a spinner
 * with a blank first entry. The date defaults to today and can be changed in a slide-up date
 * popup. An optional note comes from a slide-up note popup. An optional image comes from a
 * camera-then-write-then-read permission chain, a camera/gallery choice and a crop step. Both
 * popups share mContainer, and closeWithAnimation empties it. Submitting registers this fragment
 * on EventBus and sends the record through AppNetRequests. onEvent then unregisters and either
 * refreshes the records and closes the form through mCloseFragmentListener, or shows the returned
 * error.
 */
package obnetec.childworld.ui.NewChildRecords;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Calendar;

import obnetec.childworld.ActivityBase;
import obnetec.childworld.AppChildWorld;
import obnetec.childworld.R;
import obnetec.childworld.eventbus.events.OnGeneralResultUpdate;
import obnetec.childworld.interfaces.CloseFragmentListener;
import obnetec.childworld.interfaces.OnCameraPremissionListener;
import obnetec.childworld.interfaces.OnReadExternalPremissionListener;
import obnetec.childworld.interfaces.OnWriteExternalPremissionListener;
import obnetec.childworld.net.AppNetRequests;
import obnetec.childworld.tools.AppLogger;
import obnetec.childworld.tools.ImagesFileManager;
import obnetec.childworld.tools.Utils;
import obnetec.childworld.ui.FragmentBase;
import obnetec.childworld.ui.animation.SlideAnimation;
import obnetec.childworld.ui.skill.ControlDateSelector;
import obnetec.childworld.ui.skill.ControlSkillNote;
import obnetec.childworld.ui.skill.OnFooterPopupCloseListener;

/**
 * Besides its clicks, the fragment receives the popup close callbacks and the three permission
 * callbacks, so ActivityBase and the popup controls report back to this instance.
 */
public class FragmentRecordAddVaccination extends FragmentBase implements View.OnClickListener, OnFooterPopupCloseListener,
        OnCameraPremissionListener, OnWriteExternalPremissionListener, OnReadExternalPremissionListener {

    public static final String TAG = "FragmentRecordAddVaccination";
    private View rootView;
    /**
     * Holds this fragment so the ActivityBase permission checks can be handed it as the listener
     * from inside other code paths.
     */
    private FragmentRecordAddVaccination mContext;
    private TextView mNoteTextView;
    private ImageButton mNoteButton;
    private ImageButton mChildImage;
    private ImageButton mAddImagebutton;
    private Button mChooseDate;
    private Button mBtnAddVaccination;
    private View mContainer;
    private ControlSkillNote addNoteControl;
    private ControlDateSelector dateSelectorControl;
    /**
     * Starts empty, so a record with no note is sent with "" as its note. It also seeds the note
     * popup each time that popup opens.
     */
    private String mNote = "";
    private TextView mTxtViewAddVacciantionDate;
    private Spinner mSpinnerVaccination;
    private TextView mTextViewSpinnerHint;
    private AppChildWorld mApp;
    /**
     * Stays null until the user picks a real spinner entry. The add button is disabled until that
     * happens, so doAddVaccination only runs after an ID has been set.
     */
    private String mChoosenVaccinationID=null;
    private View mNoteLayout;
    CloseFragmentListener mCloseFragmentListener;
    private Bitmap mChildImageBitmap;
    /**
     * Set by openCamera before the capture starts and read back in onActivityResult to crop the
     * captured photo, so it must keep its value across the camera round trip.
     */
    public Uri mImageUri;
    /**
     * Empty until a crop result arrives. It then holds the cropped image's path, which is sent as
     * the image argument of the record.
     */
    private String mImageName = "";


    /**
     * onEvent calls closeFragmentCallback on this listener after a successful add, so the owner
     * sets it before the form is submitted.
     */
    public void setCloseFragmentListener(CloseFragmentListener closeFragmentListener) {
        mCloseFragmentListener = closeFragmentListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_record_add_vaccination, container, false);
        mApp = (AppChildWorld) getActivity().getApplicationContext();
        mContext = this;
        mChooseDate = (Button) rootView.findViewById(R.id.vaccinationChooseDate);
        mBtnAddVaccination = (Button) rootView.findViewById(R.id.mBtnAddVaccination);
        mNoteButton = (ImageButton) rootView.findViewById(R.id.addNoteButton);
        mChildImage = (ImageButton) rootView.findViewById(R.id.growthRecordChildImage);
        mAddImagebutton = (ImageButton) rootView.findViewById(R.id.growthRecordAddImage);
        mNoteTextView = (TextView) rootView.findViewById(R.id.vaccinationNoteTextView);
        mTxtViewAddVacciantionDate=(TextView)rootView.findViewById(R.id.mTxtViewAddVacciantionDate);
        mSpinnerVaccination=(Spinner)rootView.findViewById(R.id.mSpinnerVaccination);
        mTextViewSpinnerHint=(TextView)rootView.findViewById(R.id.textViewFragmentRecordAddVaccinationSpinnerHint);
        mNoteLayout = rootView.findViewById(R.id.vaccinationNoteLayout);
        mContainer = rootView.findViewById(R.id.recordContainer);

        mChooseDate.setOnClickListener(this);
        mNoteButton.setOnClickListener(this);
        mBtnAddVaccination.setOnClickListener(this);
        mAddImagebutton.setOnClickListener(this);
        mChildImage.setOnClickListener(this);
        // The date text view is both display and data: doAddVaccination sends its text as the
        // record date. It starts at today's date in the app format.
        mTxtViewAddVacciantionDate.setText(Utils.getDateInAppFormat(Calendar.getInstance()));
        mTxtViewAddVacciantionDate.setTypeface(Typeface.DEFAULT);
        mTxtViewAddVacciantionDate.setTextColor(getResources().getColor(R.color.obnetec_dark_blue));

        // The adapter puts an empty entry in front of these names. Spinner position p therefore
        // maps to vaccination type p - 1.
        String vaccinationNamesList [] =mApp.getArrLstVaccinationTypes().toArrayString();
        CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(getActivity(),
                android.R.layout.simple_spinner_dropdown_item,
                vaccinationNamesList);

        // Tag 0 marks a spinner that has not yet reported a selection. The first onItemSelected,
        // fired for the initial position, is swallowed and does not enable the button.
        mSpinnerVaccination.setTag(0);
        mSpinnerVaccination.setAdapter(adapter);
        // Disabled until a real vaccine is chosen, so the request never goes out with the null ID.
        mBtnAddVaccination.setEnabled(false);
        mSpinnerVaccination.setOnItemSelectedListener(mspinnerItemClick);

        return rootView;
    }

    private AdapterView.OnItemSelectedListener mspinnerItemClick = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long selectedId) {
            // Only a tag of 0 is tested. Values 1 and 2 both let later selections through.
            if(mSpinnerVaccination.getTag().equals(0)) {
                mSpinnerVaccination.setTag(1);
                return;
            }
            mSpinnerVaccination.setTag(2);
            // Skips the blank entry. For example, selecting spinner position 3 reads vaccination
            // type 2 and stores its vaccine ID.
            mChoosenVaccinationID=mApp.getArrLstVaccinationTypes().get(position-1).getVaccineID();
            mBtnAddVaccination.setEnabled(true);
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addNoteButton:
                doAddNoteButtonclick();
                break;
            case R.id.vaccinationChooseDate:
                doUpdateDateButtonclick();
                break;
            case R.id.mBtnAddVaccination:
                doAddVaccination();
                break;
            case R.id.growthRecordAddImage:
                checkPermissions();
                break;
            case R.id.growthRecordChildImage:
                showBigChildImage();
                break;
        }
    }

    private void doAddVaccination() {
        // Registering before the request makes the reply (an OnGeneralResultUpdate) reach onEvent,
        // and onEvent unregisters again. Each submission therefore pairs one register with one
        // unregister.
        EventBus.getDefault().register(this);
        showProgress(true);
        AppNetRequests.getInstance().AddVaccinationRecord(mChoosenVaccinationID, mTxtViewAddVacciantionDate.getText().toString(), mNote, mImageName);
    }

    /**
     * greenrobot EventBus delivers onEvent on the thread that posted the event, so the dialog and
     * close work are moved to the UI thread with runOnUiThread.
     */
    public void onEvent(OnGeneralResultUpdate result) {
        showProgress(false);
        EventBus.getDefault().unregister(this);
        // The inner getResult() is the success flag. On success the records are reloaded and the
        // form closes; otherwise the message from the same result object is shown in a dialog.
        if (result.getResult().getResult())
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Reloading all records before closing lets the screen behind the form show
                    // the new vaccination.
                    AppNetRequests.getInstance().getAllRecordsResult();
                    mCloseFragmentListener.closeFragmentCallback();
                }
            });
        else
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utils.showDialog(getActivity(), result.getResult().GetError_Message(), null);
                }
            });
    }

    private void showBigChildImage() {
        // Shows the cropped image full size in a fragment over R.id.container. Adding it to the
        // back stack means Back removes it. The bitmap is whatever the last crop produced.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);

        FragmentRecordChildImage childImageFragment = new FragmentRecordChildImage();
        childImageFragment.setImage(mChildImageBitmap);
        ft.add(R.id.container, childImageFragment);
        ft.addToBackStack(null).commit();
    }

    private void doUpdateDateButtonclick() {
        // Opens the date popup: the shared container is made visible, a date control is added to
        // it and the container slides in from the bottom. The chosen date returns through
        // closePopupWithAnimation(Calendar).
        mContainer.setVisibility(View.VISIBLE);
        dateSelectorControl = new ControlDateSelector(getActivity());
        dateSelectorControl.setPaddingLayoutVisibility(View.GONE);
        dateSelectorControl.setClosePopupListener(this);

        ((ViewGroup) mContainer).addView(dateSelectorControl);

        SlideAnimation.slideInBottom(getActivity(), mContainer, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    private void doAddNoteButtonclick() {
        mContainer.setVisibility(View.VISIBLE);

        addNoteControl = new ControlSkillNote(getActivity());
        // Seeding the control with the current note lets a second edit start from the saved text
        // instead of a blank field.
        addNoteControl.setNote(mNote);
        addNoteControl.setClosePopupListener(this);

        ((ViewGroup) mContainer).addView(addNoteControl);

        SlideAnimation.slideInBottom(getActivity(), mContainer, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // At animation start the note control is given the container's width and height
                // from its layout params, so it fills the area that slides in.
                addNoteControl.setLayoutParams(new RelativeLayout.LayoutParams(mContainer.getLayoutParams().width, mContainer.getLayoutParams().height));
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Plain close with no value, used when a popup is dismissed. The current date and note stay as
     * they were.
     */
    @Override
    public void closePopupWithAnimation() {
        closeWithAnimation();
    }

    @Override
    public void closePopupWithAnimation(Calendar date) {
        // Replaces the text that doAddVaccination reads, so the displayed date and the submitted
        // date are always the same string.
        mTxtViewAddVacciantionDate.setText(Utils.getDateInAppFormat(date));
        mTxtViewAddVacciantionDate.setTypeface(Typeface.DEFAULT);
        mTxtViewAddVacciantionDate.setTextColor(getResources().getColor(R.color.obnetec_dark_blue));
        closeWithAnimation();
    }

    @Override
    public void closePopupWithAnimation(String note) {
        // The note is kept for the request and for reseeding the popup. Its layout is revealed
        // only once a note has been returned.
        mNote = note;
        mNoteLayout.setVisibility(View.VISIBLE);
        mNoteTextView.setText(mNote);

        closeWithAnimation();
    }

    private void closeWithAnimation() {
        // The keyboard opened by the note popup is hidden 300 ms later, while the slide-out runs.
        // The note button's window token identifies this window.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mNoteButton.getWindowToken(), 0);
            }
        }, 300);

        SlideAnimation.slidOutBottom(getActivity(), mContainer, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            // The popup controls are removed only after the slide-out finishes. The next popup
            // then opens into an empty container instead of stacking on the old control, and the
            // root is laid out again.
            @Override
            public void onAnimationEnd(Animation animation) {
                ((ViewGroup) mContainer).removeAllViews();
                rootView.requestLayout();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Starts the permission chain. openCameraCallBack asks for write access, writeExternalCallBack
     * asks for read access, and readExternalCallBack opens the image chooser. Each step depends on
     * ActivityBase calling back into this fragment.
     */
    private void checkPermissions() {
        ((ActivityBase) (getActivity())).checkCameraPermission(mContext);
    }

    public void showChooseImageDialog() {
        CharSequence options[] = new CharSequence[]{getResources().getString(R.string.crop_image_open_camera),
                getResources().getString(R.string.crop_image_open_gallary)};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which follows the order of options: 0 opens the camera, 1 opens the gallery.
                if (which == 0)
                    openCamera();
                else if (which == 1)
                    openGallery();
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void openCamera() {
        try {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The temporary file is created and then deleted, so only its path is kept. The camera
            // is told through EXTRA_OUTPUT to write the photo to that URI.
            File imageFile = ImagesFileManager.createTemporaryFile("picture", ".jpg");
            imageFile.delete();
            mImageUri = Uri.fromFile(imageFile);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
            // Request codes PIC_FROM_CAMERA, PIC_FROM_GALLARY and GET_CROP_PIC (cropped image)
            // must stay in step with onActivityResult.
            startActivityForResult(cameraIntent, ImagesFileManager.PIC_FROM_CAMERA);
        } catch (Exception e) {
            // A failure is only logged. No activity starts, and the form keeps its current image.
            AppLogger.getInstance().d(TAG, e.getMessage());
        }
    }

    private void openGallery() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, ImagesFileManager.getTempUri());
            intent.putExtra("outputFormat",
                    Bitmap.CompressFormat.PNG.toString());
            startActivityForResult(intent, ImagesFileManager.PIC_FROM_GALLARY);
        } catch (Exception e) {
            AppLogger.getInstance().d(TAG, e.getMessage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled camera, gallery or crop screen returns here before any crop, leaving
        // mImageName and the thumbnail unchanged.
        if (resultCode == Activity.RESULT_CANCELED)
            return;

        // The same dimension is passed as both crop width and height, so both sources are cropped
        // to a square.
        int cropBounds = (int) getResources().getDimension(R.dimen.record_child_growth_height_crop);
        switch (requestCode) {
            // camera capture
            case ImagesFileManager.PIC_FROM_CAMERA:
                // Both crop calls lead back to onActivityResult under GET_CROP_PIC, where the
                // result is read.
                ImagesFileManager.cropImageFromCamera(this, mImageUri, cropBounds, cropBounds, false, "");
                break;
            // gallery pick
            case ImagesFileManager.PIC_FROM_GALLARY:
                ImagesFileManager.cropImageFromGallary(this, data, cropBounds, cropBounds, false);
                break;
            // cropped image
            case ImagesFileManager.GET_CROP_PIC:
                // A crop result with no intent is ignored, and the previous image stays.
                if (data == null)
                    break;

                try {
                    // The crop screen returns a file path under "ImagePath". That path becomes the
                    // image value sent with the record and is decoded into the bitmap used for the
                    // thumbnail and the full-size view.
                    String imagePath = data.getStringExtra("ImagePath");
                    mImageName = imagePath;
                    mChildImageBitmap = ImagesFileManager.getImage(imagePath);
                    mChildImage.setBackground(null);
                    mChildImage.setImageBitmap(mChildImageBitmap);
                    mChildImage.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Camera permission granted; next comes write access, with this fragment as the listener
     * again.
     */
    @Override
    public void openCameraCallBack() {
        ((ActivityBase) (getActivity())).checkWriteExternalPermission(mContext);
    }

    /**
     * Write permission granted; the last check is read access.
     */
    @Override
    public void writeExternalCallBack() {
        ((ActivityBase) (getActivity())).checkReadExternalPermission(mContext);
    }

    /**
     * All three permissions granted, so the camera/gallery choice is shown.
     */
    @Override
    public void readExternalCallBack() {
        showChooseImageDialog();
    }

    /**
     * An inner class so it can reach mTextViewSpinnerHint and the fragment's resources. The base
     * ArrayAdapter holds the original names, while this class renders from its own copy with a
     * blank entry in front. getCount reports that copy's length, so three names give a count of 4.
     */
    public class CustomSpinnerAdapter extends ArrayAdapter<String> {
        Context context;
        String vaccinationNamesList []=null;
        public CustomSpinnerAdapter(Context context, int textViewResourceId,
                                    String[] objects) {
            super(context, textViewResourceId, objects);
            this.context=context;
            vaccinationNamesList=getNewArrayWithEmptyStringInFirstIndex(objects);

        }

        @Override
        public int getCount() {
            return vaccinationNamesList.length;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            notifyDataSetChanged();
            return getCustomView(position, convertView, parent);
        }

        /**
         * A new row is inflated for every call. Position 0 returns an empty View, so the blank
         * entry draws nothing and the hint text behind it stays visible. Rendering any position
         * above 0 hides the hint.
         */
        public View getCustomView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            View row = inflater.inflate(R.layout.spinner_item_vaccination, parent, false);
            TextView label=(TextView)row.findViewById(R.id.mTxtViewSpinnerVacciantionItem);

            label.setText(vaccinationNamesList[position]);
            label.setTypeface(Typeface.DEFAULT);
            label.setTextColor(getResources().getColor(R.color.obnetec_dark_blue));
            if(position>0)
                mTextViewSpinnerHint.setVisibility(View.INVISIBLE);
            else
                row=new View(parent.getContext());
            return row;
        }

        /**
         * Shifts each name one place right behind an empty first entry. For example, {"A","B"}
         * becomes {"","A","B"}.
         */
        private String[] getNewArrayWithEmptyStringInFirstIndex(String[] vaccinationNamesList) {
            String [] newArray = new String[vaccinationNamesList.length + 1];
            newArray[0] = "";
            int i = 0;
            for (String s : vaccinationNamesList) {
                newArray[i + 1] = s;
                i++;
            }
            return newArray;
        }
    }
}
