/*
 * Note-entry popup content: an edit field with a send button that passes the typed text to the
 * OnFooterPopupCloseListener. A keyboard-dismiss hook closes the popup without passing text. init
 * forces the soft keyboard open and focuses the field, and a text watcher trims input longer than
 * 100 characters. setClosePopupListener must be called before either close path runs.
 */
package obnetec.childworld.ui.skill;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import obnetec.childworld.ActivityChildWorldMain;
import obnetec.childworld.R;
import obnetec.childworld.custom.EditTextWithKeyboardControl;
import obnetec.childworld.custom.ObnetecButton;
import obnetec.childworld.tools.Utils;

public class ControlSkillNote extends LinearLayout implements View.OnClickListener
{
    EditTextWithKeyboardControl mEditTxtControlNote;
    ObnetecButton mSendNoteButton;
    View rootView;
    Context context;
    OnFooterPopupCloseListener closePopupCallback;
    private String mNote;
    View mTextFieldLayout;

    public ControlSkillNote(Context context)
    {
        super(context);
        init(context);
    }

    public ControlSkillNote(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        init(context);
    }

    /**
     * Applies the height 200 ms later through a Handler bound to the calling thread's Looper. The
     * width is read when the runnable runs, so the current width is kept.
     */
    public void setHeight(final int height){

        Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                mTextFieldLayout.setLayoutParams(new LayoutParams(mTextFieldLayout.getWidth(),height));
            }
        },200);
    }

    public void init(Context context)
    {
        LayoutInflater inflator = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        rootView = inflator.inflate(R.layout.add_note_control, this, true);
        mSendNoteButton = (ObnetecButton) rootView.findViewById(R.id.devSendNoteButton);

        mEditTxtControlNote = (EditTextWithKeyboardControl) rootView.findViewById(R.id.mEditTxtControlNote);
        mEditTxtControlNote.setHandleDismissingKeyboard(new EditTextWithKeyboardControl.handleDismissingKeyboard()
        {
            @Override
            public void dismissKeyboard()
            {
                closeControl();
            }
        });
        mTextFieldLayout = rootView.findViewById(R.id.textFieldLayout);
        mSendNoteButton.setOnClickListener(this);
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditTxtControlNote.getWindowToken(), 0);

        // toggleSoftInput flips the keyboard state, and SHOW_FORCED keeps it open until it is
        // hidden explicitly.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        mEditTxtControlNote.setCursorVisible(true);
        mEditTxtControlNote.addTextChangedListener(noteTextChange);
        mEditTxtControlNote.requestFocus();
    }

    public void setClosePopupListener(OnFooterPopupCloseListener closePopupCallback)
    {
        this.closePopupCallback = closePopupCallback;
    }

    private void closeControl()
    {
        closePopupCallback.closePopupWithAnimation();
    }

    private void closeAndUSendNoteControl()
    {
        // Sends the field's full current text, which may be empty.
        closePopupCallback.closePopupWithAnimation(mEditTxtControlNote.getText().toString());
    }

    @Override
    public void onClick(View v)
    {

        switch (v.getId())
        {
        case R.id.devSendNoteButton:
            closeAndUSendNoteControl();
            break;
        }

    }

    /**
     * The note must not be null, because its length places the cursor at the end. A note over 100
     * characters triggers the watcher's trimming during setText.
     */
    public void setNote(String note)
    {
        mNote = note;
        mEditTxtControlNote.setText(mNote);
        mEditTxtControlNote.setSelection(mNote.length());
    }

    private TextWatcher noteTextChange = new TextWatcher()
    {
        public void afterTextChanged(Editable editable)
        {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // Only the final character is dropped: typing the 101st character cuts the text back
            // to 100 and shows a dialog. setText re-enters this watcher, so a 103-character paste
            // is trimmed one character per nested call down to 100, with a dialog each time.
            if (s.length() > 100)
            {
                CharSequence tempNote = s.subSequence(0, s.length() - 1);
                mEditTxtControlNote.setText(tempNote);
                mEditTxtControlNote.setSelection(mEditTxtControlNote.getText().length());
                // The message is shown on the main activity instance, with no click handler.
                Utils.showDialog(ActivityChildWorldMain.getInstance(),
                        "לא ניתן להקליד יותר מ 100 תווים", null);
            }
        }
    };
}
