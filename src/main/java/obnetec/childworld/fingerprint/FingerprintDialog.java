/*
 * Shows the fingerprint prompt for one of two purposes and, after the sensor authenticates, does
 * one of two things: it encrypts the supplied credentials into shared preferences, or it decrypts
 * the stored ones. A caller creates it with newInstance and calls init with a purpose and a
 * CryptoObject whose cipher is already set up for that purpose. When saving, the caller also calls
 * setCredentials, all before showing the dialog. FingerprintUiHelper listens between onResume and
 * onPause and reports back through onAuthenticated or onError. The dialog then reports the outcome
 * to the host ActivityBase and dismisses itself, and FingerprintHelper later reads the stored
 * value and last-user entry it writes.
 */
package obnetec.childworld.fingerprint;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InvalidObjectException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

import obnetec.childworld.ActivityBase;
import obnetec.childworld.R;

public class FingerprintDialog extends DialogFragment implements
        FingerprintUiHelper.Callback {

    private Button mCancelButton;
    private View mFingerprintContent;
    private FingerprintManager.CryptoObject mCryptoObject;
    private FingerprintUiHelper mFingerprintUiHelper;
    private InputMethodManager mInputMethodManager;
    private SharedPreferences mSharedPreferences;
    /**
     * Plain text that is encrypted on save; getUserId expects at least two '#'-separated fields
     * and takes the second one as the user id.
     */
    private String credentials;
    /**
     * Stays FINGERPRINT_VERIFY unless init sets another purpose; it picks the title, the cancel
     * behavior and the branch taken in onAuthenticated.
     */
    private Purpose purpose = Purpose.FINGERPRINT_VERIFY;
    private ActivityBase mActivity;

    public static FingerprintDialog newInstance() {
        return new FingerprintDialog();
    }

    public enum Purpose {
        FINGERPRINT_SAVE,
        FINGERPRINT_VERIFY
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The purpose, crypto object and credentials are kept only in fields, not in fragment
        // arguments, so the instance is retained to keep them across configuration changes.
        setRetainInstance(true);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Material_Light_Dialog);
        // Back presses and outside taps do not close the dialog; it closes only through the cancel
        // button or the authentication callbacks.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        if (this.purpose == Purpose.FINGERPRINT_SAVE) {
            getDialog().setTitle(getString(R.string.register));
        } else {
            getDialog().setTitle(getString(R.string.sign_in));
        }

        View v = inflater.inflate(R.layout.fingerprint_dialog_container, container, false);

        mCancelButton = (Button) v.findViewById(R.id.cancel_button);
        mCancelButton.setText(R.string.cancel);
        mCancelButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cancelling a save stores the fingerprint choice as false, so
                        // FingerprintHelper sees a choice that was made but not approved and stops
                        // offering the save prompt.
                        if (purpose == Purpose.FINGERPRINT_SAVE) {
                            SharedPreferences.Editor editor = mSharedPreferences.edit();
                            editor.putBoolean(mActivity.getString(R.string.use_fingerprint), false);
                            editor.apply();
                        }
                        dismiss();
                    }
                }
        );

        mFingerprintContent = v.findViewById(R.id.fingerprint_container);

        mFingerprintUiHelper = new FingerprintUiHelper(
                mActivity.getSystemService(FingerprintManager.class),
                (ImageView) v.findViewById(R.id.fingerprint_icon),
                (TextView) v.findViewById(R.id.fingerprint_status), this);

        // Without usable fingerprint hardware the dialog closes at once; the inflated view is
        // still returned.
        if (!mFingerprintUiHelper.isFingerprintAuthAvailable()) {
            dismiss();
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listening starts on each resume with the same CryptoObject and stops in onPause, so the
        // sensor is released while the dialog is not in the foreground.
        mFingerprintUiHelper.startListening(mCryptoObject);
    }

    @Override
    public void onPause() {
        super.onPause();
        mFingerprintUiHelper.stopListening();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = (ActivityBase) activity;
        this.mInputMethodManager = mActivity.getSystemService(InputMethodManager.class);
        this.mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
    }

    /**
     * Must run before the dialog is shown, because onCreateView reads purpose and onResume hands
     * mCryptoObject to the sensor listener.
     */
    public void init(Purpose purpose, FingerprintManager.CryptoObject cryptoObject) {
        setCryptoObject(cryptoObject);
        this.purpose = purpose;
    }

    public void setCredentials(String credentials) {
        this.credentials = credentials;
    }

    private void setCryptoObject(FingerprintManager.CryptoObject cryptoObject) {
        this.mCryptoObject = cryptoObject;
    }

    @Override
    public void onAuthenticated() throws InvalidObjectException {
        try {
            if (this.purpose == Purpose.FINGERPRINT_SAVE) {
                // The cipher comes from the authenticated CryptoObject, so it is usable now; a
                // failed encryption is reported to the host as a cancel.
                if (!encrypt(mCryptoObject.getCipher()))
                    mActivity.onFingerprintCancel();
                else
                    mActivity.onFingerprintSavedSuccess();
            } else if (this.purpose == Purpose.FINGERPRINT_VERIFY) {
                // decrypt signals every failure with an empty string.
                String decrypted = decrypt(mCryptoObject.getCipher());
                if (decrypted == "")
                    mActivity.onFingerprintCancel();
                else
                    mActivity.onFingerprintSuccess(decrypted);
            }

        } catch (InvalidObjectException e) {
            throw e;
        } finally {
            // The dialog is dismissed on every outcome, including when the host's success callback
            // throws InvalidObjectException.
            dismiss();
        }
    }

    @Override
    public void onError() {
        dismiss();
    }

    /**
     * Encrypts credentials with a cipher already in encrypt mode, then stores the IV and
     * ciphertext together; returns false only when doFinal reports a padding or block-size error.
     */
    private boolean encrypt(Cipher cipher) {
        try {
            byte[] encrypted = cipher.doFinal(credentials.getBytes());
            String iv = Base64.encodeToString(cipher.getIV(), Base64.DEFAULT);
            String encryptedString = Base64.encodeToString(encrypted, Base64.DEFAULT);

            SharedPreferences.Editor editor = mSharedPreferences.edit();
            // Stored as Base64(IV) + ']' + Base64(ciphertext); ']' is outside the Base64 alphabet,
            // so FingerprintHelper can split on it to get the IV back for decryption.
            editor.putString(getString(R.string.fingerprint_credentials), iv + "]" + encryptedString);
            // Remembers whose credentials are stored, so a later save for a different user
            // triggers the replace prompt in FingerprintHelper.
            editor.putString(getString(R.string.fingerprint_last_user), getUserId());

            editor.apply();

            return true;
        } catch (BadPaddingException | IllegalBlockSizeException e) {
            return false;
        }
    }

    private String getUserId() {
        String userId;
        try {
            // For credentials "a#b#c" the second field "b" is encoded as "Yg==" plus the line
            // break that Base64.DEFAULT appends. Input without a second field lands in the catch
            // and gives an empty id.
            userId = Base64.encodeToString(credentials.split("#")[1].getBytes(), Base64.DEFAULT);
        } catch (Exception e) {
            userId = "";
        }

        return userId;
    }

    private String decrypt(Cipher cipher) {
        try {
            String savedValue = mSharedPreferences.getString(getString(R.string.fingerprint_credentials), "");
            // FingerprintHelper already initialized the cipher with the stored IV, so only the
            // part after ']' is decoded here, as ciphertext.
            byte[] encryptedBytes = Base64.decode(savedValue.split("]")[1], Base64.DEFAULT);

            if (savedValue == "") {
                return "";
            } else {
                byte[] decryptedBytes = cipher.doFinal(encryptedBytes);
                return new String(decryptedBytes);
            }
        } catch (Exception e) {
            // Any failure, such as a stored value with no ']' part or a failed doFinal, yields an
            // empty string.
            return "";
        }
    }

    /**
     * The three outcomes the dialog reports to its host: a cancel or failure, a completed save,
     * and decrypted credentials after a successful verify.
     */
    public interface FingerprintDialogCallbacks {
        void onFingerprintCancel();

        void onFingerprintSavedSuccess();

        void onFingerprintSuccess(String decryptedCredentials) throws InvalidObjectException;
    }
}
