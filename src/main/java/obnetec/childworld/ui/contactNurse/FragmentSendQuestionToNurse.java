/*
 * A screen where the user types a question of at most 500 characters and sends it to a nurse.
 * Typing turns the send button on or off and cuts off any overflow. Sending shows a progress
 * indicator and fires a network request. The reply comes back through EventBus events, which this
 * fragment receives only between onResume and onPause. A success dialog, the close button or a
 * completed send all call closeFragment. That method hides the keyboard and removes the fragment
 * after a short delay.
 */
package obnetec.childworld.ui.contactNurse;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import de.greenrobot.event.EventBus;

import obnetec.childworld.ActivityChildWorldMain;
import obnetec.childworld.R;
import obnetec.childworld.api.classes.ClsBase;
import obnetec.childworld.eventbus.events.OnGeneralResultUpdate;
import obnetec.childworld.eventbus.events.OnProxyError;
import obnetec.childworld.net.AppNetRequests;
import obnetec.childworld.tools.Utils;
import obnetec.childworld.ui.FragmentBase;

public class FragmentSendQuestionToNurse extends FragmentBase implements View.OnClickListener {

    public static final String TAG = "FragmentSendQuestionToNurse";
    ImageButton mCloseButton;
    private EditText mEditTextMessageText;
    private static final int MAX_INPUT_LENGTH = 500;
    Button mBtnSendQuestionToNurse;
    View rootView;

    public FragmentSendQuestionToNurse() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_send_question_to_nurse, container, false);
        mCloseButton = (ImageButton)rootView.findViewById(R.id.closeNurseFragmentButton);
        mBtnSendQuestionToNurse = (Button)rootView.findViewById(R.id.mBtnSendQuestionToNurse);
        mEditTextMessageText = (EditText) rootView.findViewById(R.id.editTextFragmentSendQuestionToNurseMessageText);

        mCloseButton.setOnClickListener(this);
        mBtnSendQuestionToNurse.setOnClickListener(this);

        // Hides any open keyboard, then forces it to show and focuses the message field, so the
        // user can type right away.
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(mEditTextMessageText.getWindowToken(), 0);
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        mEditTextMessageText.requestFocus();

        mEditTextMessageText.addTextChangedListener(mMessageEditTextChange);
        setFragmentPrev(TAG);
        return rootView;
    }
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The dark backdrop is set 300 ms after the view is created, likely so it appears once the
        // slide-in has played.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                rootView.findViewById(R.id.growthContentLayout).setBackgroundResource(R.drawable.black_trans);
            }
        }, 300);
    }

    public void closeFragment()
    {
        /* Hide Virtual Keyboard */
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(mCloseButton.getWindowToken(), 0);

        // Captured because, inside the Runnable, "this" refers to the Runnable and not to the
        // fragment.
        final FragmentSendQuestionToNurse fragment = this;

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // Clears the backdrop before removing the fragment, so the slide-out does not
                // carry the dark overlay.
                rootView.findViewById(R.id.growthContentLayout).setBackground(null);
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
                fragmentTransaction.remove(fragment);
                // Adding the removal to the back stack means pressing Back undoes the removal.
                fragmentTransaction.addToBackStack(null).commit();
            }
        }, 200);

    }

    private TextWatcher mMessageEditTextChange = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The send button is enabled only while the field holds at least one character.
            if(s.length() >0)
                mBtnSendQuestionToNurse.setEnabled(true);
            else
                mBtnSendQuestionToNurse.setEnabled(false);

            // Typing or pasting past 500 characters cuts the text back to the first 500. setText
            // calls this watcher again, but with exactly 500 characters, so the dialog is not
            // shown a second time.
            if (s.length() > MAX_INPUT_LENGTH) {
                CharSequence newText = s.subSequence(0, MAX_INPUT_LENGTH);
                mEditTextMessageText.setText(newText);
                String CurrentMessage = getResources().getString(R.string.error_input_limit, MAX_INPUT_LENGTH);
                // Puts the cursor back at the end, because setText would otherwise move it.
                mEditTextMessageText.setSelection(mEditTextMessageText.getText().length());
                Utils.showDialog(ActivityChildWorldMain.getInstance(), CurrentMessage, null);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.closeNurseFragmentButton:
                closeFragment();
                break;
            case R.id.mBtnSendQuestionToNurse:
                doSendMessageToNurse();
                break;
        }

    }

    private void doSendMessageToNurse() {
        // The progress indicator stays visible until either a result event or a proxy error event
        // arrives.
        showProgress(true);
        AppNetRequests.getInstance().SendQuestionToNurse(mEditTextMessageText.getText().toString());
    }
    @Override
    public void onPause() {
        super.onPause();
        // Unregisters when paused, so results that arrive while the fragment is in the background
        // are not handled here.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }
    /**
     * Any OnGeneralResultUpdate posted while the fragment is resumed lands here. The UI work is
     * moved to the main thread because the event may be delivered on the thread that posted it.
     */
    public void onEvent(OnGeneralResultUpdate event) {
        final ClsBase mResult = event.getResult();

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgress(false);

                // On success, the dialog's button closes the fragment. On failure, the server's
                // error message is shown and the fragment stays open so the user can try again.
                if (mResult.getResult()) {
                    Utils.showDialog(getActivity(), getResources().getString(R.string.contact_nurse_send_message_success),sendMessageSuccess);
                } else {
                    Utils.showDialog(getActivity(),mResult.GetError_Message(),null);
                }
            }
        });
    }
    /**
     * A proxy error only hides the progress indicator. No message is shown and the fragment stays
     * open.
     */
    public void onEvent(final OnProxyError proxyError) {
        showProgress(false);
    }
    /**
     * Closes the fragment once the user confirms the success dialog.
     */
    DialogInterface.OnClickListener sendMessageSuccess = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            closeFragment();
        }
    };
}
