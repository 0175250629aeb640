/*
 * Records live activities by class name so other code can check, fetch or finish one by that name.
 * Each name maps to a weak reference, so recorded activities can still be collected.
 * recordActivity stores a new instance only when its name has no live entry, then prunes every
 * entry whose activity is gone. finishActivity looks the activity up by name, finishes it and
 * drops its entry.
 */
package com.quavatro.ingkee.autotrack.monitor.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.quavatro.ingkee.autotrack.utils.AutoTrackLogger;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A collection of recorded Activities, held weakly and keyed by class name.
 */
public class ActivityCollections {
    private volatile static ActivityCollections sInstance;
    private Map<String, ActivityRef> mActivityRefs = new HashMap<>();

    private ActivityCollections() {
        // Singleton
    }

    /**
     * The whole method is synchronized on the class, so every call takes the lock, even after the
     * instance exists.
     */
    public synchronized static ActivityCollections getInstance() {
        if (sInstance == null) {
            sInstance = new ActivityCollections();
        }
        return sInstance;
    }

    /**
     * Only checks that the name is a key, so it stays true for an activity that has been collected
     * until the next recordActivity prunes it.
     */
    public boolean isActivityActive(String activityClazzName) {

        if (sInstance == null || mActivityRefs == null) {
            return false;
        }

        return mActivityRefs.containsKey(activityClazzName);
    }

    /**
     * Returns a recorded activity whose class name matches, or null.
     */
    public Activity getActivityByName(String className) {
        // Scans every entry and returns the first live activity whose runtime class name equals
        // className; keys are class names, so at most one entry can match.
        if (sInstance == null) {
            return null;
        }

        Collection<ActivityRef> activitys = mActivityRefs.values();
        if (activitys != null && !activitys.isEmpty()) {
            for (ActivityRef item : activitys) {
                Activity activity = item.get();
                if (activity != null && TextUtils.equals(className, activity.getClass().getName())) {
                    return activity;
                }
            }
        }
        return null;
    }

    public synchronized void recordActivity(Activity activity) {
        if (activity != null) {
            String clazzKey = activity.getClass().getName();
            AutoTrackLogger.i("recordActivity(key=" + clazzKey + ")");

            // Keeps one entry per class name. While the key holds a live instance, a newer instance
            // of the same class is not recorded and the first one is kept.
            if (!mActivityRefs.containsKey(clazzKey) || mActivityRefs.get(clazzKey).get() == null) {
                mActivityRefs.put(clazzKey, new ActivityRef(activity));
            }

            // Second pass: drops every entry whose activity has been collected, for any class, not
            // only the one just recorded.
            Iterator<String> clazzNames = mActivityRefs.keySet().iterator();
            // Names are gathered first and removed after the loop, because removing from the
            // HashMap while iterating its key set would throw ConcurrentModificationException.
            List<String> killedRefList = new ArrayList<>();
            while (clazzNames.hasNext()) {
                final String clazzName = clazzNames.next();
                ActivityRef record = mActivityRefs.get(clazzName);

                if (record.get() == null) {
                    killedRefList.add(clazzName);
                } else {
                    AutoTrackLogger.d("Exist Activity : " + clazzName);
                }
            }

            for (String clazz : killedRefList) {
                mActivityRefs.remove(clazz);
            }
        }
    }

    public synchronized void removeActivity(String clazzName) {
        AutoTrackLogger.i("removeActivity(key=" + clazzName + ")");
        mActivityRefs.remove(clazzName);
    }

    /**
     * Does nothing when no live activity of that class is recorded; otherwise finishes it and
     * removes its entry straight away, without waiting for the destroy callback.
     */
    public void finishActivity(String activityClazz) {
        Activity topActivity = getActivityByName(activityClazz);
        if (topActivity != null) {
            AutoTrackLogger.d("finish activity : " + topActivity.toString());
            topActivity.finish();
            removeActivity(activityClazz);
        }

    }

    /**
     * Weak reference to an activity; toString shows the activity's own string while it is
     * reachable.
     */
    private class ActivityRef extends WeakReference<Activity> {

        public ActivityRef(Activity r) {
            super(r);
        }

        public ActivityRef(Activity r, ReferenceQueue<? super Activity> q) {
            super(r, q);
        }

        @Override
        public String toString() {
            Activity activity = get();
            if (activity != null) {
                return activity.toString();
            } else {
                return super.toString();
            }
        }
    }
}
