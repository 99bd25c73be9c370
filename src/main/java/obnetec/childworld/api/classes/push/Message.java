/*
 * Record of one push message: its text, ids, send time in raw and display forms, a read flag,
 * delivery codes and a nested MessageDetails. Only ObjectID has a setter; every other field is
 * read through getters.
 */
package obnetec.childworld.api.classes.push;

public class Message {

    private String FullMessage;
    private String MessageID;
    private String MessageSentDateTime;
    private String ObjectID;
    /**
     * Boxed Boolean, so getRead() returns null until the field is filled; unboxing that null into
     * a boolean throws NullPointerException.
     */
    private Boolean IsRead;

    private String DelliveryItemCode;
    private String DelliverySubjectId;
    private String DelliverySubjectIdCode;

    private String MessageSentDateTimeToDisplay;

    private MessageDetails MessageDetails;

    public String getFullMessage() {
        return FullMessage;
    }

    public String getMessageID() {
        return MessageID;
    }

    public String getMessageSentDateTime() {
        return MessageSentDateTime;
    }

    public String getObjectID() {
        return ObjectID;
    }

    public Boolean getRead() {
        return IsRead;
    }

    public String getDelliveryItemCode() {
        return DelliveryItemCode;
    }

    public String getDelliverySubjectId() {
        return DelliverySubjectId;
    }

    public String getDelliverySubjectIdCode() {
        return DelliverySubjectIdCode;
    }

    public String getMessageSentDateTimeToDisplay() {
        return MessageSentDateTimeToDisplay;
    }

    public MessageDetails getMessageDetails() {
        return MessageDetails;
    }

    public void setObjectID(String pObjectID) {
        ObjectID = pObjectID;
    }
}
