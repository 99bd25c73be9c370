/*
 * Envelope that wraps a single Message with a getter and setter.
 */
package obnetec.childworld.api.classes.push;

public class PushMessage {

    private Message Message;

    public Message getMessage() {
        return Message;
    }

    public void setMessage(Message message) {
        Message = message;
    }
}
