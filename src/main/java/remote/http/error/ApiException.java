package remote.http.error;

/**
 * An error answer of the AiSee HTTP API, as handed to BaseObserver's callbacks.
 */
public class ApiException extends Exception {
}
