/*
 * Holds no state; an instance is distinguished only by its type.
 */
package obnetec.childworld.eventbus.events;

public class OnSafetyDataUpdate {
    public OnSafetyDataUpdate() {
    }

}
