package obnetec.childworld.ui.questions;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A question with its answer, as shown by the FAQ and safety lists. It is Parcelable because
 * FragmentQuestionsCategory hands a list of them to ActivityQuestionList in the intent.
 */
public class Question implements Parcelable {

    private String mQuestion;
    private String mAnswer;

    public Question(String question, String answer) {
        this.mQuestion = question;
        this.mAnswer = answer;
    }

    protected Question(Parcel in) {
        mQuestion = in.readString();
        mAnswer = in.readString();
    }

    public String getQuestion() {
        return mQuestion;
    }

    public String getAnswer() {
        return mAnswer;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mQuestion);
        dest.writeString(mAnswer);
    }

    public static final Creator<Question> CREATOR = new Creator<Question>() {
        @Override
        public Question createFromParcel(Parcel in) {
            return new Question(in);
        }

        @Override
        public Question[] newArray(int size) {
            return new Question[size];
        }
    };
}
