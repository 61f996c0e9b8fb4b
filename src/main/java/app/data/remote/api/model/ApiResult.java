package app.data.remote.api.model;

/**
 * A result of the remote API that NetworkErrorCallback reports as a failure.
 */
public class ApiResult {
}
