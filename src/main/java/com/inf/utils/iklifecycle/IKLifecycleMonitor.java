package com.inf.utils.iklifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Whether the app is in the foreground, from the count of its started activities. It registers itself with the
 * running Application on first use, so it counts the activities started after that.
 */
public class IKLifecycleMonitor {
    private static IKLifecycleMonitor sInstance;

    private final Application mApplication;
    private final List<ForeBackgroundListener> mListeners = new CopyOnWriteArrayList<>();
    private int mStartedActivities;

    private IKLifecycleMonitor(Application application) {
        mApplication = application;
        if (application != null) {
            application.registerActivityLifecycleCallbacks(new Callbacks());
        }
    }

    /** The monitor of the running Application (a new one when the Application is another). */
    public static synchronized IKLifecycleMonitor getInstance() {
        Application application = currentApplication();
        if (sInstance == null || sInstance.mApplication != application) {
            sInstance = new IKLifecycleMonitor(application);
        }
        return sInstance;
    }

    public void registerForeBackgroundListener(ForeBackgroundListener listener) {
        mListeners.add(listener);
    }

    private class Callbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityStarted(Activity activity) {
            if (mStartedActivities++ == 0) {
                for (ForeBackgroundListener listener : mListeners) {
                    listener.onForeground();
                }
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (mStartedActivities > 0 && --mStartedActivities == 0) {
                for (ForeBackgroundListener listener : mListeners) {
                    listener.onBackground();
                }
            }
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

    /** The running application, found as the framework keeps it, since nothing hands one over. */
    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
