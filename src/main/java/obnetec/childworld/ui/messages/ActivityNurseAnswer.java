package obnetec.childworld.ui.messages;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;

import obnetec.childworld.ActivityBase;
import obnetec.childworld.R;
import obnetec.childworld.api.classes.Answer;
import obnetec.childworld.tools.ImagesFileManager;

/**
 * Shows either a nurse answer with its question or a single recommendation, chosen by the
 * "isAnswer" extra. Each branch inflates its own layout.
 */
public class ActivityNurseAnswer extends ActivityBase {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        Intent currentIntent = getIntent();
        Bundle currentExtra = currentIntent.getExtras();
        // The extras bundle must be present. A missing "isAnswer" reads as false, so the
        // recommendation layout is shown.
        if(currentExtra.getBoolean("isAnswer")) {
            setContentView(R.layout.activity_nurse_message);

            Answer answer = currentExtra.getParcelable("answer");
            String imagePath = currentExtra.getString("imageBitmap");
            boolean isMale = currentExtra.getBoolean("isMale");

            ControlContactMessage cmAnswer = (ControlContactMessage) findViewById(R.id.view_answer);
            ControlContactMessage cmQuestion = (ControlContactMessage) findViewById(R.id.view_question);

            if (answer != null) {
                cmQuestion.setData("", answer.questionDate, answer.question, false);
                cmAnswer.setData(answer.autor, answer.date, answer.answer, true);
                // A saved image path takes priority. Otherwise the avatar follows "isMale", and a
                // missing extra reads as false, which gives the girl avatar.
                if (imagePath != null) {
                    cmQuestion.setIcon(ImagesFileManager.getImage(imagePath));
                } else {
                    if (isMale) {
                        cmQuestion.setResourceIcon(true);
                    } else {
                        cmQuestion.setResourceIcon(false);
                    }
                }
            }
            if(answer == null || answer.answer == null || answer.answer.isEmpty()){
                // INVISIBLE keeps the answer's space in the layout, so the question does not shift
                // position.
                cmAnswer.setVisibility(View.INVISIBLE);
            }
        } else {
            setContentView(R.layout.activity_recommend_item);

            String title = currentExtra.getString("title");
            String recommDescription = currentExtra.getString("recommendationLongDescription");

            ControlContactMessage recommContMess = (ControlContactMessage) findViewById(R.id.view_recommend);
            recommContMess.setRecomendationData(title, recommDescription);

        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before finish so the caller receives RESULT_OK. The fade transition is
        // applied after finish, so it affects this exit.
        setResult(RESULT_OK);
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

}
