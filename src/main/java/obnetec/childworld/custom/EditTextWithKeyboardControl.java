/*
 * Edit text that catches the back key before the input method handles it. On release of back, it
 * calls the registered handleDismissingKeyboard callback and consumes the event. Every other key
 * goes to the parent behaviour.
 */
package obnetec.childworld.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

public class EditTextWithKeyboardControl extends ObnetecEditText {

    /**
     * Needs to be called before the user can press back, because onKeyPreIme calls the callback
     * without a null check.
     */
    public void setHandleDismissingKeyboard(handleDismissingKeyboard mHandleDismissingKeyboard) {
        this.handleDismissingKeyboard = mHandleDismissingKeyboard;
    }

    private handleDismissingKeyboard handleDismissingKeyboard;

    public EditTextWithKeyboardControl(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    public EditTextWithKeyboardControl(Context context) {
        super(context);
    }

    public EditTextWithKeyboardControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextWithKeyboardControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Only the ACTION_UP event is consumed. The matching down event still goes to super.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                handleDismissingKeyboard.dismissKeyboard();
                return true;
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public interface handleDismissingKeyboard {
        public void dismissKeyboard();
    }
}
