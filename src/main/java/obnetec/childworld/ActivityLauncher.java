/*
 * Handles the results of runtime permission requests for fingerprint login. The verify request
 * opens the fingerprint verification dialog; the save request clears stored credentials and opens
 * the save dialog with the user's citizen code, id and password joined by '#'. Devices below
 * Android M get an error popup instead, and when the helper rejects the device, handling ends
 * after a log line.
 */
package obnetec.childworld;

import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.InvalidObjectException;

import obnetec.childworld.fingerprint.FingerprintHelper;
import obnetec.childworld.tools.Utils;
import obnetec.childworld.util.PermissionUtil;

public class ActivityLauncher extends ActivityBase {
    public static final int REQUEST_CODE_FINGERPRINT_VERIFY = 1;
    public static final int REQUEST_CODE_FINGERPRINT_SAVE = 2;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            //Fingerprint Not supported
            showErrorPopup();
            return;
        }
        FingerprintHelper fingerprintHelper;
        try {
            // The helper throws InvalidObjectException on devices without fingerprint support; the
            // handler then returns with no dialog.
            fingerprintHelper = new FingerprintHelper(ActivityBase.getInstance());
        } catch (InvalidObjectException exception) {
            Log.e("Fingerprint", "device doesn't support fingerprint");
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_FINGERPRINT_VERIFY:
                if (PermissionUtil.verifyPermissions(grantResults)) {
                    fingerprintHelper.startVerifyDialog();
                }
                break;
            case REQUEST_CODE_FINGERPRINT_SAVE:
                // The save flow replaces the saved credentials, so it clears them first, before
                // the permission check; the verify flow needs them.
                fingerprintHelper.removeSavedCredentials();
                if (PermissionUtil.verifyPermissions(grantResults)) {
                    // Example: citizen code 123, id 45 and password pw give "123#45#pw".
                    fingerprintHelper.startSaveDialog(String.format("%s#%s#%s", App.userCitizenCode, App.userId, App.userPassword));
                }
                // The progress dialog is shown for the save request whether or not the permission
                // was granted.
                displayProgressDialog(ActivityBase.getCurrentActivityContext().getString(R.string.loading));
                break;

            case 13:
                for (int i = 0; i < grantResults.length; i++)
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED)//permission not granted
                        break;
                break;

        }

    }


    /**
     * Uses change_password_btn_text as the button label and passes no click listener.
     */
    private void showErrorPopup() {
        String title = getResources().getString(R.string.error_fingerprint);
        String content = getResources().getString(R.string.error_try_later);
        String okText = getResources().getString(R.string.change_password_btn_text);
        Utils.showDialog(ActivityBase.getCurrentActivityContext(), title, content, okText, null);
    }
}
