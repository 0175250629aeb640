/*
 * Counts started Activities through lifecycle callbacks registered once on the Application, and
 * reports background when the count is zero. Reads and updates take the instance lock, so
 * isBackground can be called from any thread.
 */
package com.quavatro.ingkee.tracker.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Whether the app is in the background: no Activity started. Set up by Trackers.init with the
 * Application; until an Activity starts the app counts as in the background.
 */
public class ActivityHelper {

    private static final ActivityHelper sInstance = new ActivityHelper();

    private int mStartedCount;
    private boolean mRegistered;

    private ActivityHelper() {
    }

    public static ActivityHelper getInstance() {
        return sInstance;
    }

    public synchronized void init(Application application) {
        // Only the first non-null Application registers; later calls, even with another
        // Application, do nothing.
        if (mRegistered || application == null) {
            return;
        }
        mRegistered = true;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                synchronized (ActivityHelper.this) {
                    // A count handles overlapping transitions that a flag would not. Example: A
                    // starts, B starts, then A stops gives 1, 2, 1, so the app still counts as
                    // foreground.
                    mStartedCount++;
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                synchronized (ActivityHelper.this) {
                    // Clamped at zero because an Activity started before registration can stop
                    // afterwards without a matching increment.
                    mStartedCount = Math.max(0, mStartedCount - 1);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public synchronized boolean isBackground() {
        return mStartedCount == 0;
    }
}
