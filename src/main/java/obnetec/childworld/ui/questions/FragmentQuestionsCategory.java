/*
 * Category grid for the question-and-answer section. onCreateView inflates the layout, wires six
 * category buttons with a background, label and this fragment as click callback, blanks two
 * placeholder cells, and makes the menu button toggle the host activity's drawer. A button tap
 * reaches onClick, which maps the button's title text to a numeric type, filters the app-wide FAQ
 * list kept by AppChildWorld to that type, and sends the matching questions with the title to
 * ActivityQuestionList. The chosen type travels from the switch to the filter through the FaqsType
 * field.
 */
package obnetec.childworld.ui.questions;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import java.util.ArrayList;

import obnetec.childworld.ActivityChildWorldMain;
import obnetec.childworld.AppChildWorld;
import obnetec.childworld.R;
import obnetec.childworld.api.classes.FAQ.ArrLstFAQs;
import obnetec.childworld.api.classes.Safety.EnumSafetyType;
import obnetec.childworld.custom.ObnetecTextView;
import obnetec.childworld.interfaces.OnMoreInfoCustomButtonListener;
import obnetec.childworld.ui.FragmentBase;
import obnetec.childworld.ui.generalControls.ControlButtonMoreInfo;

public class FragmentQuestionsCategory extends FragmentBase implements OnMoreInfoCustomButtonListener {

    public static final String TAG = "FragmentQuestionsCategory";
    /**
     * Numeric category chosen in onClick; it starts at 0 and is written only through setFAQsType.
     */
    private int FaqsType;
    ControlButtonMoreInfo empty2;
    ControlButtonMoreInfo empty;
    ControlButtonMoreInfo mDevelopmentControl;
    ControlButtonMoreInfo mSleepingControl;
    ControlButtonMoreInfo mGeneralControl;
    ControlButtonMoreInfo mVaccinationControl;
    ControlButtonMoreInfo mBreastFeedingControl;
    ControlButtonMoreInfo mNutritionControl;
    ControlButtonMoreInfo mGrowthControl;


    /**
     * Inflated root; every set...Control method looks up its button here, so they must run after
     * the inflate in onCreateView.
     */
    View rootView;

    public FragmentQuestionsCategory() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_questions, container, false);
        setFragmentPrev("FragmentHome");
        ImageButton btnShowMenu = rootView.findViewById(R.id.side_menu_button);
        ObnetecTextView textView = rootView.findViewById(R.id.titleText);
        // Each call finds its button, sets background and label from resources, and registers this
        // fragment as the callback that receives the tap.
        setBreastFeedingControl();
        setNutritionControlControl();
        setSleepingControl();
        setVaccinationControlControl();
        setDevelopmentControl();
        setGeneralControl();
        setEmptyControls();
        textView.setText(getString(R.string.question_title));


        btnShowMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast assumes the fragment is hosted by ActivityChildWorldMain; any other
                // host throws ClassCastException on tap.
                ActivityChildWorldMain activity = (ActivityChildWorldMain) getActivity();
                if (activity.isDrawerOpen()) {
                    activity.closeDrawer();
                } else {
                    activity.openDrawer();
                }
            }

        });
        return rootView;

    }


    public void setBreastFeedingControl() {
        mBreastFeedingControl = rootView.findViewById(R.id.breastFeedingControl);
        mBreastFeedingControl.setBackground(R.drawable.faq_hanaka_idle);
        mBreastFeedingControl.setText(getString(R.string.question_breast_feeding));
        mBreastFeedingControl.setCallBackListener(this);

    }
    public void setNutritionControlControl() {
        mNutritionControl = rootView.findViewById(R.id.nutritionControl);
        mNutritionControl.setBackground(R.drawable.faq_nutrition_idle);
        mNutritionControl.setText(getString(R.string.question_nutrition));
        mNutritionControl.setCallBackListener(this);
    }
    public void setSleepingControl() {
        mSleepingControl = rootView.findViewById(R.id.sleepingControl);
        mSleepingControl.setBackground(R.drawable.faq_sleep_idle);
        mSleepingControl.setText(getString(R.string.question_sleeping));
        mSleepingControl.setCallBackListener(this);
    }
    public void setVaccinationControlControl() {
        mVaccinationControl = rootView.findViewById(R.id.vaccinationControl);
        mVaccinationControl.setBackground(R.drawable.faq_vaccination_idle);
        mVaccinationControl.setText(getString(R.string.question_vaccination));
        mVaccinationControl.setCallBackListener(this);
    }
    public void setDevelopmentControl() {
        mDevelopmentControl = rootView.findViewById(R.id.developmentControl);
        mDevelopmentControl.setBackground(R.drawable.faq_development_idle);
        mDevelopmentControl.setText(getString(R.string.question_development));
        mDevelopmentControl.setCallBackListener(this);
    }
    public void setGeneralControl() {
        // The general button is looked up by the btnSafetyGeneral id, the same id the safety grid
        // uses for its own general button.
        mGeneralControl = rootView.findViewById(R.id.btnSafetyGeneral);
        mGeneralControl.setBackground(R.drawable.faq_general_idle);
        mGeneralControl.setText(getString(R.string.question_general));
        mGeneralControl.setCallBackListener(this);
    }

    /**
     * The two placeholder cells are passed to setEmpty and get no callback here, so only the six
     * category buttons reach onClick from this setup.
     */
    public void setEmptyControls() {

        this.empty = rootView.findViewById(R.id.empty);
        this.empty2 = rootView.findViewById(R.id.empty2);
        empty.setEmpty();
        empty2.setEmpty();


    }

    /**
     * The type argument is not read; the category is chosen only by matching the title against
     * seven literal strings, so those literals must equal the labels the buttons received from
     * getString for a match to happen.
     */
    @Override
    public void onClick(EnumSafetyType type, String title) {
        ArrayList<Question> listByQueType ;
        // Each case sets a fixed number, e.g. the fourth case stores 4. A title matching no case
        // leaves FaqsType at its previous value, which is 0 before any match, and the filter below
        // then runs with that value.
        switch (title) {//set QuestionsType
            case "הנקה":
               setFAQsType(1);
                break;
            case "תזונה":
                setFAQsType(2);
                break;
            case "שינה":
                setFAQsType(3);
                break;
            case "חיסונים":
                setFAQsType(4);
                break;
            case "התפתחות":
                setFAQsType(5);
                break;
            case "גדילה":
                setFAQsType(6);
                break;
            case "כללי":
                setFAQsType(7);
                break;
          default:
                break;

        }

        // An empty result is still sent; ActivityQuestionList then shows its no-data label.
        listByQueType = getListByQuestionType(FaqsType);
        Intent intent = new Intent(getActivity(), ActivityQuestionList.class);
        intent.putExtra("title",title);
        // The list goes as Parcelable extras, so Question must stay Parcelable for this call and
        // for the read in ActivityQuestionList.
        intent.putParcelableArrayListExtra("mQuestionList", listByQueType);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);


    }

    //get all Fqs arry type and return Qustions by  FqsType
    public  ArrayList<Question> getListByQuestionType(int FaqsType){
        // The parameter shadows the field of the same name. The loop scans the whole app-wide list
        // and, for each entry whose getQuestionType() equals the parameter, adds a new Question
        // built from its question and answer, keeping the source order; no match gives an empty
        // list.
        ArrLstFAQs arrLstFqs  = ((AppChildWorld) getActivity().getApplicationContext()).getArrLstFaqs();
        ArrayList<Question> listByQueType = new ArrayList<>();
        for (int i=0 ; i<arrLstFqs.size();i++) {
            if (arrLstFqs.get(i).getQuestionType() == FaqsType){
                listByQueType.add(new Question ( arrLstFqs.get(i).getQuestion(),arrLstFqs.get(i).getAnswer()));
            }
        }
        return  listByQueType;

    }




    /**
     * Called only from the switch in onClick.
     */
    public void setFAQsType(int FaqsTyp){
        FaqsType =  FaqsTyp;
    }

}
