/*
 * Builds a value through the subclass's create on the first get and caches it; arguments given to
 * later calls are ignored.
 */
package com.tencent.start.sdk.util;

public abstract class LazyValue<T> {
    public volatile T value;

    public abstract T create(Object... args);

    public final T get(Object... args) {
        if (value == null) {
            synchronized (this) {
                // The second check under the lock means only one of several racing threads calls
                // create. A null result is not cached, so create runs again on the next call.
                if (value == null) {
                    value = create(args);
                }
            }
        }
        return value;
    }
}
