package obnetec.childworld.fingerprint;

import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InvalidObjectException;

/**
 * Listens for a fingerprint through FingerprintManager for FingerprintDialog, and shows how it
 * goes on the dialog's icon and status text. The result goes to the Callback: onAuthenticated
 * after a matching finger, onError when the sensor gives up.
 */
public class FingerprintUiHelper extends FingerprintManager.AuthenticationCallback {

    // how long the success or error state stays on screen before the callback runs
    private static final long SUCCESS_DELAY_MILLIS = 1000;
    private static final long ERROR_DELAY_MILLIS = 1500;

    private static final int COLOR_HINT = Color.parseColor("#5A5A5A");
    private static final int COLOR_SUCCESS = Color.parseColor("#2E9E3E");
    private static final int COLOR_ERROR = Color.parseColor("#D32F2F");

    private static final String TEXT_HINT = "הניחו את האצבע על חיישן טביעת האצבע";
    private static final String TEXT_NOT_RECOGNIZED = "טביעת האצבע לא זוהתה, נסו שוב";
    private static final String TEXT_SUCCESS = "טביעת האצבע זוהתה";

    private final FingerprintManager mFingerprintManager;
    private final ImageView mIcon;
    private final TextView mErrorTextView;
    private final Callback mCallback;
    private CancellationSignal mCancellationSignal;

    /**
     * Set by stopListening, so the error the cancel itself causes is not reported.
     */
    private boolean mSelfCancelled;

    public FingerprintUiHelper(FingerprintManager fingerprintManager, ImageView icon, TextView errorTextView, Callback callback) {
        this.mFingerprintManager = fingerprintManager;
        this.mIcon = icon;
        this.mErrorTextView = errorTextView;
        this.mCallback = callback;
    }

    /**
     * @return true when the device has a fingerprint sensor and at least one finger enrolled.
     */
    public boolean isFingerprintAuthAvailable() {
        return mFingerprintManager.isHardwareDetected()
                && mFingerprintManager.hasEnrolledFingerprints();
    }

    public void startListening(FingerprintManager.CryptoObject cryptoObject) {
        if (!isFingerprintAuthAvailable()) {
            return;
        }
        mCancellationSignal = new CancellationSignal();
        mSelfCancelled = false;
        mFingerprintManager.authenticate(cryptoObject, mCancellationSignal, 0, this, null);
        showHint();
    }

    public void stopListening() {
        if (mCancellationSignal != null) {
            mSelfCancelled = true;
            mCancellationSignal.cancel();
            mCancellationSignal = null;
        }
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        if (!mSelfCancelled) {
            showError(errString);
            // the sensor has stopped, so the hint does not come back
            mErrorTextView.removeCallbacks(mResetHintRunnable);
            mIcon.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCallback.onError();
                }
            }, ERROR_DELAY_MILLIS);
        }
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        showError(helpString);
    }

    @Override
    public void onAuthenticationFailed() {
        showError(TEXT_NOT_RECOGNIZED);
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        mErrorTextView.removeCallbacks(mResetHintRunnable);
        mIcon.setColorFilter(COLOR_SUCCESS);
        mErrorTextView.setTextColor(COLOR_SUCCESS);
        mErrorTextView.setText(TEXT_SUCCESS);
        mIcon.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    mCallback.onAuthenticated();
                } catch (InvalidObjectException e) {
                    e.printStackTrace();
                }
            }
        }, SUCCESS_DELAY_MILLIS);
    }

    private void showHint() {
        mIcon.clearColorFilter();
        mErrorTextView.setTextColor(COLOR_HINT);
        mErrorTextView.setText(TEXT_HINT);
    }

    /**
     * Shows a message in the error colour, and the hint again a moment later.
     */
    private void showError(CharSequence error) {
        mIcon.setColorFilter(COLOR_ERROR);
        mErrorTextView.setTextColor(COLOR_ERROR);
        mErrorTextView.setText(error);
        mErrorTextView.removeCallbacks(mResetHintRunnable);
        mErrorTextView.postDelayed(mResetHintRunnable, ERROR_DELAY_MILLIS);
    }

    private final Runnable mResetHintRunnable = new Runnable() {
        @Override
        public void run() {
            showHint();
        }
    };

    public interface Callback {

        void onAuthenticated() throws InvalidObjectException;

        void onError();
    }
}
