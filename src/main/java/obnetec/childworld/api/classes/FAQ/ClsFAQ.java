/*
 * FAQ entry with question, answer, a numeric question type and its description, exposed by
 * getters; nothing in this class sets the fields.
 */
package obnetec.childworld.api.classes.FAQ;

public class ClsFAQ {

	//region Fields
	private String Question;
	private String Answer;
	private int QuestionType;
	private String QuestionTypeDesc;
	//endregion

	//region Getters
	public String getQuestion(){
		return Question;
	}

	public String getAnswer(){
		return Answer;
	}

	public int getQuestionType(){
		return QuestionType;
	}

	public String getQuestionTypeDesc() {
		return QuestionTypeDesc;
	}

	//endregion

}
