/*
 * No fields or logic; an instance distinguishes itself only by its type.
 */
package obnetec.childworld.eventbus.events;

public class OnPushDataReturn {
    public OnPushDataReturn() {
    }
}
