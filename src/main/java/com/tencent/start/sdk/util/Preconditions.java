/*
 * Logs an error when the object is null but does not throw, so the caller carries on after the
 * check.
 */
package com.tencent.start.sdk.util;

import com.tencent.start.sdk.logging.Logger;

public class Preconditions {
    public static void checkNotNull(Object obj, String msg) {
        if (obj == null) {
            Logger.error("checkNotNull failed: " + msg);
        }
    }
}
