/*
 * Reports an operation's outcome as completion with a result, an error, or cancellation.
 */
package net.melsatia;

public interface ResultCallback
{

    void onComplete(Object object);

    void onError(CallbackError callbackError);

    void onCancel();

}
