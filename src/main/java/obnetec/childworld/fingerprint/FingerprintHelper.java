/*
 * Decides when to offer fingerprint sign-in, prepares an Android Keystore key and an AES/CBC/PKCS7
 * cipher for it, and launches FingerprintDialog with that cipher. startSaveDialog and
 * startVerifyDialog first run isFingerprintSupported. They then read shared-preference entries for
 * the user's choice, the stored encrypted credentials and the last saved user, and choose between
 * a confirmation dialog, the fingerprint dialog or nothing. startFingerprintDialog rebuilds the
 * keystore handle, key generator and cipher on each call and sets the cipher to encrypt with a
 * freshly generated key or to decrypt with the stored key and IV. It then hands the cipher to the
 * dialog inside a CryptoObject, and the dialog writes the stored value that the decrypt path later
 * reads.
 */
package obnetec.childworld.fingerprint;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.view.ContextThemeWrapper;

import androidx.core.app.ActivityCompat;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import obnetec.childworld.ActivityBase;
import obnetec.childworld.ActivityLauncher;
import obnetec.childworld.R;

public class FingerprintHelper {
    private static final String TAG_FINGERPRINT_DIALOG = "FingerprintDialog";
    /**
     * Alias under which createKey generates the key and from which both cipher paths load it.
     */
    static final String DEFAULT_KEY_NAME = "obnetec_key";
    private KeyguardManager keyguardManager;
    private FingerprintManager fingerprintManager;
    private SharedPreferences sharedPreferences;
    private Activity activity;
    private FingerprintDialog fingerprintDialog;
    private KeyStore keyStore;
    private KeyGenerator keyGenerator;
    /**
     * Rebuilt by createCipher on every startFingerprintDialog call, then initialized for one
     * direction and passed to the dialog.
     */
    private Cipher cipher;
    /**
     * Set only by startSaveDialog; startFingerprintDialog passes it to the dialog whatever the
     * purpose.
     */
    private String credentials;
    /**
     * Set at the start of each public flow so that isFingerprintSupported can pick the matching
     * permission request code.
     */
    private boolean isVerifyStage;

    /**
     * Fails with InvalidObjectException below API 23, where FingerprintManager does not exist, so
     * callers must handle that before using any fingerprint feature.
     */
    public FingerprintHelper(Activity activity) throws InvalidObjectException {
        this.activity = activity;
        // Initializing both Android Keyguard Manager and Fingerprint Manager
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            throw new InvalidObjectException("fingerprint not allowed");

        this.fingerprintManager =
                (FingerprintManager) activity.getSystemService(Context.FINGERPRINT_SERVICE);
        this.keyguardManager =
                (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    /**
     * With no stored credentials, no choice yet shows the opt-in prompt, an approved choice opens
     * the save dialog, and a declined choice does nothing. With stored credentials, another user
     * shows the replace prompt and the same user does nothing.
     */
    public void startSaveDialog(String _credentials) {
        this.isVerifyStage = false;
        if (isFingerprintSupported()) {
            credentials = _credentials;
            if (!hasSavedCredentials()) {
                if (!hasUserMadeSelectionFingerprint()) {
                    askUserToSaveFingerprint();
                } else if (hasUserApprovedFingerprint()) {
                    startFingerprintDialog(FingerprintDialog.Purpose.FINGERPRINT_SAVE);
                }
            } else if (hasDifferentCredentials()) {
                askUserToChangeSavedCredentials();
            }
        }
    }

    /**
     * Opens the verify dialog only when fingerprint is usable, the user opted in and an encrypted
     * value is stored.
     */
    public void startVerifyDialog() {
        this.isVerifyStage = true;
        if (isFingerprintSupported()
                && hasUserMadeSelectionFingerprint()
                && hasUserApprovedFingerprint()
                && hasSavedCredentials()) {

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                return;

            startFingerprintDialog(FingerprintDialog.Purpose.FINGERPRINT_VERIFY);
        }
    }

    /**
     * Returns false at the first unmet condition. The permission check is the only one with a side
     * effect, so the request is made only on devices that passed the hardware checks.
     */
    public boolean isFingerprintSupported() {
        if (fingerprintManager == null)
            return false;

        if (!ActivityBase.isSdkAtLeastM())
            return false;

        if (!isDeviceSupported())
            return false;

        if (!hasPermission()) {
            // The request code marks the verify flow or the save flow in the permission result. The
            // check returns false now because the grant arrives asynchronously.
            int requestCode = this.isVerifyStage ? ActivityLauncher.REQUEST_CODE_FINGERPRINT_VERIFY : ActivityLauncher.REQUEST_CODE_FINGERPRINT_SAVE;
            ActivityCompat.requestPermissions(
                    activity,
                    new String[]{Manifest.permission.USE_FINGERPRINT},
                    requestCode);

            return false;
        }

        // A key that requires user authentication cannot be generated or used without an enrolled
        // fingerprint and a secure lock screen, so both are required.
        if (!fingerprintManager.hasEnrolledFingerprints())
            return false;

        if (!keyguardManager.isKeyguardSecure())
            return false;

        return true;
    }

    public boolean hasUserApprovedFingerprint() {
        return this.sharedPreferences.getBoolean(activity.getString(R.string.use_fingerprint), false);
    }

    /**
     * contains tells "never asked" apart from "declined", which getBoolean with a false default
     * cannot do.
     */
    public boolean hasUserMadeSelectionFingerprint() {
        return this.sharedPreferences.contains(activity.getString(R.string.use_fingerprint));
    }

    /**
     * removeSavedCredentials writes an empty string rather than deleting the entry, so an empty
     * value counts as nothing stored.
     */
    public boolean hasSavedCredentials() {
        return !"".equals(this.sharedPreferences.getString(activity.getString(R.string.fingerprint_credentials), ""));
    }

    private boolean hasDifferentCredentials() {
        // Both ids are trimmed because Base64.DEFAULT ends its output with a line break. A stored
        // "Yg==\n" and credentials "a#b#c" both become "Yg==", so this returns false. A missing
        // second field gives an empty id.
        String lastUserId = this.sharedPreferences.getString(activity.getString(R.string.fingerprint_last_user), "").trim();
        String currentUserId;
        try {
            currentUserId = Base64.encodeToString(credentials.split("#")[1].getBytes(), Base64.DEFAULT).trim();
        } catch (Exception e) {
            currentUserId = "";
        }

        return !lastUserId.equals(currentUserId);
    }

    /**
     * The opt-in prompt cannot be closed without a choice; either button stores the choice, so
     * startSaveDialog does not show this prompt again.
     */
    private void askUserToSaveFingerprint() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Theme_Material_Light_Dialog));
        dialogBuilder.setTitle(R.string.fingerptint__register);
        dialogBuilder.setMessage(activity.getString(R.string.fingerprint_message_one) + "\n" + activity.getString(R.string.fingerprint_message_two));
        dialogBuilder.setNegativeButton(R.string.maybe_later, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                setUserFingerprintSelection(false);
                dialog.cancel();
            }
        });
        dialogBuilder.setPositiveButton(R.string.turn_on, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The choice is saved before the save dialog starts, so cancelling that dialog
                // overwrites it with false.
                setUserFingerprintSelection(true);
                startFingerprintDialog(FingerprintDialog.Purpose.FINGERPRINT_SAVE);
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    private void askUserToChangeSavedCredentials() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Theme_Material_Light_Dialog));
        dialogBuilder.setTitle(R.string.fingerptint__register);
        dialogBuilder.setMessage(activity.getString(R.string.fingerprint_message_three));
        dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Confirming starts a save that generates a new key and overwrites the stored
                // value and last user; Cancel keeps the existing ones.
                startFingerprintDialog(FingerprintDialog.Purpose.FINGERPRINT_SAVE);
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    private void startFingerprintDialog(FingerprintDialog.Purpose purpose) {
        // A fresh keystore handle, key generator and cipher are made for every dialog, so no
        // cipher from an earlier dialog is reused.
        this.init();

        boolean isCipherInitialized = (purpose == FingerprintDialog.Purpose.FINGERPRINT_SAVE)
                ? initCipherEncrypt(cipher)
                : initCipherDecrypt(cipher);

        // If the cipher cannot be prepared, no dialog appears and no callback reaches the host.
        if (isCipherInitialized) {
            this.fingerprintDialog = FingerprintDialog.newInstance();
            // The CryptoObject wraps this cipher so that the sensor authentication unlocks it for
            // the dialog's doFinal.
            this.fingerprintDialog.init(purpose, new FingerprintManager.CryptoObject(cipher));
            this.fingerprintDialog.setCredentials(credentials);
            this.fingerprintDialog.show(activity.getFragmentManager(), TAG_FINGERPRINT_DIALOG);
        }
    }

    private boolean hasPermission() {
        return ActivityCompat.checkSelfPermission(
                activity, Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean isDeviceSupported() {
        return (fingerprintManager != null && fingerprintManager.isHardwareDetected());
    }

    public void setUserFingerprintSelection(boolean value) {
        SharedPreferences.Editor editor = this.sharedPreferences.edit();
        editor.putBoolean(activity.getString(R.string.use_fingerprint), value);
        editor.apply();
    }

    /**
     * Writes an empty string, after which hasSavedCredentials reports false and initCipherDecrypt
     * returns false.
     */
    public void removeSavedCredentials() {
        saveCredentials("");
    }

    private void saveCredentials(String value) {
        SharedPreferences.Editor editor = this.sharedPreferences.edit();
        editor.putString(activity.getString(R.string.fingerprint_credentials), value);
        editor.apply();
    }

    /**
     * Prepares the {@link KeyStore}, {@link KeyGenerator} and {@link Cipher} instances.
     */
    private void init() {
        // All three must be set before either cipher-init method runs, since those use keyStore,
        // keyGenerator through createKey, and the cipher passed in.
        getKeyStore();

        getKeyGenerator();

        createCipher();
    }

    /**
     * Gets an instance of {@link KeyStore} using the Android Keystore container.
     */
    private void getKeyStore() {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
        } catch (KeyStoreException e) {
            throw new RuntimeException("Failed to get an instance of KeyStore", e);
        }
    }

    /**
     * Gets an AES {@link KeyGenerator} backed by the Android Keystore.
     */
    private void getKeyGenerator() {
        try {
            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES,
                    "AndroidKeyStore");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Failed to get an instance of KeyGenerator", e);
        } catch (NoSuchProviderException e) {
            throw new RuntimeException("Failed to get an instance of KeyGenerator", e);
        }
    }

    private void createCipher() {
        try {
            this.cipher = Cipher.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES + "/"
                            + KeyProperties.BLOCK_MODE_CBC + "/"
                            + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Failed to get an instance of Cipher", e);
        } catch (NoSuchPaddingException e) {
            throw new RuntimeException("Failed to get an instance of Cipher", e);
        }
    }

    /**
     * Initialize the {@link Cipher} instance for encryption with the key created in the
     * {@link #createKey(String, boolean)} method.
     *
     * @param cipher the cipher to initialize
     * @return {@code true} if initialization is successful, {@code false} if no key could be
     * created or the key has been permanently invalidated.
     */
    private boolean initCipherEncrypt(Cipher cipher) {
        try {
            // The Android Keystore must be loaded, with a null parameter, before keys can be read
            // or generated.
            keyStore.load(null);

            // Each save generates a new key under the fixed alias, invalidated when a new
            // fingerprint is enrolled; the dialog then encrypts the credentials with it.
            SecretKey key = createKey(DEFAULT_KEY_NAME, true);

            if (key != null) {
                // No IV is passed, so the cipher picks a random one; the dialog reads it with
                // getIV and stores it in front of the ciphertext.
                cipher.init(Cipher.ENCRYPT_MODE, key);
                return true;
            } else {
                return false;
            }
        } catch (KeyPermanentlyInvalidatedException e) {
            // An invalidated key makes the save fail without a dialog; the other keystore errors
            // below are rethrown as RuntimeException.
            return false;
        } catch (CertificateException e) {
            throw new RuntimeException("Failed to init Cipher", e);
        } catch (IOException e) {
            throw new RuntimeException("Failed to init Cipher", e);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Failed to init Cipher", e);
        } catch (InvalidKeyException e) {
            throw new RuntimeException("Failed to init Cipher", e);
        }
    }

    /**
     * Initialize the {@link Cipher} instance for decryption with the stored key and the IV saved
     * together with the encrypted credentials.
     *
     * @param cipher the cipher to initialize
     * @return {@code true} if initialization is successful, {@code false} if there are no saved
     * credentials, the key has been permanently invalidated (the saved credentials are then
     * removed) or initialization failed.
     */
    private boolean initCipherDecrypt(Cipher cipher) {
        try {
            keyStore.load(null);

            // Reading the key needs no authentication; only the cipher's use of it does, through
            // the dialog's CryptoObject.
            SecretKey key = (SecretKey) keyStore.getKey(DEFAULT_KEY_NAME, null);

            String savedValue = this.sharedPreferences.getString(activity.getString(R.string.fingerprint_credentials), "");

            if (savedValue.equals(""))
                return false;

            // The part before ']' is the Base64 IV written by the dialog; CBC decryption needs the
            // same IV that encryption used.
            byte[] iv = Base64.decode(savedValue.split("]")[0], Base64.DEFAULT);

            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));

            return true;
        } catch (KeyPermanentlyInvalidatedException e) {
            // The key no longer works, for example after a new fingerprint enrollment, so the
            // encrypted value is cleared. hasSavedCredentials then reports false, and verify stays
            // off until credentials are saved again.
            removeSavedCredentials();
            return false;
        } catch (KeyStoreException | CertificateException
                | UnrecoverableKeyException | IOException
                | NoSuchAlgorithmException | InvalidKeyException e) {
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }

        // The other keystore and parameter failures fall through to here and also report false.
        return false;
    }

    /**
     * Creates a symmetric key in the Android Key Store which can only be used after the user has
     * authenticated with fingerprint.
     *
     * @param keyName                          the name of the key to be created
     * @param invalidatedByBiometricEnrollment if {@code false} is passed, the created key will not
     *                                         be invalidated even if a new fingerprint is enrolled.
     *                                         The default value is {@code true}, so passing
     *                                         {@code true} doesn't change the behavior
     */
    private SecretKey createKey(String keyName, boolean invalidatedByBiometricEnrollment) {
        try {
            keyStore.load(null);
            // Set the alias of the entry in Android KeyStore where the key will appear
            // and the constrains (purposes) in the constructor of the Builder
            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(keyName,
                    KeyProperties.PURPOSE_ENCRYPT |
                            KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    // Require the user to authenticate with a fingerprint to authorize every use
                    // of the key
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7);

            // KeyGenParameterSpec.Builder#setInvalidatedByBiometricEnrollment is only
            // available on API level 24 and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setInvalidatedByBiometricEnrollment(invalidatedByBiometricEnrollment);
            }
            keyGenerator.init(builder.build());
            // generateKey stores the new key in the Android Keystore, and the method then loads it
            // back from the keystore.
            keyGenerator.generateKey();

            return (SecretKey) keyStore.getKey(DEFAULT_KEY_NAME, null);

        } catch (NoSuchAlgorithmException
                | InvalidAlgorithmParameterException
                | CertificateException
                | IOException
                | UnrecoverableKeyException
                | KeyStoreException e) {
            // Any failure returns null, which initCipherEncrypt turns into false, so no save
            // dialog opens.
            return null;
        }
    }
}
