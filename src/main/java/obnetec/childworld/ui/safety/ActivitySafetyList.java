/*
 * Shows the safety items of one category in an expandable list. onCreate reads the title and
 * EnumSafetyType from the extras keyed by the EXTRA_ constants that FragmentSafetyCategories sets,
 * shows the title, and has SafetyExpandableListControl build its adapter for that type with this
 * activity as the selection listener. Selecting a child item opens ActivityQuestionItem with the
 * "title", "mQuestion" and "mAnswer" keys that ActivityQuestionList also uses.
 */
package obnetec.childworld.ui.safety;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;

import java.util.List;

import obnetec.childworld.ActivityBase;
import obnetec.childworld.R;
import obnetec.childworld.api.classes.Records.ClsRecord;
import obnetec.childworld.api.classes.Safety.EnumSafetyType;
import obnetec.childworld.custom.ObnetecTextView;
import obnetec.childworld.interfaces.OnExpandableListItemSelected;
import obnetec.childworld.ui.expandableList.SafetyExpandableListControl;
import obnetec.childworld.ui.questions.ActivityQuestionItem;

public class ActivitySafetyList extends ActivityBase implements OnExpandableListItemSelected {

    /**
     * Keys shared with senders; launching code must use these constants so the reads in onCreate
     * find the values.
     */
    public static final String EXTRA_TITLE = "EXTRA_TITLE";
    public static final String EXTRA_ENUM_SAFETY_TYPE = "EXTRA_ENUM_SAFETY_TYPE";


    private ObnetecTextView mTextViewTitle;
    private SafetyExpandableListControl mExpandableList;
    private  EnumSafetyType mEnumSafetyType;
    private String title;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.hide();
        }
        Bundle extras = getIntent().getExtras();
        title = extras.getString(EXTRA_TITLE);
        // The enum travels as a Serializable extra and is passed on to the list control without a
        // null check.
        mEnumSafetyType = (EnumSafetyType) getIntent().getSerializableExtra(EXTRA_ENUM_SAFETY_TYPE);
        setContentView(R.layout.activity_safety_list);
        mTextViewTitle = findViewById(R.id.textViewActivitySafetyListTitle);
        mTextViewTitle.setText(title);
        mExpandableList = findViewById(R.id.questionsExpandableList);
        mExpandableList.setSafetyAdapterByType(mEnumSafetyType);
        // Registering this activity routes item selections to the two callbacks below.
        mExpandableList.setSelectedChiledListener(this);



    }

    @Override
    public void healthCenterItemCallback(List<ClsRecord> vaccinationCommandResult, int index) {

        Intent intent = new Intent(ActivitySafetyList.this, ActivityQuestionItem.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void selectChildSafetyCallback(String mQuetion , String mAnswer) {

            Intent intent = new Intent(ActivitySafetyList.this, ActivityQuestionItem.class);
            intent.putExtra("title",title);
            intent.putExtra("mQuestion",mQuetion);
            intent.putExtra("mAnswer",mAnswer);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }
