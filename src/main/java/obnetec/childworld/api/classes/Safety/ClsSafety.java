/*
 * Holds one safety question and answer, the age range FromAge to ToAge it applies to, and a
 * category stored as a plain int id. getSafetyType turns that id back into an EnumSafetyType by
 * matching getValue(), and setSafetyType writes both the enum field and the int id.
 */
package obnetec.childworld.api.classes.Safety;

import obnetec.childworld.api.classes.ClsBase;

/**
 * A safety question and answer parsed from the server response
 *
 *
 */
public class ClsSafety extends ClsBase {

    private int SafetyType;
    private int FromAge;
    private int ToAge;
    private String Question;
    private String Answer;
    private EnumSafetyType mEnumSafetyType;


    public ClsSafety() {
    }


    /**
     * Gets safety type.
     *
     * @return the safety type
     */
    public EnumSafetyType getSafetyType() {

        // Linear search over the enum constants. An id with no matching constant, such as 9, falls
        // through to SAFETY_TYPE_ALL, which itself carries id 0.
        for (EnumSafetyType lEnumType : EnumSafetyType.values()) {
            if (lEnumType.getValue() == SafetyType) {
                return lEnumType;
            }
        }
        return EnumSafetyType.SAFETY_TYPE_ALL;
    }

    /**
     * A null argument throws NullPointerException, because getValue() is called on it.
     */
    public void setSafetyType(EnumSafetyType pEnumSafetyType) {
        mEnumSafetyType = pEnumSafetyType;
        SafetyType = pEnumSafetyType.getValue();
    }

    public int getFromAge() {
        return FromAge;
    }

    public void setFromAge(int pFromAge) {
        FromAge = pFromAge;
    }

    public int getToAge() {
        return ToAge;
    }

    public void setToAge(int pToAge) {
        ToAge = pToAge;
    }

    public String getQuestion() {
        return Question;
    }

    public void setQuestion(String pQuestion) {
        Question = pQuestion;
    }

    public String getAnswer() {
        return Answer;
    }

    public void setAnswer(String pAnswer) {
        Answer = pAnswer;
    }
}
