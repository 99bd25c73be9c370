/*
 * Carries one recommendation's title, short and long texts and message id, all fixed by the
 * constructor, together with a read flag that callers update through setRead.
 */
package obnetec.childworld.api.classes;

/**
 * A recommendation message as the recommendations list shows it. Only the read flag changes after
 * construction.
 */
public class Recommendation {
    private String longDescription;
    private String shortDescription;
    private String title;
    private String messageId;
    private boolean read;

    /**
     * The long description comes first and the title third; all four texts are Strings, so
     * arguments given in the wrong order swap the shown texts without an error.
     */
    public Recommendation(String longDescription, String shortDescription, String title, String messageId, boolean read) {
        this.longDescription = longDescription;
        this.shortDescription = shortDescription;
        this.title = title;
        this.messageId = messageId;
        this.read = read;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getTitle() {
        return title;
    }

    public String getMessageId() {
        return messageId;
    }

    public boolean isRead() {
        return read;
    }

    /**
     * Changes only this object's flag; nothing here passes the change on.
     */
    public void setRead(boolean read) {
        this.read = read;
    }
}
