/*
 * Supplies shared behaviour for the app's screens. It records the time of the last touch and, on
 * resume after more than five minutes, clears the security token and relaunches the splash screen
 * in a fresh task. EventBus error events show a dialog that either relaunches the whole process or
 * posts OnErrorDialogClosed. Permission checks store a listener and either call it at once or
 * after onRequestPermissionsResult matches request codes 1–4. Fingerprint callbacks split saved
 * credentials into App's static fields. A static reference to the most recently created instance
 * backs the static helpers and the progress dialog.
 */
package obnetec.childworld;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import de.greenrobot.event.EventBus;

import java.io.InvalidObjectException;
import java.util.Date;

import obnetec.childworld.eventbus.events.OnErrorDialogClosed;
import obnetec.childworld.eventbus.events.OnJuniperError;
import obnetec.childworld.eventbus.events.OnJuniperForcedOffSession;
import obnetec.childworld.eventbus.events.OnJuniperTimeoutSession;
import obnetec.childworld.eventbus.events.OnProxyError;
import obnetec.childworld.fingerprint.FingerprintDialog;
import obnetec.childworld.fingerprint.FingerprintHelper;
import obnetec.childworld.interfaces.OnCallPhonePremissionListener;
import obnetec.childworld.interfaces.OnCameraPremissionListener;
import obnetec.childworld.interfaces.OnReadExternalPremissionListener;
import obnetec.childworld.interfaces.OnWriteExternalPremissionListener;
import obnetec.childworld.net.AppNetRequests;
import obnetec.childworld.session.SessionDataManager;
import obnetec.childworld.tools.AppLogger;
import obnetec.childworld.tools.Utils;
import obnetec.childworld.ui.ActivitySplash;
import obnetec.childworld.ui.login.ActivityLogin;

public abstract class ActivityBase extends AppCompatActivity implements FingerprintDialog.FingerprintDialogCallbacks {

    public static final int MY_PERMISSIONS_Label_Binder = 13;
    private static final String TAG = "ActivityBase";
    /**
     * Set in onCreate to the latest created screen. getInstance, getCurrentActivityContext,
     * isForTablet and displayProgressDialog all go through it rather than through this.
     */
    public static ActivityBase _this = null;
    /**
     * Cached diagonal size; 0 means it has not yet been computed, so it is worked out once per
     * process.
     */
    private static double screenInches;
    private ProgressDialog mProgressView;
    private OnCameraPremissionListener mOnCameraPremissionListener;
    private OnWriteExternalPremissionListener mOnWriteExternalPremissionListener;
    private OnReadExternalPremissionListener mOnReadExternalPremissionListener;
    private OnCallPhonePremissionListener mOnCallPhonePremissionListener;
    public String password;
    public String userCitizenCode;
    public String userId;
    /**
     * Epoch milliseconds of the last touch. It is written in onCreate and dispatchTouchEvent and
     * compared in onResume.
     */
    private Long mLastActivity;
    public static boolean isFingerprintEnabled = true;
    private ProgressDialog _progress = null;
    private boolean isProgressDialogRunning = false;



    @Override
    protected void onPause() {
        // Unregisters while paused so the onEventMainThread handlers below do not show dialogs
        // over a screen that is not in front.
        EventBus.getDefault().unregister(this);
        AppLogger.getInstance().d(TAG, "onPause");
        Utils.hideKeyboard(this.getCurrentFocus());
        super.onPause();
    }


    @Override
    protected void onStop() {
        super.onStop();
        AppLogger.getInstance().d(TAG, "onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLogger.getInstance().d(TAG, "onDestroy");
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Refreshed before the event is passed on, so the inactivity timeout counts from the last
        // touch, not from the last resume.
        mLastActivity = new Date().getTime();
        AppLogger.getInstance().d(TAG, "update last activity moment to : " + mLastActivity);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be set before the first onResume, which unboxes this Long; a null value there would
        // throw.
        mLastActivity = new Date().getTime();

        // Each new screen replaces the static reference, and its public credential fields start
        // empty.
        _this = this;
        password = "";
        userId = "";
        userCitizenCode = "";

        // Installs a VM policy with no checks enabled, replacing whatever VM policy was in effect
        // for the process.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
    }


    @Override
    protected void onResume() {
        super.onResume();

        // restart from the splash screen after five minutes without touch input
        Long now = new Date().getTime();
        // For example, a last touch at t and a resume at t + 301000 ms exceeds 300000 and triggers
        // the restart, while t + 299000 does not.
        if (now - mLastActivity > 300000) {

            AppLogger.getInstance().d(TAG, "restating session after timeout");

            // Drops the request token so the relaunched flow cannot reuse the timed-out session.
            AppNetRequests.setSecurityToken("");

            Intent intent = new Intent(this, ActivitySplash.class);
            // Together these flags start the splash screen in a cleared task, so Back cannot
            // return to the timed-out screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    public void doBack() {
        // override by child class
    }

    public void exit() {
        // override by child class

    }

    /**
     * The dialog is created lazily once per screen instance and then reused. A first call with
     * false creates it only to dismiss it.
     */
    public void showProgress(boolean show_progress) {
        if (mProgressView == null) {
            mProgressView = Utils.createProgressDialog(this);
            if (show_progress) {
                mProgressView.show();
            } else {
                mProgressView.dismiss();
            }
        } else {
            if (show_progress) {
                mProgressView.show();
            } else {
                mProgressView.dismiss();
            }
        }
    }

    /**
     * EventBus delivers these on the main thread, choosing the handler by parameter type. The
     * three session events always end in a process restart.
     */
    public void onEventMainThread(OnJuniperForcedOffSession event) {
        AppLogger.getInstance().d(TAG, "Juniper Forced off (event)");
        showMessageAndRestart(getResources().getString(R.string.error_juniper_forced_off), true);
    }

    public void onEventMainThread(OnJuniperTimeoutSession event) {
        AppLogger.getInstance().d(TAG, "Juniper timeout (event)");
        showMessageAndRestart(getResources().getString(R.string.error_juniper_timeout), true);
    }

    public void onEventMainThread(OnJuniperError event) {
        AppLogger.getInstance().d(TAG, "Juniper error (event)");
        showMessageAndRestart(getResources().getString(R.string.error_juniper_general), true);
    }

    public void onEventMainThread(OnProxyError event) {

        String errorMessage = event.getError();
        AppLogger.getInstance().d(TAG, "Proxy error (event): " + errorMessage);

        boolean restartApp = false;

        // Matched case-insensitively. "parseerror" shows a general message without a restart,
        // "internalsessiontimeout" shows a timeout message and restarts, and any other text is
        // shown as given without a restart.
        switch (errorMessage.toLowerCase()) {
            case "parseerror": {
                errorMessage = getResources().getString(R.string.error_proxy_general);
                break;
            }
            case "internalsessiontimeout": {
                errorMessage = getResources().getString(R.string.error_proxy_timeout);
                restartApp = true;
                break;
            }
        }

        showMessageAndRestart(errorMessage, restartApp);
    }

    private void showMessageAndRestart(final String message, final boolean restart) {

        // The dialog has only a positive button, so its click is the single point that decides
        // between a restart and a recovery.
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(getResources().getString(R.string.approval), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        if (restart) {
                            SessionDataManager.clearSession();
                            restart();
                        } else {
                            showProgress(false);
                            // Hides this screen's progress dialog and tells other subscribers the
                            // error has been acknowledged, so they can continue.
                            EventBus.getDefault().post(new OnErrorDialogClosed());
                        }
                    }
                })
                .show();
    }

    /**
     * Schedules the splash screen 100 ms ahead through AlarmManager and then ends the process with
     * System.exit(0), so the relaunch depends entirely on the alarm. FLAG_CANCEL_CURRENT replaces
     * any earlier pending intent with the same request code.
     */
    private void restart() {
        Intent mStartActivity = new Intent(this, ActivitySplash.class);
        int mPendingIntentId = 123456;
        PendingIntent pendingIntent = PendingIntent.getActivity(this, mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager mgr = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent);
        System.exit(0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        // The request codes match those passed by the check methods: 1 camera, 2 write storage, 3
        // read storage, 4 phone call. Each request asks for one permission, so only the first
        // result is read. An empty result or a denial calls no listener at all.
        switch (requestCode) {

            case 1: {

                if (grantResults.length > 0) {

                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        mOnCameraPremissionListener.openCameraCallBack();
                    }
                }
                break;
            }

            case 2: {

                if (grantResults.length > 0) {

                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        mOnWriteExternalPremissionListener.writeExternalCallBack();
                    }
                }
                break;
            }

            case 3: {

                if (grantResults.length > 0) {

                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        mOnReadExternalPremissionListener.readExternalCallBack();
                    }
                }
                break;
            }

            case 4: {

                if (grantResults.length > 0) {

                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        mOnCallPhonePremissionListener.callPhoneCallBack();
                    }
                }
                break;
            }
        }
    }

    public void checkCameraPermission(OnCameraPremissionListener onCameraPremissionListener) {

        // Stored first so that onRequestPermissionsResult can reach it later. A second check made
        // before the answer arrives replaces the stored listener.
        mOnCameraPremissionListener = onCameraPremissionListener;

            int checkSelfPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);

            // When not denied, the callback runs synchronously, before this method returns.
            if (checkSelfPermission == PackageManager.PERMISSION_DENIED) {
                AppLogger.getInstance().d(TAG, "check for camera permission returned : not allowed");

                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
            } else {
                AppLogger.getInstance().d(TAG, "check for camera permission returned : allowed");

                mOnCameraPremissionListener.openCameraCallBack();
            }
    }

    /**
     * Same flow as the camera check, using request code 2 and the write-storage permission.
     */
    public void checkWriteExternalPermission(OnWriteExternalPremissionListener onWriteExternalPremissionListener) {

        mOnWriteExternalPremissionListener = onWriteExternalPremissionListener;

            int checkSelfPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (checkSelfPermission == PackageManager.PERMISSION_DENIED) {
                AppLogger.getInstance().d(TAG, "check for writing permission returned : not allowed");

                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            } else {
                AppLogger.getInstance().d(TAG, "check for writing permission returned : allowed");

                mOnWriteExternalPremissionListener.writeExternalCallBack();
            }
    }

    /**
     * Same flow as the camera check, using request code 3 and the read-storage permission.
     */
    public void checkReadExternalPermission(OnReadExternalPremissionListener onReadExternalPremissionListener) {

        mOnReadExternalPremissionListener = onReadExternalPremissionListener;

            int checkSelfPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

            if (checkSelfPermission == PackageManager.PERMISSION_DENIED) {
                AppLogger.getInstance().d(TAG, "check for reading permission returned : not allowed");

                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
            } else {
                AppLogger.getInstance().d(TAG, "check for reading permission returned : allowed");

                mOnReadExternalPremissionListener.readExternalCallBack();
            }
    }

    /**
     * Same flow as the camera check, using request code 4 and the phone-call permission.
     */
    public void checkPhoneCallPermission(OnCallPhonePremissionListener onCallPhonePremissionListener) {

        mOnCallPhonePremissionListener = onCallPhonePremissionListener;

            int checkSelfPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);

            if (checkSelfPermission == PackageManager.PERMISSION_DENIED) {
                AppLogger.getInstance().d(TAG, "check for call phone permission returned : not allowed");

                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 4);
            } else {
                AppLogger.getInstance().d(TAG, "check for call phone permission returned : allowed");

                mOnCallPhonePremissionListener.callPhoneCallBack();
            }
    }

    @Override
    public void onFingerprintSuccess(String result) throws InvalidObjectException {
        // Set before the value is validated, so it stays true even when the saved value is
        // rejected below.
        App.loginWithFingerprint = true;

        // saved credentials are stored as "citizenCode#userId#password"
        String[] fingerprintSavedCredentials = result.split("#");
        // Exactly three parts are required. split drops trailing empty strings, so "a#b#" gives
        // two parts, and a password containing '#' gives more than three; either case takes the
        // removal branch.
        if (fingerprintSavedCredentials.length == 3) {
            App.userCitizenCode = fingerprintSavedCredentials[0];
            App.userId = fingerprintSavedCredentials[1];
            App.userPassword = fingerprintSavedCredentials[2];
            App.duringLogin = true;

            ((ActivityLogin) ActivityLogin.getInstance()).doLoginFingerPrint();
        } else {
            FingerprintHelper fingerprintHelper = new FingerprintHelper(this);
            // A saved value that does not split into three parts is discarded.
            fingerprintHelper.removeSavedCredentials();
        }
    }

    @Override
    public void onFingerprintSavedSuccess() {
        App.loginWithFingerprint = true;
    }

    @Override
    public void onFingerprintCancel() {
        // FingerprintHelper's constructor can throw InvalidObjectException, which is logged here
        // as missing device support instead of being propagated.
        try {
            FingerprintHelper fingerprintHelper = new FingerprintHelper(this);
            fingerprintHelper.removeSavedCredentials();
        } catch (InvalidObjectException e) {
            Log.e("Fingerprint", "device doesn't support fingerprint");
        }
    }

    /**
     * Overwrites the preference with an empty string instead of deleting the key. apply writes
     * asynchronously.
     */
    public void removeFingerprintCredentials(){
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this).edit();
        edit.putString(getString(R.string.fingerprint_credentials), "");
        edit.apply();
    }

    /**
     * Counts as a tablet only when both the pixel width exceeds 600 and the diagonal exceeds 6.8
     * inches. For example, 1200×1920 at 320 dpi with a 48 px status bar gives 3.75 and 6.15
     * inches, a diagonal of 7.2, so true. Any exception, such as no current instance, returns
     * false.
     */
    public static boolean isForTablet() {
        boolean xlarge = false;
        try {
            getInstance().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
            DisplayMetrics metrics = new DisplayMetrics();
            getInstance().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            if (screenInches == 0) {
                // diagonal size in inches, rounded to one decimal
                screenInches = Math.sqrt(
                        Math.pow(metrics.widthPixels / metrics.xdpi, 2) + Math.pow((metrics.heightPixels + Utils.getStatusBarHeight(getInstance())) / metrics.ydpi, 2)
                );
                screenInches = Math.round(screenInches * 10d) / 10d;
            }
            // Compares raw pixels, not density-independent units.
            xlarge = metrics.widthPixels > 600;
            boolean bigInch = screenInches > 6.8;
            return bigInch && xlarge;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isSdkAtLeastM() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static Context getCurrentActivityContext() {
        return _this;
    }


    /**
     * Works on the latest created screen, not on this. While the running flag is set, further
     * calls show nothing. Exceptions are printed and swallowed.
     */
    public void displayProgressDialog(String progressMessage) {

        if (_this == null) {
            return;
        }

        try {
            if (!isProgressDialogRunning) {
                isProgressDialogRunning = true;

                // On tablets a dialog styled with NewDialog is built. Otherwise
                // ProgressDialog.show creates an indeterminate dialog with no title.
                if (ActivityBase.isForTablet()) {
                    _progress = new ProgressDialog(_this, R.style.NewDialog);
                    _progress.setMessage(progressMessage);
                    _progress.show();
                } else {
                    _progress = ProgressDialog.show(ActivityBase._this, null, progressMessage, true);
                }

                // The "initializing" message, compared case-insensitively, places the dialog at
                // the bottom; every other message is centred vertically.
                if(progressMessage.equalsIgnoreCase(_this.getText(R.string.initializing).toString())){
                    _progress.getWindow().setGravity(Gravity.BOTTOM );
                }
                else{
                    _progress.getWindow().setGravity(Gravity.CENTER_VERTICAL);
                }

                // With cancelling disabled, Back and outside taps do nothing. The listener runs
                // exit only if cancel() is called in code.
                _progress.setCancelable(false);
                _progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface arg0) {
                        ActivityBase._this.exit();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static ActivityBase getInstance(){
        return _this;
    }

}
