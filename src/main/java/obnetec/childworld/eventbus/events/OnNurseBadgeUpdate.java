/*
 * Carries no data; only its type carries any meaning.
 */
package obnetec.childworld.eventbus.events;

public class OnNurseBadgeUpdate {
    public OnNurseBadgeUpdate() {
    }
}
