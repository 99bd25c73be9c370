/*
 * Has no state; an instance signals only through its type.
 */
package obnetec.childworld.eventbus.events;

public class OnJournalResultUpdate {
    public OnJournalResultUpdate() {
    }

}
