/*
 * Counts resumes minus pauses and keeps a weak reference to the last resumed activity, so it never
 * keeps a finished screen alive. init registers one shared instance for the whole app.
 */
package com.tencent.aisee.global;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Tracks whether one of the app's activities is resumed, and which one was resumed last. Before
 * init() it reports the app as not in the foreground.
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {
    public static Foreground instance;
    public int resumed;
    public WeakReference<Activity> current = new WeakReference<>(null);

    public static Foreground init(Application application) {
        if (instance == null) {
            instance = new Foreground();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public static Foreground get() {
        // Before init, each call returns a new unregistered object that is not stored. Its count
        // stays 0 and its current is empty.
        return instance != null ? instance : new Foreground();
    }

    public boolean isForeground() {
        return resumed > 0;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // The old screen pauses before the new one resumes, so during a switch the count goes 1,
        // 0, 1 and never reaches 2.
        resumed++;
        current = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // current is left as it is on pause, so it still names the last resumed screen after the
        // app goes to the background.
        resumed--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
