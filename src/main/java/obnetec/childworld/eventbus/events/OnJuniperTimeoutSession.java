/*
 * Carries no data; the empty constructor makes the type alone the message.
 */
package obnetec.childworld.eventbus.events;

public class OnJuniperTimeoutSession {

    public OnJuniperTimeoutSession() {

    }

}
