/*
 * Holds nothing; the constructor does no work and the type is the signal.
 */
package obnetec.childworld.eventbus.events;

public class OnJuniperError {
    public OnJuniperError() {

    }

}
