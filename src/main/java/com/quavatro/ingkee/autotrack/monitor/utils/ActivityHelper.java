/*
 * Turns Application activity lifecycle events into calls on ActivityLifeCallback listeners
 * registered under string keys. init must be given the Application; until then nothing is
 * dispatched. Each event walks every registered listener in turn. Alongside dispatch it keeps a
 * weak reference to the most recently created activity and a static count of started but not yet
 * stopped activities. A separate background flag is set only through setBackground.
 */
package com.quavatro.ingkee.autotrack.monitor.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.quavatro.ingkee.autotrack.utils.AutoTrackLogger;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public class ActivityHelper {
    private static final ActivityHelper sInstance = new ActivityHelper();

    private ActivityHelper() {
    }

    public static ActivityHelper getInstance() {
        return sInstance;
    }

    /**
     * Assigned only in onActivityCreated, so it holds the most recently created activity, not
     * necessarily the one in front after the user returns to an earlier screen.
     */
    private WeakReference<Activity> weakReference;

    public void init(Context context) {
        AutoTrackLogger.i("AutoTrack ActivityHelper init");
        // Only an Application can register activity lifecycle callbacks; null or any other context
        // leaves the helper without events, and each accepted call registers one more listener.
        if (context == null || !(context instanceof Application)) {
            return;
        }
        ((Application) context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                weakReference = new WeakReference<>(activity);
                // The ConcurrentHashMap values iterator is weakly consistent: registering or
                // removing a listener during dispatch does not throw, and listeners are called in
                // hash-table order, not registration order.
                Iterator<ActivityLifeCallback> iterator = callbackConcurrentHashMap.values().iterator();
                while (iterator.hasNext()) {
                    ActivityLifeCallback callback = iterator.next();
                    callback.onActivityCreate(activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                Iterator<ActivityLifeCallback> iterator = callbackConcurrentHashMap.values().iterator();
                while (iterator.hasNext()) {
                    ActivityLifeCallback callback = iterator.next();
                    callback.onActivityStart(activity);
                }
                // Incremented after the listeners run, so they see the count before this activity:
                // when the first activity starts they see 0, and the count becomes 1 afterwards.
                foregroundCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Iterator<ActivityLifeCallback> iterator = callbackConcurrentHashMap.values().iterator();
                while (iterator.hasNext()) {
                    ActivityLifeCallback callback = iterator.next();
                    callback.onActivityResume(activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Iterator<ActivityLifeCallback> iterator = callbackConcurrentHashMap.values().iterator();
                while (iterator.hasNext()) {
                    ActivityLifeCallback callback = iterator.next();
                    callback.onActivityPause(activity);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Decremented before the listeners run, so when the last started activity stops
                // they already see 0.
                foregroundCount--;
                Iterator<ActivityLifeCallback> iterator = callbackConcurrentHashMap.values().iterator();
                while (iterator.hasNext()) {
                    ActivityLifeCallback callback = iterator.next();
                    callback.onActivityStop(activity);
                }
            }

            // Not forwarded; ActivityLifeCallback has no method for this event.
            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Iterator<ActivityLifeCallback> iterator = callbackConcurrentHashMap.values().iterator();
                while (iterator.hasNext()) {
                    ActivityLifeCallback callback = iterator.next();
                    callback.onActivityDestroy(activity);
                }
            }
        });
    }

    /**
     * Public and static, so any code can read or change it, and it is shared by every
     * ActivityHelper.
     */
    public static int foregroundCount = 0;


    public Activity getCurrentActivity() {
        if (weakReference != null && weakReference.get() != null) {
            return weakReference.get();
        }
        return null;
    }

    /**
     * Starts true and changes only through setBackground; nothing here derives it from
     * foregroundCount.
     */
    private boolean isBackground = true;

    public void setBackground(boolean background) {
        isBackground = background;
    }

    public boolean isBackground() {
        return isBackground;
    }

    /**
     * Registering under a key already in use replaces the earlier listener.
     */
    private ConcurrentHashMap<String, ActivityLifeCallback> callbackConcurrentHashMap = new ConcurrentHashMap<>();


    public void registerLifeCallback(String key, ActivityLifeCallback activityLifeCallback) {
        callbackConcurrentHashMap.put(key, activityLifeCallback);
    }

    public void unRegisterLifeCallback(String key) {
        callbackConcurrentHashMap.remove(key);
    }

    public interface ActivityLifeCallback {
        void onActivityCreate(Activity activity);

        void onActivityDestroy(Activity activity);

        void onActivityStart(Activity activity);

        void onActivityStop(Activity activity);

        void onActivityResume(Activity activity);

        void onActivityPause(Activity activity);
    }
}
