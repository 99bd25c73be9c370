package obnetec.childworld.api.errors;

/**
 * Thrown when fetching messages fails.
 *
 */
public class GetMessageException extends Exception {
}
