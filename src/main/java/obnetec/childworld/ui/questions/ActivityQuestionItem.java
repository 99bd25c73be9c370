package obnetec.childworld.ui.questions;

import android.os.Bundle;
import android.text.Html;

import androidx.appcompat.app.ActionBar;

import obnetec.childworld.ActivityBase;
import obnetec.childworld.R;
import obnetec.childworld.custom.ObnetecTextView;

/**
 * Shows one question and its answer. ActivityQuestionList and ActivitySafetyList start it with
 * the extras "title" (the category), "mQuestion" and "mAnswer". The answer may hold HTML markup.
 */
public class ActivityQuestionItem extends ActivityBase {
    private ObnetecTextView mTitleText;
    private ObnetecTextView mQuestionText;
    private ObnetecTextView mHtmlTextView;
    private String title;
    private String mQuestion;
    private String mAnswer;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.hide();
        }
        // The keys are the ones ActivityQuestionList and ActivitySafetyList put in their intents.
        title = getIntent().getStringExtra("title");
        mQuestion = getIntent().getStringExtra("mQuestion");
        mAnswer = getIntent().getStringExtra("mAnswer");
        setContentView(R.layout.activity_question_item);
        mTitleText = findViewById(R.id.titleText);
        mQuestionText = findViewById(R.id.questionItemQuestionText);
        mHtmlTextView = findViewById(R.id.questionItemAnswerText);

        mTitleText.setText(title);
        mQuestionText.setText(mQuestion);
        if (mAnswer != null) {
            mHtmlTextView.setText(Html.fromHtml(mAnswer));
        }
    }

    @Override
    public void onBackPressed() {

        // Closes with the same fade the lists use to open it.
        this.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

    }
}
