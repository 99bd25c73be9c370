/*
 * Has no fields; an instance signals only by its type.
 */
package obnetec.childworld.eventbus.events;

public class OnFAQDataUpdate {
    public OnFAQDataUpdate() {
    }

}
