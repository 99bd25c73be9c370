/*
 * Read and display status for one message id, with equality and hash based on the id alone, so two
 * statuses for the same message compare equal whatever their flags.
 */
package obnetec.childworld.api.classes.OpeningMessages;

public class MessageStatus {

    private String MessageID;	//string	Message id
    private boolean IsRead;		//boolean	Is message read
    private boolean IsDisplayed;	//boolean	Is message displayed


    /**
     * The empty constructor leaves the id null and both flags false.
     */
    public MessageStatus() {
    }


    public MessageStatus(String messageID, boolean isRead, boolean isDisplayed) {
        MessageID = messageID;
        IsRead = isRead;
        IsDisplayed = isDisplayed;
    }

    public String getMessageID() {
        return MessageID;
    }

    public void setMessageID(String messageID) {
        MessageID = messageID;
    }

    public boolean isRead() {
        return IsRead;
    }

    public void setRead(boolean read) {
        IsRead = read;
    }

    public boolean isDisplayed() {
        return IsDisplayed;
    }

    public void setDisplayed(boolean displayed) {
        IsDisplayed = displayed;
    }

    @Override
    public boolean equals(Object o) {
        if (o== null || !(o instanceof  MessageStatus)) {
            return false;
        }
        else {
            MessageStatus statusToCompare = (MessageStatus)o;
            // Needs the other status's id to be non-null; a null id on this side just makes the
            // result false.
            return statusToCompare.getMessageID().equals(this.getMessageID());
        }
    }

    @Override
    public int hashCode() {
        return MessageID == null ? 0 : MessageID.hashCode();
    }
}
