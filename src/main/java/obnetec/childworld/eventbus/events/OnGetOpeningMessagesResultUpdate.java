/*
 * Carries no data; the type alone is the signal.
 */
package obnetec.childworld.eventbus.events;

public class OnGetOpeningMessagesResultUpdate {
    public OnGetOpeningMessagesResultUpdate() {
    }

}
