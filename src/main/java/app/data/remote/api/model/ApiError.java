package app.data.remote.api.model;

/**
 * An error answer of the remote API, as NetworkErrorCallback receives it.
 */
public class ApiError {
}
