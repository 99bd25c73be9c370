/*
 * One opening message: its id, type, origin, dates, texts and answer, plus mutable read, display
 * and index state. Equality and hashing use the message id only, so lists and sets treat messages
 * with the same id as the same.
 */
package obnetec.childworld.api.classes.OpeningMessages;

public class ClsMessage {
    public enum MessageOriginEnum {
        Nurse,
        Patient
    }

    ;


    /**
     * Recommendations and Nurse drive the counting and filtering in the message list and member
     * classes.
     */
    public enum MessageTypeEnum {
        Recommendations,
        Nurse,

    }

    ;

    private String MessageId;
    private MessageTypeEnum MessageType;
    private MessageOriginEnum Origin;
    private String MessageDate;
    private String Title;
    private String LongDescription;
    private String ShortDescription;
    /**
     * The read flag is a boxed Boolean, so it stays null until set, and callers that negate it
     * unbox it.
     */
    private Boolean IsRead;
    private String AnswerText;
    private String AnswerDate;
    private String QuestionText;
    private String QuestionDate;
    /**
     * Set by ArrLstMessages.setDisplay; while false, the message can appear among the cards.
     */
    private boolean DisplaySign;
    /**
     * Card position assigned by ArrLstMessages, starting from 1.
     */
    private int index;

    @Override
    public int hashCode() {
        return MessageId == null ? 0 : MessageId.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        // Requires other to be a ClsMessage and this message's id to be non-null.
        return MessageId.equals(((ClsMessage) other).getMessageId());
    }

    public boolean isDisplaySign() {
        return DisplaySign;
    }

    public void setDisplaySign(boolean displaySign) {
        DisplaySign = displaySign;
    }

    public String getMessageId() {
        return MessageId;
    }

    //region getters
    public MessageTypeEnum getMessageType() {
        return MessageType;
    }

    public MessageOriginEnum getOrigin() {
        return Origin;
    }

    public String getMessageDate() {
        return MessageDate;
    }

    public String getTitle() {
        return Title;
    }

    public String getLongDescription() {
        return LongDescription;
    }

    public String getShortDescription() {
        return ShortDescription;
    }

    public Boolean getRead() {
        return IsRead;
    }

    public void setRead(boolean isRead) {
        IsRead = isRead;
    }

    public String getAnswerText() {
        return AnswerText;
    }

    public String getAnswerDate() {
        return AnswerDate;
    }

    public String getQuestionText() {
        return QuestionText;
    }

    public String getQuestionDate() {
        return QuestionDate;
    }
    //endregion

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
