/*
 * Reads and writes two boolean switches in one private preferences file. Each setter saves through
 * apply, which writes in the background, and each getter returns false for a key that was never
 * written.
 */
package com.tencent.aisee.proguard;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * AiSee's saved switches.
 */
public class SharedPrefsUtil {
    /**
     * Every accessor opens this one file, so renaming it loses all switches saved so far.
     */
    public static final String NAME = "aisee_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static boolean isInternalFeedback(Context context) {
        return prefs(context).getBoolean("internal_feedback", false);
    }

    public static void setInternalFeedback(Context context, boolean internal) {
        prefs(context).edit().putBoolean("internal_feedback", internal).apply();
    }

    public static boolean isShakeState(Context context) {
        return prefs(context).getBoolean("shake_state", false);
    }

    public static void setShakeState(Context context, boolean shakeState) {
        prefs(context).edit().putBoolean("shake_state", shakeState).apply();
    }
}
