/*
 * Shows one category's list of questions, taken from the intent extras "title" and "mQuestionList"
 * that the launching screen sets. onCreate hides the action bar, sets the header text, and then
 * either attaches QuestionsAdapter over the list or shows a no-data label when the list is null or
 * empty. Tapping a row opens ActivityQuestionItem with the same title plus that row's question and
 * answer strings, using a fade transition both ways.
 */
package obnetec.childworld.ui.questions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import java.util.ArrayList;

import obnetec.childworld.ActivityBase;
import obnetec.childworld.R;
import obnetec.childworld.custom.ObnetecTextView;

public class ActivityQuestionList extends ActivityBase {
    private ObnetecTextView mTextViewNoData;
    private ObnetecTextView mTitleText;
    private ListView mListViewQuestions;
    /**
     * Parcelable list read from the intent; the adapter reads this field directly, so it must be
     * filled before the adapter is created.
     */
    private ArrayList<Question> mArrLstFAQsByType;
    private String title;



    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.hide();
        }
        // getExtras() returns null when the intent carries no extras, so this screen expects to be
        // launched with the title and list already put on it.
        Bundle extras = getIntent().getExtras();
        title = extras.getString("title");
        mArrLstFAQsByType =extras.getParcelableArrayList("mQuestionList");
        setContentView(R.layout.activity_question_list);
        mTitleText = findViewById(R.id.titleText);
        mTextViewNoData = findViewById(R.id.textViewQuestionMainFragmentNoData);
        mTitleText.setText(title);


        this.mListViewQuestions = (ListView) findViewById(R.id.listViewQuestionMainFragmentQuestions);

        // The adapter is attached only when there is at least one question; otherwise the ListView
        // has no adapter and the no-data label is shown instead.
        if (mArrLstFAQsByType != null && mArrLstFAQsByType.size() > 0) {
            QuestionsAdapter adapter = new ActivityQuestionList.QuestionsAdapter();
            mListViewQuestions.setAdapter(adapter);
            mTextViewNoData.setVisibility(View.INVISIBLE);
        } else {
            mTextViewNoData.setVisibility(View.VISIBLE);
        }


    }
    /**
     * Back closes the screen with the same fade animation used to open it.
     */
    @Override
    public void onBackPressed() {

        this.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

    }
    /**
     * Adapter backed by the outer activity's list; the item ID is just the row position.
     */
    private class QuestionsAdapter extends BaseAdapter {
        LayoutInflater layoutInflater;

        public QuestionsAdapter() {

            this.layoutInflater = (LayoutInflater)
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public int getCount() {
            return mArrLstFAQsByType.size();
        }

        @Override
        public Object getItem(int i) {
            return mArrLstFAQsByType.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {


            // A recycled row view is reused; a new one is inflated only when the ListView has none
            // to hand over.
            if (view == null) {
                view = layoutInflater.inflate(R.layout.question_item, viewGroup, false);
            }

            TextView ItemQuestion =  view.findViewById(R.id.questionTextView);
            ItemQuestion.setText(mArrLstFAQsByType.get(position).getQuestion());

            // The click listener is set again on every bind, so a recycled row opens the question
            // at its current position rather than the one it first showed.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(ActivityQuestionList.this, ActivityQuestionItem.class);
                    intent.putExtra("title",title);
                    // Only the question and answer strings are sent, under the same keys
                    // ActivitySafetyList uses for this screen.
                    intent.putExtra("mQuestion",mArrLstFAQsByType.get(position).getQuestion());
                    intent.putExtra("mAnswer",mArrLstFAQsByType.get(position).getAnswer());
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
            });

            return view;
        }
    }
}
