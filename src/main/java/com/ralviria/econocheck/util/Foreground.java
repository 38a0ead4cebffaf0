/*
 * Counts started activities through the lifecycle callbacks to know whether any screen of the app
 * is visible. init registers one shared instance on the Application, and only the started and
 * stopped callbacks change its state.
 */
package com.ralviria.econocheck.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tracks whether the app is in the foreground: it is while one of its activities is started.
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {

    private static Foreground instance;

    /**
     * Starts minus stops: A started, B started, A stopped leaves 1, so the app still counts as in
     * the foreground.
     */
    private int started = 0;
    private boolean foreground = false;

    public static void init(Application application) {
        // A second init is ignored, so the callbacks are never registered twice.
        if (instance == null) {
            instance = new Foreground();
            application.registerActivityLifecycleCallbacks(instance);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        started++;
        foreground = true;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        started--;
        foreground = started > 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
