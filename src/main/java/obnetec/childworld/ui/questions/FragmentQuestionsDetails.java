/*
 * Keeps a title, a question and an answer for a detail fragment and pushes question and answer
 * into their text views when those views exist. Each setter stores its value first, so a call made
 * while the view is null keeps just the string.
 */
package obnetec.childworld.ui.questions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import obnetec.childworld.custom.ObnetecTextView;

public class FragmentQuestionsDetails extends Fragment {

    public static final String TAG = "QeustionsDetailsFragmant";
    View rootView;
    ObnetecTextView mTitleText;
    ObnetecTextView mHtmlTextView;
    private String title;
    private String mQuestion;
    private String mAnswer;

    public FragmentQuestionsDetails() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return rootView;

    }


    /**
     * The title is only stored; this class never displays it.
     */
    public void setTitle(String qTitle) {
        title = qTitle;
    }

    public void setQuestion(String question) {
        mQuestion = question;
        if (mTitleText != null) {
            mTitleText.setText(mQuestion);

        }

    }

    public void setAnswer(String answer) {
        mAnswer = answer;
        if (mHtmlTextView != null) {
            mHtmlTextView.setText(mAnswer);
        }

    }


}
