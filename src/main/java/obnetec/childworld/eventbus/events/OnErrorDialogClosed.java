/*
 * Carries no data; only its type distinguishes it from other objects.
 */
package obnetec.childworld.eventbus.events;

public class OnErrorDialogClosed {
}
