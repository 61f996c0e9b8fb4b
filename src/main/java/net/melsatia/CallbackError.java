package net.melsatia;

/**
 * The failure that ResultCallback.onError receives.
 */
public class CallbackError {
}
